/*
 * Holds one credit payment as ten strings set once in the constructor; only the amount, payment
 * reference and creation time can be read back.
 */
package com.cyvorix.pos.models;

/**
 * A payment a customer made towards credit sales.
 * All values are kept as strings.
 */
public class CreditPayment {
    private String id;
    private String business_id;
    private String customer_id;
    private String customer_name;
    private String user_id;
    private String user_name;
    private String amount;
    private String payment_reference;
    private String created_at;
    private String updated_at;

    /**
     * Parameters are all Strings stored positionally without checks, so a caller can swap
     * customer_id and customer_name, or user_id and user_name, without any compile error.
     */
    public CreditPayment(String id, String business_id, String customer_id, String customer_name, String user_id, String user_name, String amount, String payment_reference, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.user_id = user_id;
        this.user_name = user_name;
        this.amount = amount;
        this.payment_reference = payment_reference;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    /**
     * The amount is text, so a caller summing payments has to parse each value first.
     */
    public String getAmount() {
        return amount;
    }

    public String getPayment_reference() {
        return payment_reference;
    }

    public String getCreated_at() {
        return created_at;
    }
}
