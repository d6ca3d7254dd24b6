/*
 * Holds one item as nineteen strings fixed at construction and read back through getters. Values
 * such as enable_tax and serialized_inventory are kept as text too, so any test on them is a
 * string comparison by the caller, not a boolean check.
 */
package com.cyvorix.pos.models;

/**
 * An item (product or service) of the business. quantity is the stock.
 * All values are kept as strings.
 */
public class Item {
    private String id;
    private String business_id;
    private String category_id;
    private String name;
    private String image;
    private String purchase_price;
    private String selling_price;
    private String track_inventory;
    private String sku;
    /**
     * quantity holds the stock as text. Nothing here keeps it consistent with low_stock_count or
     * track_inventory, and it changes only when a new Item is built.
     */
    private String quantity;
    private String low_stock_count;
    private String barcode;
    private String item_type;
    private String enable_tax;
    private String serialized_inventory;
    private String user_id;
    private String enabled;
    private String created_at;
    private String updated_at;

    /**
     * Parameters are stored positionally without checks. All nineteen are Strings, so swapping
     * neighbours such as sku and quantity, or item_type and enable_tax, compiles silently and
     * yields a wrong item.
     */
    public Item(String id, String business_id, String category_id, String name, String image, String purchase_price, String selling_price, String track_inventory, String sku, String quantity, String low_stock_count, String barcode, String item_type, String enable_tax, String serialized_inventory, String user_id, String enabled, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.category_id = category_id;
        this.name = name;
        this.image = image;
        this.purchase_price = purchase_price;
        this.selling_price = selling_price;
        this.track_inventory = track_inventory;
        this.sku = sku;
        this.quantity = quantity;
        this.low_stock_count = low_stock_count;
        this.barcode = barcode;
        this.item_type = item_type;
        this.enable_tax = enable_tax;
        this.serialized_inventory = serialized_inventory;
        this.user_id = user_id;
        this.enabled = enabled;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPurchase_price() {
        return purchase_price;
    }

    /**
     * Both prices are text, so any margin or total needs them parsed by the caller.
     */
    public String getSelling_price() {
        return selling_price;
    }

    public String getSku() {
        return sku;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getLow_stock_count() {
        return low_stock_count;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getEnable_tax() {
        return enable_tax;
    }

    /**
     * Returns the value exactly as stored, which is null when the caller passed null.
     */
    public String getSerialized_inventory() {
        return serialized_inventory;
    }
}
