/*
 * Holds one best sellers row as twenty strings fixed at construction, with read access to only six
 * of them. It carries the item's own stock quantity alongside quantity_sold and total_amount.
 */
package com.cyvorix.pos.models;

/**
 * One row of the best sellers report: an item with the quantity sold and its total.
 * All values are kept as strings.
 */
public class ReportBestSeller {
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
     * quantity and quantity_sold are separate values: getQuantity returns quantity and
     * getQuantity_sold returns quantity_sold, so the two getters are easy to confuse.
     */
    private String quantity;
    private String low_stock_count;
    private String barcode;
    private String item_type;
    private String enable_tax;
    private String quantity_sold;
    private String total_amount;
    private String user_id;
    private String enabled;
    private String created_at;
    private String updated_at;

    /**
     * Twenty String parameters are stored in order without checks, and quantity_sold and
     * total_amount sit next to each other, so a swapped pair compiles. total_amount is not
     * recomputed from quantity_sold and selling_price here, so the row shows whatever was passed.
     */
    public ReportBestSeller(String id, String business_id, String category_id, String name, String image, String purchase_price, String selling_price, String track_inventory, String sku, String quantity, String low_stock_count, String barcode, String item_type, String enable_tax, String quantity_sold, String total_amount, String user_id, String enabled, String created_at, String updated_at) {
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
        this.quantity_sold = quantity_sold;
        this.total_amount = total_amount;
        this.user_id = user_id;
        this.enabled = enabled;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getQuantity_sold() {
        return quantity_sold;
    }

    public String getTotal_amount() {
        return total_amount;
    }
}
