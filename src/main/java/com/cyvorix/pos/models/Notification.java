/*
 * Holds one notification as six strings fixed at construction. is_read is text like every other
 * field, so marking a notification read means building a new instance with a different value.
 */
package com.cyvorix.pos.models;

/**
 * A notification of the business.
 * All values are kept as strings.
 */
public class Notification {
    private String id;
    private String business_id;
    private String message;
    private String is_read;
    private String created_at;
    private String updated_at;

    public Notification(String id, String business_id, String message, String is_read, String created_at, String updated_at) {
        this.id = id;
        this.business_id = business_id;
        this.message = message;
        this.is_read = is_read;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns is_read unparsed, so a read check is a string comparison by the caller.
     */
    public String getIs_read() {
        return is_read;
    }

    public String getCreated_at() {
        return created_at;
    }
}
