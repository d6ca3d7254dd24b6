/*
 * Registers routes for customers, credit and installment payments, expenses, inputs and
 * notifications, each answering from the in-memory Store tables. Create and edit share one save
 * method per kind: a row without an id is added, and a row with one is touched. Rejected requests
 * answer success 0, 2 or 3 with a message instead of throwing.
 */
package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Json.Obj;
import backend.Store.Row;
import backend.Store.Table;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.found;
import static backend.BackendServer.ok;
import static backend.Store.businesses;
import static backend.Store.creditPayments;
import static backend.Store.customers;
import static backend.Store.expenses;
import static backend.Store.inputs;
import static backend.Store.installmentPayments;
import static backend.Store.notifications;
import static backend.Store.sales;
import static backend.Store.users;

/**
 * Backend stand-in, part of BackendServer: customers, credit and installment payments, expenses, inputs and
 * notifications.
 */
final class Customers {

    static final String[] CUSTOMER = {"id", "first_name", "last_name", "phone_number", "email", "notes",
            "created_at", "updated_at"};
    static final String[] CREDIT_PAYMENT = {"id", "payment_reference", "amount", "business_id", "customer_id",
            "customer_name", "user_id", "user_name", "created_at", "updated_at"};
    static final String[] EXPENSE = {"id", "user_id", "business_id", "expense_type", "payment_method", "amount",
            "beneficiary", "reference_no", "invoice_no", "invoice_file", "enable_due_date", "due_date", "status",
            "created_at", "updated_at"};
    static final String[] EXPENSE_DETAILS = {"amount", "beneficiary", "reference_no", "invoice_no", "due_date",
            "expense_type", "payment_method", "enable_due_date", "status"};
    static final String[] INPUT = {"id", "user_id", "business_id", "name", "payment_method", "amount", "beneficiary",
            "reference_no", "status", "created_at", "updated_at"};
    static final String[] INPUT_DETAILS = {"name", "amount", "beneficiary", "reference_no", "payment_method", "status"};
    static final String[] NOTIFICATION = {"id", "business_id", "message", "is_read", "created_at", "updated_at"};

    static void register(Map<String, Route> m) {
        m.put("customer-list", q -> arr(customers.ofBusiness(q.p("business_id")), CUSTOMER));
        m.put("customer-create", q -> saveCustomer(q, new Row()));
        m.put("customer-details", q -> found(customers.get(q.p("id")), CUSTOMER));
        m.put("customer-edit", q -> edit(customers, q, Customers::saveCustomer));
        m.put("customer-delete", Customers::customerDelete);
        m.put("customer-summary", Customers::summary);
        m.put("customer-sale-history", q -> Sales.history(q.p("business_id"), s -> s.is("customer_id", q.p("customer_id"))));
        m.put("customer-credit-payment-history", q -> arr(creditPayments.ofBusiness(q.p("business_id")).stream()
                .filter(p -> p.is("customer_id", q.p("customer_id"))).map(Customers::withCustomerName).toList(), CREDIT_PAYMENT));
        m.put("customer-credit-balance-history", q -> new Obj()
                .put("total_balance", Store.fmt(Sales.creditBalance(q.p("customer_id")))));
        m.put("credit-payment-create", Customers::creditPayment);
        m.put("installment-history", q -> arr(installmentSales(q).stream().map(Sales::view).toList(), Sales.SALE));
        m.put("installment-balance-history", Customers::installmentBalance);
        m.put("installment-payment-create", Customers::installmentPayment);
        m.put("expense-list", q -> arr(expenses.ofBusiness(q.p("business_id")), EXPENSE));
        m.put("expense-create", q -> saveExpense(q, new Row()));
        m.put("expense-edit", q -> edit(expenses, q, Customers::saveExpense));
        m.put("expense-details", q -> found(expenses.get(q.p("id")), EXPENSE_DETAILS));
        m.put("expense-delete", q -> delete(expenses, q));
        m.put("input-list", q -> arr(inputs.ofBusiness(q.p("business_id")), INPUT));
        m.put("input-create", q -> saveInput(q, new Row()));
        m.put("input-edit", q -> edit(inputs, q, Customers::saveInput));
        m.put("input-details", q -> found(inputs.get(q.p("id")), INPUT_DETAILS));
        m.put("input-delete", q -> delete(inputs, q));
        m.put("notification-list", q -> arr(notifications.ofBusiness(q.p("business_id")), NOTIFICATION));
        m.put("notification-edit", q -> {
            Row n = notifications.get(q.p("id"));
            if (n == null) {
                return fail(0, "Notification not found");
            }
            n.set("is_read", "1");
            Store.touch(n);
            return ok();
        });
    }

    /** Saves the form into the row named by id. */
    private static Object edit(Table t, Req q, BiFunction<Req, Row, Obj> save) {
        Row r = t.get(q.p("id"));
        return r == null ? fail(0, "Not found") : save.apply(q, r);
    }

    private static Object delete(Table t, Req q) {
        if (t.get(q.p("id")) == null) {
            return fail(0, "Not found");
        }
        t.remove(q.p("id"));
        return ok();
    }

    /** Adds the new row to the table (when it has no id yet) or marks it as changed. */
    private static Obj store(Table t, Row r) {
        if (r.get("id") == null) {
            t.add(r);
        } else {
            Store.touch(r);
        }
        return ok();
    }

    // ---- customers ----

    private static Obj saveCustomer(Req q, Row c) {
        String businessId = c.get("id") == null ? q.p("business_id") : c.s("business_id");
        if (businesses.get(businessId) == null) {
            return fail(0, "Business not found");
        }
        if (!q.has("first_name") || !q.has("last_name") || !q.has("phone_number")) {
            return fail(3, "Enter first name, last name and phone number");
        }
        boolean taken = customers.all().anyMatch(o -> o != c && o.is("business_id", businessId)
                && o.s("phone_number").equals(q.p("phone_number")));
        if (taken) {
            return fail(3, "A customer with this phone number already exists");
        }
        c.set("business_id", businessId).set("first_name", q.p("first_name")).set("last_name", q.p("last_name"))
                .set("phone_number", q.p("phone_number")).set("email", q.orNull("email")).set("notes", q.orNull("notes"));
        return store(customers, c).put("customer_id", c.s("id"));
    }

    private static Obj customerDelete(Req q) {
        Row c = customers.get(q.p("id"));
        if (c == null) {
            return fail(0, "Customer not found");
        }
        if (sales.all().anyMatch(s -> s.is("customer_id", c.s("id")))) {
            return fail(2, "Customer has sales and cannot be deleted");
        }
        customers.remove(c.s("id"));
        return ok();
    }

    private static Obj summary(Req q) {
        List<Row> all = customers.ofBusiness(q.p("business_id"));
        double credit = all.stream().mapToDouble(c -> Sales.creditBalance(c.s("id"))).sum();
        return new Obj().put("total_customers", String.valueOf(all.size())).put("total_credit", Store.fmt(credit));
    }

    private static Row withCustomerName(Row payment) {
        return payment.copy().set("customer_name", Store.fullName(customers.get(payment.s("customer_id"))));
    }

    // ---- payments ----

    /** Checks a payment amount against what is owed; answers an error reply or null. */
    private static Obj checkAmount(Req q, double owed) {
        double amount = Store.num(q.p("amount"));
        if (!Store.isNumber(q.p("amount")) || amount <= 0) {
            return fail(0, "Enter amount");
        }
        return amount > owed + 0.005 ? fail(0, "Amount entered is higher than balance") : null;
    }

    private static Row payment(Req q, Row customer) {
        Row user = users.get(q.p("user_id"));
        return new Row().set("business_id", customer.s("business_id")).set("customer_id", customer.s("id"))
                .set("user_id", user == null ? "null" : user.s("id")).set("user_name", Store.fullName(user))
                .set("amount", Store.num(q.p("amount")));
    }

    private static Obj creditPayment(Req q) {
        Row c = customers.get(q.p("customer_id"));
        if (c == null || !c.is("business_id", q.p("business_id"))) {
            return fail(0, "Customer not found");
        }
        Obj error = checkAmount(q, Sales.creditBalance(c.s("id")));
        if (error != null) {
            return error;
        }
        Row p = creditPayments.add(payment(q, c));
        p.set("payment_reference", String.format("CP%06d", Integer.parseInt(p.s("id"))));
        return ok().put("payment_reference", p.s("payment_reference"));
    }

    /** The installment sales named by sale_id, or else all of customer_id's. */
    private static List<Row> installmentSales(Req q) {
        return sales.ofBusiness(q.p("business_id")).stream().filter(s -> s.is("payment_method", "4")
                && (q.has("sale_id") ? s.is("id", q.p("sale_id")) : s.is("customer_id", q.p("customer_id")))).toList();
    }

    private static Obj installmentBalance(Req q) {
        List<Row> list = installmentSales(q);
        double total = Store.sum(list, "amount");
        double paid = list.stream().mapToDouble(Sales::installmentPaid).sum();
        return new Obj().put("total_amount", Store.fmt(total)).put("paid_amount", Store.fmt(paid))
                .put("total_balance", Store.fmt(Math.max(0, total - paid)));
    }

    private static Obj installmentPayment(Req q) {
        Row sale = sales.get(q.p("sale_id"));
        Row c = sale == null ? null : customers.get(sale.s("customer_id"));
        if (c == null || !sale.is("payment_method", "4") || !sale.is("business_id", q.p("business_id"))) {
            return fail(0, "Installment sale not found");
        }
        Obj error = checkAmount(q, Sales.installmentBalance(sale));
        if (error != null) {
            return error;
        }
        installmentPayments.add(payment(q, c).set("sale_id", sale.s("id")));
        sale.set("payment_status", Sales.installmentBalance(sale) <= 0 ? "1" : "0");
        Store.touch(sale);
        return ok();
    }

    // ---- expenses and inputs ----

    /** Fills the fields shared by expenses and inputs; answers an error reply or null. */
    private static Obj fillOutgoing(Req q, Row r) {
        if (businesses.get(q.p("business_id")) == null) {
            return fail(0, "Business not found");
        }
        if (!q.has("beneficiary") || !Store.isNumber(q.p("amount")) || !q.p("payment_method").matches("[0-4]")) {
            return fail(0, "Enter beneficiary, amount and payment method");
        }
        r.set("business_id", q.p("business_id")).set("user_id", q.orNull("user_id"))
                .set("beneficiary", q.p("beneficiary")).set("amount", Store.num(q.p("amount")))
                .set("reference_no", q.orNull("reference_no")).set("payment_method", q.p("payment_method"))
                .set("status", q.p("status").matches("[0-2]") ? q.p("status") : "null");
        return null;
    }

    private static Obj saveExpense(Req q, Row e) {
        if (!q.p("expense_type").matches("[0-3]")) {
            return fail(0, "Select expense type");
        }
        Obj error = fillOutgoing(q, e);
        if (error != null) {
            return error;
        }
        boolean invoice = q.p("expense_type").equals("2");
        boolean due = invoice && q.p("enable_due_date").equals("1");
        e.set("expense_type", q.p("expense_type")).set("invoice_no", invoice ? q.orNull("invoice_no") : "null")
                .set("enable_due_date", due ? "1" : "0").set("due_date", due ? q.orNull("due_date") : "null")
                .set("invoice_file", "null");
        return store(expenses, e);
    }

    private static Obj saveInput(Req q, Row i) {
        if (!q.has("name")) {
            return fail(0, "Enter name");
        }
        Obj error = fillOutgoing(q, i);
        return error != null ? error : store(inputs, i.set("name", q.p("name")));
    }

    private Customers() {
    }
}
