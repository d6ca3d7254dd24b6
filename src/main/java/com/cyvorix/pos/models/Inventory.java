/*
 * Holds one stock movement as nine strings fixed at construction. The item and user are carried
 * both as ids and as names, and only the names are readable.
 */
package com.cyvorix.pos.models;

/**
 * A stock movement of an item.
 * All values are kept as strings.
 */
public class Inventory {
    private String id;
    private String item_id;
    private String item_name;
    private String quantity;
    private String transaction_type;
    private String user_id;
    private String user_name;
    private String created_at;
    private String updated_at;

    /**
     * Stores arguments positionally with no checks. This class neither parses quantity nor
     * restricts transaction_type to any set of values.
     */
    public Inventory(String id, String item_id, String item_name, String quantity, String transaction_type, String user_id, String user_name, String created_at, String updated_at) {
        this.id = id;
        this.item_id = item_id;
        this.item_name = item_name;
        this.quantity = quantity;
        this.transaction_type = transaction_type;
        this.user_id = user_id;
        this.user_name = user_name;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreated_at() {
        return created_at;
    }
}
