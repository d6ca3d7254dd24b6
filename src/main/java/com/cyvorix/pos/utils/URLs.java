/*
 * Holds the string constants that callers use as full endpoint URLs for a remote backend, grouped
 * by feature: sign-in and accounts, businesses, categories, items, inventory, sales, inputs,
 * employees, customers, expenses, payments, reports, profile and notifications. Every constant
 * except the base is built by appending a relative path to BASE_URL, so all endpoints share one
 * host and prefix. There are no methods and no mutable state; each field is public static final
 * and fixed when the class initializes.
 */
package com.cyvorix.pos.utils;

/**
 * Each field is a String built only from constants, so Java treats it as a compile-time constant
 * and copies its text into every class that reads it. After changing BASE_URL or any path, the
 * classes that read these fields must be recompiled too, or they keep the old text.
 */
public class URLs {

    //base-url
    public static final String BASE_URL = "https://pos-backend.example/api/";
    /**
     * BASE_URL ends in a slash and no relative path here starts with one, so joining them gives
     * exactly one separator. For example, REGISTER is the base text followed directly by
     * v1/register-user. A leading slash on a path, or a base without its trailing slash, would
     * change the URL produced.
     */
    public static final String REGISTER = BASE_URL + "v1/register-user";
    public static final String LOGIN = BASE_URL + "v1/login-user";
    public static final String ACCOUNT_VERIFICATION = BASE_URL + "v1/user-account-verification";
    public static final String SEND_VERIFICATION_TOKEN = BASE_URL + "v1/user-send-verification-code";
    public static final String FORGOT_PASSWORD = BASE_URL + "v1/user-forgot-password";
    public static final String RESET_PASSWORD = BASE_URL + "v1/user-reset-password";
    /**
     * COUNTRY_LIST is the only path here without the v1/ segment, so it resolves directly under
     * the base rather than under the versioned prefix.
     */
    public static final String COUNTRY_LIST = BASE_URL + "get-countries";

    //business related
    public static final String BUSINESS_CREATE = BASE_URL + "v1/business-create";
    public static final String BUSINESS_EDIT = BASE_URL + "v1/business-edit";
    public static final String BUSINESS_DETAILS = BASE_URL + "v1/business-details";
    public static final String BUSINESS_LIST = BASE_URL + "v1/business-list";
    public static final String BUSINESS_CREDIT_LIMIT_UPDATE = BASE_URL + "v1/business-update-credit-limit";
    public static final String BUSINESS_ACTIVATE_TRIAL = BASE_URL + "v1/business-activate-trial";
    public static final String BUSINESS_ACTIVATE_LICENSE = BASE_URL + "v1/business-activate-license";
    /**
     * BUSINESS_CHECK_LICENSE (business-check-license) and CHECK_LICENSE_CODE further down
     * (check-license-code) are two distinct paths, so swapping one constant for the other targets
     * a different endpoint.
     */
    public static final String BUSINESS_CHECK_LICENSE = BASE_URL + "v1/business-check-license";

    //category related
    public static final String CATEGORY_CREATE = BASE_URL + "v1/category-create";
    public static final String CATEGORY_EDIT = BASE_URL + "v1/category-edit";
    public static final String CATEGORY_DETAILS = BASE_URL + "v1/category-details";
    public static final String CATEGORY_LIST = BASE_URL + "v1/category-list";
    public static final String CATEGORY_DELETE = BASE_URL + "v1/category-delete";

    //products related
    public static final String ITEM_CREATE = BASE_URL + "v1/item-create";
    public static final String ITEM_EDIT = BASE_URL + "v1/item-edit";
    public static final String ITEM_LIST = BASE_URL + "v1/item-list";
    public static final String ITEM_LOW_STOCK = BASE_URL + "v1/item-low-stock";
    public static final String ITEM_DETAILS = BASE_URL + "v1/item-details";
    public static final String ITEM_STOCK_UPDATE = BASE_URL + "v1/item-stock-update";
    /**
     * The serial variants of stock update and sale item create are separate paths from their plain
     * forms, and each pair differs only by a -serial suffix. Picking the wrong member of a pair
     * sends the request to the other endpoint.
     */
    public static final String ITEM_STOCK_UPDATE_SERIAL = BASE_URL + "v1/item-stock-update-serial";
    public static final String ITEM_DELETE = BASE_URL + "v1/item-delete";

    //inventory-report related
    public static final String INVENTORY_REPORT_LIST = BASE_URL + "v1/inventory-report-list";
    public static final String INVENTORY_SUMMARY = BASE_URL + "v1/inventory-summary";
    /**
     * INVENTORY_REPORT_LIST (inventory-report-list) is separate from the REPORT_INVENTORY pair
     * below (report-inventory-default and -filter), even though the names are close.
     */
    public static final String INVENTORY_HISTORY = BASE_URL + "v1/inventory-history";

    //sale related
    public static final String SALE_CREATE = BASE_URL + "v1/sale-create";
    public static final String SALE_EDIT = BASE_URL + "v1/sale-edit";
    public static final String SALE_LIST = BASE_URL + "v1/sale-list";
    public static final String SALE_REPORT_LIST = BASE_URL + "v1/sale-report-list";
    public static final String SALE_SUMMARY = BASE_URL + "v1/sale-summary";
    public static final String SALE_ITEM_CREATE = BASE_URL + "v1/sale-item-create";
    public static final String SALE_ITEM_CREATE_SERIAL = BASE_URL + "v1/sale-item-create-serial";
    public static final String SALE_ITEM_EDIT = BASE_URL + "v1/sale-item-edit";
    public static final String SALE_ITEM_LIST = BASE_URL + "v1/sale-item-list";
    public static final String SALE_DETAILS = BASE_URL + "v1/sale-details";
    public static final String SALE_CANCEL = BASE_URL + "v1/sale-cancel";
    /**
     * SALE_CANCEL and SALE_DELETE are distinct paths, so a cancel request and a delete request
     * never reach the same endpoint through these constants.
     */
    public static final String SALE_DELETE = BASE_URL + "v1/sale-delete";

    //inputs related
    public static final String INPUT_CREATE = BASE_URL + "v1/input-create";
    public static final String INPUT_EDIT = BASE_URL + "v1/input-edit";
    public static final String INPUT_LIST = BASE_URL + "v1/input-list";
    public static final String INPUT_DETAILS = BASE_URL + "v1/input-details";
    public static final String INPUT_DELETE = BASE_URL + "v1/input-delete";

    //employee related
    public static final String EMPLOYEE_CREATE = BASE_URL + "v1/employee-create";
    public static final String EMPLOYEE_EDIT = BASE_URL + "v1/employee-edit";
    public static final String EMPLOYEE_LIST = BASE_URL + "v1/employee-list";
    public static final String EMPLOYEE_SUMMARY = BASE_URL + "v1/employee-summary";
    public static final String EMPLOYEE_DETAILS = BASE_URL + "v1/employee-details";
    public static final String EMPLOYEE_MANAGER_LIST = BASE_URL + "v1/employee-manager-list";
    public static final String EMPLOYEE_DELETE = BASE_URL + "v1/employee-delete";

    //customer related
    public static final String CUSTOMER_CREATE = BASE_URL + "v1/customer-create";
    public static final String CUSTOMER_EDIT = BASE_URL + "v1/customer-edit";
    public static final String CUSTOMER_DETAILS = BASE_URL + "v1/customer-details";
    public static final String CUSTOMER_LIST = BASE_URL + "v1/customer-list";
    public static final String CUSTOMER_DELETE = BASE_URL + "v1/customer-delete";
    /**
     * Names here do not always echo their paths. CUSTOMER_CREDIT_PAYMENT points at
     * customer-credit-payment-history, and both installment constants drop the customer- prefix,
     * giving v1/installment-history and v1/installment-balance-history. Use the constant rather
     * than a path guessed from its name.
     */
    public static final String CUSTOMER_CREDIT_PAYMENT = BASE_URL + "v1/customer-credit-payment-history";
    public static final String CUSTOMER_CREDIT_HISTORY_BALANCE = BASE_URL + "v1/customer-credit-balance-history";
    public static final String CUSTOMER_CREDIT_LIMIT = BASE_URL + "v1/customer-credit-limit";
    public static final String CUSTOMER_INSTALLMENT_PAYMENT = BASE_URL + "v1/installment-history";
    public static final String CUSTOMER_INSTALLMENT_HISTORY_BALANCE = BASE_URL + "v1/installment-balance-history";
    public static final String CUSTOMER_SUMMARY = BASE_URL + "v1/customer-summary";
    public static final String CUSTOMER_SALE_HISTORY = BASE_URL + "v1/customer-sale-history";

    //expense related
    public static final String EXPENSE_CREATE = BASE_URL + "v1/expense-create";
    public static final String EXPENSE_EDIT = BASE_URL + "v1/expense-edit";
    public static final String EXPENSE_LIST = BASE_URL + "v1/expense-list";
    public static final String EXPENSE_DETAILS = BASE_URL + "v1/expense-details";
    public static final String EXPENSE_DELETE = BASE_URL + "v1/expense-delete";

    //payment related
    public static final String INSTALLMENT_PAYMENT_CREATE = BASE_URL + "v1/installment-payment-create";
    /**
     * Both payment-create paths sit directly under v1/ with no customer- prefix, unlike the
     * customer credit and history endpoints above.
     */
    public static final String CREDIT_PAYMENT_CREATE = BASE_URL + "v1/credit-payment-create";

    //Report related
    public static final String REPORT_CUSTOMER_DEFAULT_LIST = BASE_URL + "v1/report-customer-default";
    /**
     * Most report endpoints come in pairs whose paths differ only by a -default or -filter suffix
     * on the same report name. For example, REPORT_SALE_DEFAULT_LIST and REPORT_SALE_FILTER_LIST
     * end in report-sales-default and report-sales-filter. The constant names say SALE while the
     * paths say sales.
     */
    public static final String REPORT_CUSTOMER_FILTER_LIST = BASE_URL + "v1/report-customer-filter";
    public static final String REPORT_INVENTORY_DEFAULT_LIST = BASE_URL + "v1/report-inventory-default";
    public static final String REPORT_INVENTORY_FILTER_LIST = BASE_URL + "v1/report-inventory-filter";
    public static final String REPORT_SALE_DEFAULT_LIST = BASE_URL + "v1/report-sales-default";
    public static final String REPORT_SALE_FILTER_LIST = BASE_URL + "v1/report-sales-filter";
    public static final String REPORT_SALE_PRODUCT_DEFAULT_LIST = BASE_URL + "v1/report-sales-product-default";
    public static final String REPORT_SALE_PRODUCT_FILTER_LIST = BASE_URL + "v1/report-sales-product-filter";
    public static final String REPORT_CREDIT_DEFAULT_LIST = BASE_URL + "v1/report-credit-default";
    public static final String REPORT_CREDIT_FILTER_LIST = BASE_URL + "v1/report-credit-filter";
    public static final String REPORT_CREDIT_SALE_DEFAULT_LIST = BASE_URL + "v1/report-credit-sales-default";
    public static final String REPORT_CREDIT_SALE_FILTER_LIST = BASE_URL + "v1/report-credit-sales-filter";
    public static final String REPORT_INPUT_DEFAULT_LIST = BASE_URL + "v1/report-input-default";
    public static final String REPORT_INPUT_FILTER_LIST = BASE_URL + "v1/report-input-filter";
    public static final String REPORT_EXPENSE_DEFAULT_LIST = BASE_URL + "v1/report-expense-default";
    public static final String REPORT_EXPENSE_FILTER_LIST = BASE_URL + "v1/report-expense-filter";
    /**
     * The financial statement pair breaks that pattern: the unfiltered path has no -default
     * suffix, while the filtered one still ends in -filter.
     */
    public static final String REPORT_FINANCIAL_STATEMENT = BASE_URL + "v1/report-financial-statement";
    public static final String REPORT_FINANCIAL_STATEMENT_FILTER = BASE_URL + "v1/report-financial-statement-filter";
    public static final String REPORT_BEST_SELLER_DEFAULT_LIST = BASE_URL + "v1/report-best-seller-default";
    public static final String REPORT_BEST_SELLER_FILTER_LIST = BASE_URL + "v1/report-best-seller-filter";
    /**
     * REPORT_STOCK_SHEET has no filter counterpart, yet its path still ends in -default;
     * REPORT_RESTOCK_DEFAULT_LIST is likewise unpaired. REPORT_STOCK_DEFAULT_LIST
     * (report-stock-default) is a different path from report-stock-sheet-default despite the
     * similar name.
     */
    public static final String REPORT_STOCK_SHEET = BASE_URL + "v1/report-stock-sheet-default";
    public static final String REPORT_RESTOCK_DEFAULT_LIST = BASE_URL + "v1/report-restock-default";
    public static final String REPORT_PURCHASES_DEFAULT_LIST = BASE_URL + "v1/report-purchases-default";
    public static final String REPORT_PURCHASES_FILTER_LIST = BASE_URL + "v1/report-purchases-filter";
    public static final String REPORT_STOCK_DEFAULT_LIST = BASE_URL + "v1/report-stock-default";
    public static final String REPORT_STOCK_FILTER_LIST = BASE_URL + "v1/report-stock-filter";

    //profile related
    public static final String PROFILE_DETAILS = BASE_URL + "v1/profile-details";
    public static final String PROFILE_EDIT = BASE_URL + "v1/profile-edit";
    /**
     * The PIN constants say reset while their paths say update: profile-update-pin and
     * profile-update-pin-email.
     */
    public static final String PROFILE_RESET_PIN = BASE_URL + "v1/profile-update-pin";
    /**
     * LOGIN_PIN sits in the profile group, but its path login-user-pin follows the naming of
     * LOGIN's login-user instead of the profile- prefix.
     */
    public static final String LOGIN_PIN = BASE_URL + "v1/login-user-pin";
    public static final String PROFILE_RESET_PIN_EMAIL = BASE_URL + "v1/profile-update-pin-email";
    public static final String PROFILE_UPDATE_PASSWORD = BASE_URL + "v1/profile-update-password";
    public static final String PROFILE_UPDATE_NOTIFICATION = BASE_URL + "v1/profile-update-notification";
    public static final String PROFILE_UPDATE_NEWSLETTER = BASE_URL + "v1/profile-update-newsletter";
    public static final String PROFILE_SUMMARY = BASE_URL + "v1/profile-summary";
    public static final String PROFILE_UPDATE_IMAGE = BASE_URL + "v1/profile-update-image";

    //notifications
    public static final String NOTIFICATION_LIST = BASE_URL + "v1/notification-list";
    public static final String NOTIFICATION_SUMMARY = BASE_URL + "v1/notification-summary";
    /**
     * The notification group has list, summary and edit paths only; there is no create or delete
     * constant for it here.
     */
    public static final String NOTIFICATION_EDIT = BASE_URL + "v1/notification-edit";

    /**
     * The constants from here on have no group header, but each is still the base plus a v1/ path.
     */
    public static final String SALE_AGENT_LIST = BASE_URL + "v1/sale-agent-list";
    public static final String CHECK_LICENSE_CODE = BASE_URL + "v1/check-license-code";

    public static final String SERIAL_ITEM_STOCK_AVAILABILITY = BASE_URL + "v1/serial-item-stock-availability";


    public static final String PENDING_SALE_HISTORY = BASE_URL + "v1/pending-sale-history";
    public static final String SEARCH_EXISTING_SALE_HISTORY = BASE_URL + "v1/search-existing-sale-history";
    /**
     * The path here is latest-app-version, which does not echo the constant name
     * CHECK_APP_VERSION.
     */
    public static final String CHECK_APP_VERSION = BASE_URL + "v1/latest-app-version";

}
