/*
 * Serves the account routes by name: register puts one handler per route name into the route map,
 * and each handler reads the request's parameters, reads or changes rows in the shared users and
 * businesses tables of Store, and answers a JSON object or array built with ok, fail, obj, arr or
 * found. An employee is a user row marked is_employee "1" whose business_id points at a business,
 * while an owner's business points back through its user_id. Both password login and PIN login end
 * in session, which joins the user with the business they chose or found. Edits call Store.touch
 * on the changed row, and codes, PINs and generated passwords reach the user only through
 * Store.mail.
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Json.Arr;
import backend.Json.Obj;
import backend.Store.Row;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.found;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.businesses;
import static backend.Store.users;

/**
 * Backend stand-in, part of BackendServer: users, businesses, employees, the licence server and the app-version
 * check.
 */
final class Accounts {

    static final String[] EMPLOYEE = {"id", "first_name", "last_name", "phone_number", "email", "employee_role",
            "employee_enabled", "created_at", "updated_at"};
    static final String[] BUSINESS_DETAILS = {"name", "address", "description", "tax_pin", "logo", "tax_obligation",
            "business_type", "credit_limit", "enable_credit_limit"};
    static final String[] BUSINESS_LIST = {"id", "name", "business_type", "logo", "trial_version_date",
            "license_purchased", "trial_version", "tax_obligation"};
    static final String[] PROFILE = {"user_id", "first_name", "last_name", "email", "phone_number", "country"};
    static final Set<String> ROLES = Set.of("manager", "sales", "inventory");

    static void register(Map<String, Route> m) {
        m.put("get-countries", q -> countries());
        m.put("register-user", Accounts::registerUser);
        m.put("login-user", Accounts::login);
        m.put("login-user-pin", Accounts::loginPin);
        m.put("user-send-verification-code", Accounts::sendCode);
        m.put("user-account-verification", Accounts::verify);
        m.put("user-forgot-password", Accounts::forgotPassword);
        m.put("user-reset-password", Accounts::resetPassword);
        m.put("profile-update-pin-email", q -> newPin(findByEmail(q.p("email"))));
        m.put("profile-update-pin", q -> newPin(users.get(q.p("user_id"))));
        m.put("profile-update-password", Accounts::updatePassword);
        m.put("profile-details", Accounts::profileDetails);
        m.put("profile-edit", Accounts::profileEdit);
        m.put("business-create", q -> saveBusiness(q, new Row()));
        m.put("business-edit", Accounts::businessEdit);
        m.put("business-details", q -> found(businesses.get(q.p("id")), BUSINESS_DETAILS));
        m.put("business-list", q -> arr(businesses.where(b -> b.is("user_id", q.p("user_id"))), BUSINESS_LIST));
        m.put("business-update-credit-limit", Accounts::creditLimit);
        m.put("employee-list", q -> arr(employees(q.p("business_id")), EMPLOYEE));
        m.put("employee-manager-list", q -> arr(employees(q.p("business_id")).stream()
                .filter(e -> e.is("employee_role", "manager") && e.is("employee_enabled", "1")).toList(), EMPLOYEE));
        m.put("employee-summary", Accounts::employeeSummary);
        m.put("employee-create", Accounts::employeeCreate);
        m.put("employee-details", q -> found(employee(q.p("id")), EMPLOYEE));
        m.put("employee-edit", Accounts::employeeEdit);
        m.put("employee-delete", Accounts::employeeDelete);
        // The licence server refuses, always.
        m.put("check-license-code", q -> new Obj().put("license_purchased", "0").put("trial_version", "0")
                .put("trial_version_date", "null").put("suspended_status", "0"));
        m.put("business-activate-license", q -> fail(0, "Invalid license code"));
        m.put("business-activate-trial", q -> fail(0, "Trial period is not available"));
        m.put("latest-app-version", q -> new Obj().put("version", "1.4.0")
                .put("android_link", "https://play.google.com/store/apps/details?id=com.cyvorix.pos"));
    }

    // ---- users ----

    private static Arr countries() {
        Arr a = new Arr();
        List<Locale> all = Arrays.stream(Locale.getISOCountries()).map(c -> new Locale("", c))
                .sorted(Comparator.comparing(l -> l.getDisplayCountry(Locale.ENGLISH))).toList();
        for (Locale l : all) {
            a.put(new Obj().put("id", l.getCountry()).put("name", l.getDisplayCountry(Locale.ENGLISH)));
        }
        return a;
    }

    static Row findByEmail(String email) {
        return users.all().filter(u -> u.is("email", email.trim())).findFirst().orElse(null);
    }

    private static Obj registerUser(Req q) {
        for (String f : new String[]{"first_name", "last_name", "email", "phone_number", "password"}) {
            if (!q.has(f)) {
                return fail(0, "Enter " + f.replace('_', ' '));
            }
        }
        if (findByEmail(q.p("email")) != null) {
            return fail(2, "Account already exists");
        }
        Row u = users.add(new Row().set("first_name", q.p("first_name")).set("last_name", q.p("last_name"))
                .set("email", q.p("email")).set("phone_number", q.p("phone_number")).set("password", q.p("password"))
                .set("country", q.orNull("country_id")).set("pin", Store.digits(4)).set("code", Store.digits(6))
                .set("account_verified", "0").set("is_employee", "0").set("employee_role", "null")
                .set("employee_enabled", "1").set("business_id", "null").set("profile_image", "null"));
        Store.mail(u.s("email"), "Welcome", "Your account has been created.\nVerification code: " + u.s("code")
                + "\nYour PIN: " + u.s("pin"));
        return ok().put("message", "Account created").put("user_id", u.s("id"));
    }

    /** The 18 keys the app stores after a login, for the user in the given business ("null" = none). */
    private static Obj session(Row u, Row b) {
        Obj o = ok();
        for (String k : new String[]{"first_name", "last_name", "email", "phone_number", "account_verified",
                "is_employee", "employee_role", "profile_image"}) {
            o.put(k, u.s(k));
        }
        return o.put("user_id", u.s("id"))
                .put("business_id", b == null ? "null" : b.s("id"))
                .put("business_name", b == null ? "null" : b.s("name"))
                .put("business_type", b == null ? "null" : b.s("business_type"))
                .put("business_logo", b == null ? "null" : b.s("logo"))
                .put("tax_obligation", b == null ? "0" : b.s("tax_obligation"))
                .put("license_purchased", "0").put("trial_version", "0").put("trial_version_date", "null")
                .put("business", b == null ? "0" : "1");
    }

    private static Obj login(Req q) {
        Row u = findByEmail(q.p("email"));
        if (u == null || !u.s("password").equals(q.p("password"))) {
            return fail(2, "Incorrect email or password");
        }
        if (!u.is("employee_enabled", "1")) {
            return fail(2, "Account has been disabled");
        }
        Row b = u.is("is_employee", "1") ? businesses.get(u.s("business_id"))
                : businesses.all().filter(x -> x.is("user_id", u.s("id"))).findFirst().orElse(null);
        return session(u, b);
    }

    private static Obj loginPin(Req q) {
        Row b = businesses.get(q.p("business_id"));
        String pin = q.p("pin");
        Row u = b == null || pin.isEmpty() ? null : users.all()
                .filter(x -> x.s("pin").equals(pin) && x.is("employee_enabled", "1"))
                .filter(x -> x.is("id", b.s("user_id")) || x.is("business_id", b.s("id")))
                .findFirst().orElse(null);
        return u == null ? fail(0, "Incorrect pin") : session(u, b);
    }

    /** The user named by user_id or, failing that, by email. */
    private static Row user(Req q) {
        Row u = users.get(q.p("user_id"));
        return u != null ? u : findByEmail(q.p("email"));
    }

    private static Obj sendCode(Req q) {
        Row u = user(q);
        if (u == null) {
            return fail(2, "Account doesn't exist");
        }
        u.set("code", Store.digits(6));
        Store.mail(u.s("email"), "Verification code", "Your verification code: " + u.s("code"));
        return ok().put("message", "Verification code sent");
    }

    private static Obj verify(Req q) {
        Row u = user(q);
        if (u == null) {
            return fail(2, "Account doesn't exist");
        }
        if (!q.has("code") || !u.s("code").equals(q.p("code"))) {
            return fail(2, "Incorrect verification code");
        }
        u.set("account_verified", "1").set("code", "null");
        Store.touch(u);
        return ok().put("message", "Account verified");
    }

    private static Obj forgotPassword(Req q) {
        Row u = user(q);
        if (u == null) {
            return fail(2, "Account doesn't exist");
        }
        u.set("reset_code", Store.digits(6));
        Store.mail(u.s("email"), "Password reset", "Your password reset code: " + u.s("reset_code"));
        return ok().put("message", "Reset code sent");
    }

    private static Obj resetPassword(Req q) {
        Row u = user(q);
        if (u == null) {
            return fail(2, "Account doesn't exist");
        }
        if (!q.has("code") || !u.s("reset_code").equals(q.p("code"))) {
            return fail(2, "Invalid reset code");
        }
        if (!q.has("password")) {
            return fail(2, "Enter password");
        }
        u.set("password", q.p("password")).set("reset_code", "null");
        Store.touch(u);
        return ok().put("message", "Password has been reset");
    }

    private static Obj newPin(Row u) {
        if (u == null) {
            return fail(2, "Account doesn't exist");
        }
        u.set("pin", Store.digits(4));
        Store.touch(u);
        Store.mail(u.s("email"), "New PIN", "Your new PIN: " + u.s("pin"));
        return ok().put("message", "Pin has been reset");
    }

    private static Obj updatePassword(Req q) {
        Row u = users.get(q.p("user_id"));
        if (u == null) {
            return fail(0, "Account doesn't exist");
        }
        if (!u.s("password").equals(q.p("current_password"))) {
            return fail(2, "Current password is incorrect");
        }
        if (!q.has("password")) {
            return fail(2, "Enter new password");
        }
        u.set("password", q.p("password"));
        Store.touch(u);
        return ok();
    }

    private static Obj profileDetails(Req q) {
        Row u = users.get(q.p("user_id"));
        return u == null ? fail(0, "Not found") : obj(u, PROFILE).put("user_id", u.s("id"));
    }

    private static Obj profileEdit(Req q) throws Exception {
        Row u = users.get(q.p("user_id"));
        if (u == null) {
            return fail(0, "Account doesn't exist");
        }
        if (q.has("email") && !q.p("email").equalsIgnoreCase(u.s("email")) && findByEmail(q.p("email")) != null) {
            return fail(2, "Email is already in use");
        }
        for (String f : new String[]{"first_name", "last_name", "email", "phone_number"}) {
            if (q.has(f)) {
                u.set(f, q.p(f));
            }
        }
        Store.touch(u);
        return ok();
    }

    // ---- businesses ----

    private static Obj businessEdit(Req q) throws Exception {
        Row b = businesses.get(q.p("id"));
        return b == null ? fail(0, "Business not found") : saveBusiness(q, b);
    }

    /** Creates (a new row) or edits a business from the form fields and optional logo. */
    private static Obj saveBusiness(Req q, Row b) throws Exception {
        boolean create = b.get("id") == null;
        Row owner = users.get(create ? q.p("user_id") : b.s("user_id"));
        if (owner == null || owner.is("is_employee", "1")) {
            return fail(0, "Only an owner's account can hold a business");
        }
        if (!q.has("name") || !q.p("business_type").matches("[0-3]")) {
            return fail(0, "Enter the business name and type");
        }
        boolean tax = q.p("tax_obligation").equals("1");
        b.set("name", q.p("name")).set("description", q.orNull("description")).set("address", q.orNull("address"))
                .set("tax_obligation", tax ? "1" : "0").set("tax_pin", tax ? q.orNull("tax_pin") : "null")
                .set("business_type", q.p("business_type"));
        String logo = BackendServer.saveUpload(q, "image");
        if (logo != null || create) {
            b.set("logo", logo == null ? "null" : logo);
        }
        if (create) {
            b.set("user_id", owner.s("id")).set("credit_limit", "0").set("enable_credit_limit", "0")
                    .set("license_purchased", "0").set("trial_version", "0").set("trial_version_date", "null")
                    .set("receipt_seq", "0");
            businesses.add(b);
        } else {
            Store.touch(b);
        }
        return ok().put("business_id", b.s("id")).put("business_logo", b.s("logo"));
    }

    private static Obj creditLimit(Req q) {
        Row b = businesses.get(q.p("business_id"));
        if (b == null) {
            return fail(0, "Business not found");
        }
        boolean on = q.p("enable_credit_limit").equals("1");
        if (on && (!Store.isNumber(q.p("credit_limit")) || Store.num(q.p("credit_limit")) < 0)) {
            return fail(2, "Enter a valid credit limit");
        }
        b.set("enable_credit_limit", on ? "1" : "0").set("credit_limit", on ? Store.num(q.p("credit_limit")) : 0.0);
        Store.touch(b);
        return ok().put("message", "Credit management updated");
    }

    // ---- employees ----

    static List<Row> employees(String businessId) {
        return users.where(u -> u.is("is_employee", "1") && u.is("business_id", businessId));
    }

    private static Row employee(String id) {
        Row u = users.get(id);
        return u != null && u.is("is_employee", "1") ? u : null;
    }

    private static Obj employeeSummary(Req q) {
        List<Row> all = employees(q.p("business_id"));
        long active = all.stream().filter(e -> e.is("employee_enabled", "1")).count();
        return new Obj().put("total_employees", String.valueOf(all.size()))
                .put("active_employees", String.valueOf(active));
    }

    /** Checks the employee form; answers an error reply or null when it is fine. */
    private static Obj checkEmployee(Req q, Row self) {
        for (String f : new String[]{"first_name", "last_name", "phone_number", "email"}) {
            if (!q.has(f)) {
                return fail(2, "Enter " + f.replace('_', ' '));
            }
        }
        if (!ROLES.contains(q.p("employee_role").toLowerCase())) {
            return fail(2, "Select a role: manager, sales or inventory");
        }
        Row other = findByEmail(q.p("email"));
        return other != null && other != self ? fail(2, "Email is already in use") : null;
    }

    private static Row fillEmployee(Req q, Row e) {
        return e.set("first_name", q.p("first_name")).set("last_name", q.p("last_name"))
                .set("phone_number", q.p("phone_number")).set("email", q.p("email"))
                .set("employee_role", q.p("employee_role").toLowerCase());
    }

    private static Obj employeeCreate(Req q) {
        Row b = businesses.get(q.p("business_id"));
        if (b == null) {
            return fail(0, "Business not found");
        }
        Obj error = checkEmployee(q, null);
        if (error != null) {
            return error;
        }
        Row e = users.add(fillEmployee(q, new Row()).set("password", Store.password()).set("pin", Store.digits(4))
                .set("account_verified", "1").set("is_employee", "1").set("business_id", b.s("id"))
                .set("employee_enabled", "1").set("country", "null").set("profile_image", "null"));
        Store.mail(e.s("email"), "Your account at " + b.s("name"), "An account has been made for you at "
                + b.s("name") + " (" + e.s("employee_role") + ").\nEmail: " + e.s("email")
                + "\nPassword: " + e.s("password") + "\nPIN: " + e.s("pin"));
        return ok().put("message", "Employee has been created").put("employee_id", e.s("id"));
    }

    private static Obj employeeEdit(Req q) {
        Row e = employee(q.p("id"));
        if (e == null) {
            return fail(0, "Employee not found");
        }
        Obj error = checkEmployee(q, e);
        if (error != null) {
            return error;
        }
        fillEmployee(q, e);
        if (q.p("employee_enabled").matches("[01]")) {
            e.set("employee_enabled", q.p("employee_enabled"));
        }
        Store.touch(e);
        return ok().put("message", "Employee has been updated");
    }

    private static Obj employeeDelete(Req q) {
        Row e = employee(q.p("id"));
        if (e == null) {
            return fail(0, "Employee not found");
        }
        users.remove(e.s("id"));
        return ok().put("message", "Employee has been deleted");
    }

    private Accounts() {
    }
}
