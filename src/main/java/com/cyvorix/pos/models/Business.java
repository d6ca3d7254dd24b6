/*
 * Holds one business record as eight strings set once through the constructor and read back
 * through one getter per field. Nothing in the class changes a field after construction, so an
 * instance is a fixed snapshot of what was passed in.
 */
package com.cyvorix.pos.models;

/**
 * A business of the logged-in user, as listed by business-list.
 * All values are kept as strings.
 */
public class Business {
    private String id;
    private String name;
    private String business_type;
    private String logo;
    private String trial_version_date;
    private String license_purchased;
    private String trial_version;
    private String tax_obligation;

    /**
     * Arguments are stored in the order given with no null or format check. Every parameter is a
     * String, so swapping two, such as trial_version and trial_version_date, still compiles and
     * callers must keep this order.
     */
    public Business(String id, String name, String business_type, String logo, String trial_version_date, String license_purchased, String trial_version, String tax_obligation) {
        this.id = id;
        this.name = name;
        this.business_type = business_type;
        this.logo = logo;
        this.trial_version_date = trial_version_date;
        this.license_purchased = license_purchased;
        this.trial_version = trial_version;
        this.tax_obligation = tax_obligation;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public String getLogo() {
        return logo;
    }

    public String getTrial_version_date() {
        return trial_version_date;
    }

    public String getLicense_purchased() {
        return license_purchased;
    }

    public String getTrial_version() {
        return trial_version;
    }

    public String getTax_obligation() {
        return tax_obligation;
    }
}
