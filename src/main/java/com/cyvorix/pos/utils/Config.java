/*
 * Holds string constants for shared preferences: SHARED_PREF_NAME names the preference file that
 * CartSharedPreference opens in private mode, and the remaining constants are the entry keys for
 * login, user, business and license data.
 */
package com.cyvorix.pos.utils;

public class Config {

    //Shared preference declarations
    public static final String SHARED_PREF_NAME = "telepos";
    /**
     * Values already saved on a device are found only by these exact key strings, so renaming one
     * stops its old value being read.
     */
    public static final String LOGGED_IN_NEW_SHARED_PREF = "logged_in";
    public static final String EMPLOYEE_ID = "employee_id";
    public static final String USER_ID = "user_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL = "email";
    public static final String ACCOUNT_VERIFIED = "account_verified";
    public static final String BUSINESS_NAME = "business_name";
    public static final String BUSINESS_ID = "business_id";
    public static final String BUSINESS_TYPE = "business_type";
    public static final String BUSINESS_LOGO = "business_logo";
    public static final String FIRST_LOGIN = "first_login";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String EMPLOYEE_ROLE = "employee_role";
    public static final String IS_EMPLOYEE = "is_employee";
    public static final String PAPER_SIZE = "paper_size";
    /**
     * This key string equals BUSINESS_LOGO's, so writing through either constant overwrites the
     * one shared entry.
     */
    public static final String BUSINESS_TAX_OBLIGATION = "business_logo";
    public static final String BUSINESS_CREATED = "business_created";
    public static final String LICENSE_TRIAL = "license_trial";
    public static final String LICENSE_TRIAL_DATE = "license_trial_date";
    public static final String LICENSE_PURCHASED = "license_purchased";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String PHONE_NUMBER = "phone_number";
}
