/*
 * Holds one sale history entry as eighteen strings fixed at construction, of which only five can
 * be read back. It has both a payment_status and a pending_status.
 */
package com.cyvorix.pos.models;

/**
 * A sale as listed in the sale history.
 * All values are kept as strings.
 */
public class SaleHistory {
    private String id;
    private String receipt_no;
    private String sale_id;
    private String amount;
    private String amount_received;
    private String balance;
    private String payment_method;
    /**
     * payment_status and pending_status are stored separately, and nothing here keeps them
     * consistent; getPending_status reads only pending_status.
     */
    private String payment_status;
    private String pending_status;
    private String business_id;
    private String business_name;
    private String business_address;
    private String customer_id;
    private String customer_name;
    private String user_id;
    private String user_name;
    private String created_at;
    private String updated_at;

    /**
     * Eighteen String parameters are stored in order without checks. This order matches neither
     * ReportSale, which has vat_tax and payment_reference, nor ReportSaleProduct, so copying a
     * call between them compiles but puts values in the wrong fields.
     */
    public SaleHistory(String id, String receipt_no, String sale_id, String amount, String amount_received, String balance, String payment_method, String payment_status, String pending_status, String business_id, String business_name, String business_address, String customer_id, String customer_name, String user_id, String user_name, String created_at, String updated_at) {
        this.id = id;
        this.receipt_no = receipt_no;
        this.sale_id = sale_id;
        this.amount = amount;
        this.amount_received = amount_received;
        this.balance = balance;
        this.payment_method = payment_method;
        this.payment_status = payment_status;
        this.pending_status = pending_status;
        this.business_id = business_id;
        this.business_name = business_name;
        this.business_address = business_address;
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.user_id = user_id;
        this.user_name = user_name;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getPending_status() {
        return pending_status;
    }

    public String getCreated_at() {
        return created_at;
    }
}
