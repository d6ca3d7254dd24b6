/*
 * Holds one employee as nine strings fixed at construction; only the id, first and last name and
 * role can be read back.
 */
package com.cyvorix.pos.models;

/**
 * A user (employee) of the business.
 * All values are kept as strings.
 */
public class Employee {
    private String id;
    private String first_name;
    private String last_name;
    private String phone_number;
    private String email;
    private String employee_role;
    private String employee_enabled;
    private String created_at;
    private String updated_at;

    /**
     * Arguments are stored positionally without checks. employee_role and employee_enabled are
     * adjacent Strings, so callers must not swap them.
     */
    public Employee(String id, String first_name, String last_name, String phone_number, String email, String employee_role, String employee_enabled, String created_at, String updated_at) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.phone_number = phone_number;
        this.email = email;
        this.employee_role = employee_role;
        this.employee_enabled = employee_enabled;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    /**
     * Although it is named getRole rather than after its field, this returns employee_role.
     */
    public String getRole() {
        return employee_role;
    }
}
