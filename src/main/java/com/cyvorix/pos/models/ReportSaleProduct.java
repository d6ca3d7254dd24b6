/*
 * Holds one sales by product row as seventeen strings fixed at construction. Each row pairs a sold
 * item's name, price, quantity and total with its receipt number, customer, user and date.
 */
package com.cyvorix.pos.models;

/**
 * One row of the sales by product report: one sold item line.
 * All values are kept as strings.
 */
public class ReportSaleProduct {
    private String id;
    private String receipt_no;
    private String sale_id;
    private String business_id;
    private String business_name;
    private String business_address;
    private String customer_id;
    private String customer_name;
    private String user_id;
    private String user_name;
    private String item_id;
    private String item_name;
    private String price;
    private String quantity;
    /**
     * total_amount is stored as given, not computed from price and quantity. A row with price "5"
     * and quantity "3" shows "15" only if that was passed.
     */
    private String total_amount;
    private String created_at;
    private String updated_at;

    /**
     * The parameter order differs from ReportSale's: business and customer fields come before the
     * item and price fields here. A call copied from ReportSale's constructor would therefore
     * compile and fill the wrong fields.
     */
    public ReportSaleProduct(String id, String receipt_no, String sale_id, String business_id, String business_name, String business_address, String customer_id, String customer_name, String user_id, String user_name, String item_id, String item_name, String price, String quantity, String total_amount, String created_at, String updated_at) {
        this.id = id;
        this.receipt_no = receipt_no;
        this.sale_id = sale_id;
        this.business_id = business_id;
        this.business_name = business_name;
        this.business_address = business_address;
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.user_id = user_id;
        this.user_name = user_name;
        this.item_id = item_id;
        this.item_name = item_name;
        this.price = price;
        this.quantity = quantity;
        this.total_amount = total_amount;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getReceipt_no() {
        return receipt_no;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal_amount() {
        return total_amount;
    }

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
