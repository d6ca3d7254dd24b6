/*
 * Holds one cart line as ten strings fixed at construction and read through getters, so changing a
 * quantity or price means building a new Cart. Because the class is stored with Gson, its field
 * names are the keys of the saved JSON.
 */
package com.cyvorix.pos.models;

/**
 * One line of the cart, stored as JSON with Gson by CartSharedPreference. serial_no is ""
 * for items without a serial.
 * All values are kept as strings.
 */
public class Cart {
    private String id;
    private String name;
    private String image;
    private String purchase_price;
    private String selling_price;
    private String stock;
    /**
     * Quantity, stock and prices are text, so any arithmetic on a cart line needs parsing first,
     * and nothing here checks that the text is numeric.
     */
    private String quantity;
    private String serial_no;
    private String item_type;
    private String enable_tax;

    /**
     * When Gson reads a stored line it fills these fields by name, not through this constructor.
     * Renaming a field therefore leaves older saved carts without that value, and the field reads
     * as null.
     */
    public Cart(String id, String name, String image, String purchase_price, String selling_price, String stock, String quantity, String serial_no, String item_type, String enable_tax) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.purchase_price = purchase_price;
        this.selling_price = selling_price;
        this.stock = stock;
        this.quantity = quantity;
        this.serial_no = serial_no;
        this.item_type = item_type;
        this.enable_tax = enable_tax;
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

    public String getSelling_price() {
        return selling_price;
    }

    public String getStock() {
        return stock;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getEnable_tax() {
        return enable_tax;
    }
}
