/*
 * Holds one input as eleven strings set once in the constructor. Read access covers the
 * descriptive, amount, status and time fields but not the business, user, payment method or
 * reference values.
 */
package com.cyvorix.pos.models;

/**
 * An input bought by the business.
 * All values are kept as strings.
 */
public class Input {
    private String id;
    private String business_id;
    private String user_id;
    private String name;
    private String payment_method;
    private String amount;
    private String beneficiary;
    private String reference_no;
    private String status;
    private String created_at;
    private String updated_at;

    /**
     * Values are stored exactly as passed, null included. Every parameter is a String, so their
     * order must match this signature; a swapped beneficiary and reference_no would still compile.
     */
    public Input(String id, String business_id, String user_id, String name, String payment_method, String amount, String beneficiary, String reference_no, String status, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.user_id = user_id;
        this.name = name;
        this.payment_method = payment_method;
        this.amount = amount;
        this.beneficiary = beneficiary;
        this.reference_no = reference_no;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The amount stays text, so any total across inputs needs each value parsed first.
     */
    public String getAmount() {
        return amount;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
