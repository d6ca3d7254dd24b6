/*
 * Holds one stored sale line as eleven strings fixed at construction. price, quantity and
 * total_amount are kept as given, with no check that the total equals price times quantity.
 */
package com.cyvorix.pos.models;

/**
 * One item line of a stored sale. serial_no is empty for items without a serial.
 * All values are kept as strings.
 */
public class SaleItem {
    private String id;
    private String sale_id;
    private String item_id;
    private String item_name;
    private String item_image;
    private String price;
    private String quantity;
    private String total_amount;
    private String serial_no;
    private String created_at;
    private String updated_at;

    /**
     * All parameters are Strings stored in order, so a caller can swap item_id and item_name, or
     * price, quantity and total_amount, and still compile.
     */
    public SaleItem(String id, String sale_id, String item_id, String item_name, String item_image, String price, String quantity, String total_amount, String serial_no, String created_at, String updated_at) {
        this.id = id;
        this.sale_id = sale_id;
        this.item_id = item_id;
        this.item_name = item_name;
        this.item_image = item_image;
        this.price = price;
        this.quantity = quantity;
        this.total_amount = total_amount;
        this.serial_no = serial_no;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_image() {
        return item_image;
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

    /**
     * A null passed to the constructor comes back as null here, so a caller that tests only
     * isEmpty would throw on it.
     */
    public String getSerial_no() {
        return serial_no;
    }
}
