/*
 * Holds one credit report row as eleven strings fixed at construction: a customer's contact
 * details with pending, paid and total amounts, read back through getters.
 */
package com.cyvorix.pos.models;

/**
 * One row of the credit report: a customer with pending, paid and total credit.
 * All values are kept as strings.
 */
public class ReportCredit {
    private String customer_id;
    private String first_name;
    private String last_name;
    private String phone_number;
    private String email;
    private String notes;
    /**
     * The three amounts are stored independently, and nothing here checks that pending plus paid
     * equals total. With pending "40" and paid "60", the total is whatever the caller passed, not
     * necessarily "100".
     */
    private String pending_amount;
    private String paid_amount;
    private String total_amount;
    private String created_at;
    private String updated_at;

    /**
     * The first parameter is customer_id, not id as in the other models. All parameters are
     * Strings stored in order with no checks.
     */
    public ReportCredit(String customer_id, String first_name, String last_name, String phone_number, String email, String notes, String pending_amount, String paid_amount, String total_amount, String created_at, String updated_at) {
        this.customer_id = customer_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.phone_number = phone_number;
        this.email = email;
        this.notes = notes;
        this.pending_amount = pending_amount;
        this.paid_amount = paid_amount;
        this.total_amount = total_amount;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getPending_amount() {
        return pending_amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
