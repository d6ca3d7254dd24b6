/*
 * Holds one stock sheet row as eighteen strings fixed at construction, with getters for the
 * figures the row shows. Several getters are named differently from the field they read, so when
 * tracing a value, search by field name as well as getter name.
 */
package com.cyvorix.pos.models;

/**
 * One row of the stock sheet report: an item with its opening and closing stock.
 * All values are kept as strings.
 */
public class InventoryStock {
    private String id;
    private String business_id;
    private String category_id;
    private String name;
    private String image;
    private String sku;
    private String quantity;
    private String purchase_price;
    private String selling_price;
    /**
     * op_stock is read by getOpening_stock, and cl_stock by getClosing_stock.
     */
    private String op_stock;
    private String cl_stock;
    private String margin;
    private String profit;
    /**
     * item_total is read by getTotal_amount.
     */
    private String item_total;
    private String low_stock_count;
    private String barcode;
    private String created_at;
    private String updated_at;

    /**
     * All eighteen parameters are Strings stored in the order given, so a caller can swap op_stock
     * and cl_stock, or margin and profit, with no compile error. No value is computed or checked
     * here, so margin, profit and item_total are whatever was passed.
     */
    public InventoryStock(String id, String business_id, String category_id, String name, String image, String sku, String quantity, String purchase_price, String selling_price, String op_stock, String cl_stock, String margin, String profit, String item_total, String low_stock_count, String barcode, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.category_id = category_id;
        this.name = name;
        this.image = image;
        this.sku = sku;
        this.quantity = quantity;
        this.purchase_price = purchase_price;
        this.selling_price = selling_price;
        this.op_stock = op_stock;
        this.cl_stock = cl_stock;
        this.margin = margin;
        this.profit = profit;
        this.item_total = item_total;
        this.low_stock_count = low_stock_count;
        this.barcode = barcode;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPurchase_price() {
        return purchase_price;
    }

    public String getSelling_price() {
        return selling_price;
    }

    public String getOpening_stock() {
        return op_stock;
    }

    public String getClosing_stock() {
        return cl_stock;
    }

    public String getMargin() {
        return margin;
    }

    public String getProfit() {
        return profit;
    }

    public String getTotal_amount() {
        return item_total;
    }
}
