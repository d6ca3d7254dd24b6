/*
 * Holds one customer as eight strings fixed at construction, with getters for every field except
 * updated_at.
 */
package com.cyvorix.pos.models;

/**
 * A customer of the business.
 * All values are kept as strings.
 */
public class Customer {
    private String id;
    private String first_name;
    private String last_name;
    private String phone_number;
    private String email;
    private String notes;
    private String created_at;
    private String updated_at;

    /**
     * Stores each argument as given, with no null check, trimming or validation of phone_number or
     * email, so a getter returns exactly what the caller passed.
     */
    public Customer(String id, String first_name, String last_name, String phone_number, String email, String notes, String created_at, String updated_at) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.phone_number = phone_number;
        this.email = email;
        this.notes = notes;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    /**
     * First and last name are kept apart, so any full name has to be built by the caller from
     * these two getters.
     */
    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreated_at() {
        return created_at;
    }
}
