/*
 * Holds one category as six strings fixed at construction; only the id, name and items values can
 * be read back, through getters.
 */
package com.cyvorix.pos.models;

/**
 * An item category.
 * All values are kept as strings.
 */
public class Category {
    private String id;
    private String name;
    private String description;
    private String items;
    private String created_at;
    private String updated_at;

    public Category(String id, String name, String description, String items, String created_at, String updated_at) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.items = items;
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
     * Returns items as the raw string given to the constructor, null included, with no parsing.
     */
    public String getItems() {
        return items;
    }
}
