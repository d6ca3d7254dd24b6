/*
 * Holds one sales report row as nineteen strings fixed at construction, with getters for eight of
 * them. The sale's amounts, payment details, customer, user and business are all copied into one
 * flat record.
 */
package com.cyvorix.pos.models;

/**
 * One row of the sales report.
 * All values are kept as strings.
 */
public class ReportSale {
    private String id;
    private String receipt_no;
    private String sale_id;
    private String amount;
    /**
     * vat_tax is stored beside amount with no relation enforced here, so whether amount includes
     * it is decided where the values are produced.
     */
    private String vat_tax;
    private String amount_received;
    private String balance;
    private String payment_method;
    private String payment_reference;
    private String payment_status;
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
     * All nineteen parameters are Strings stored positionally, so neighbours such as amount and
     * vat_tax, amount_received and balance, or payment_method and payment_reference can be swapped
     * without a compile error. No value is recomputed, so balance is not derived from amount and
     * amount_received.
     */
    public ReportSale(String id, String receipt_no, String sale_id, String amount, String vat_tax, String amount_received, String balance, String payment_method, String payment_reference, String payment_status, String business_id, String business_name, String business_address, String customer_id, String customer_name, String user_id, String user_name, String created_at, String updated_at) {
        this.id = id;
        this.receipt_no = receipt_no;
        this.sale_id = sale_id;
        this.amount = amount;
        this.vat_tax = vat_tax;
        this.amount_received = amount_received;
        this.balance = balance;
        this.payment_method = payment_method;
        this.payment_reference = payment_reference;
        this.payment_status = payment_status;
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

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getVat_tax() {
        return vat_tax;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    /**
     * Returns the stored customer_name directly; customer_id is not looked up.
     */
    public String getCustomer_name() {
        return customer_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreated_at() {
        return created_at;
    }
}
