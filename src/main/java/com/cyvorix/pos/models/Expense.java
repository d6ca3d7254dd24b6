/*
 * Holds one expense as fifteen strings set once in the constructor, with getters for about half of
 * them. No field changes after construction, so a changed status or due date needs a new Expense.
 */
package com.cyvorix.pos.models;

/**
 * An expense of the business.
 * All values are kept as strings.
 */
public class Expense {
    private String id;
    private String business_id;
    private String user_id;
    private String expense_type;
    private String payment_method;
    private String amount;
    private String beneficiary;
    private String reference_no;
    private String invoice_no;
    private String invoice_file;
    /**
     * enable_due_date and due_date are stored independently, and nothing here ties one to the
     * other, so due_date may hold a value whatever enable_due_date says.
     */
    private String enable_due_date;
    private String due_date;
    private String status;
    private String created_at;
    private String updated_at;

    /**
     * Fifteen String parameters are stored in the order given with no checks. A caller that swaps
     * two neighbours, such as reference_no and invoice_no, gets a record that compiles but is
     * wrong.
     */
    public Expense(String id, String business_id, String user_id, String expense_type, String payment_method, String amount, String beneficiary, String reference_no, String invoice_no, String invoice_file, String enable_due_date, String due_date, String status, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.user_id = user_id;
        this.expense_type = expense_type;
        this.payment_method = payment_method;
        this.amount = amount;
        this.beneficiary = beneficiary;
        this.reference_no = reference_no;
        this.invoice_no = invoice_no;
        this.invoice_file = invoice_file;
        this.enable_due_date = enable_due_date;
        this.due_date = due_date;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getExpense_type() {
        return expense_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public String getDue_date() {
        return due_date;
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
