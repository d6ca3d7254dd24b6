package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Json.Obj;
import backend.Store.Row;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.Store.businesses;
import static backend.Store.customers;
import static backend.Store.installmentPayments;
import static backend.Store.items;
import static backend.Store.saleItems;
import static backend.Store.sales;
import static backend.Store.users;

/**
 * Backend stand-in, part of BackendServer: sales, their items, stock taken by sales, and the sale history lists.
 */
final class Sales {

    static final String[] SALE = {"id", "receipt_no", "sale_id", "amount", "amount_received", "balance",
            "payment_status", "payment_method", "pending_status", "business_id", "business_name", "business_address",
            "customer_id", "customer_name", "user_id", "user_name", "created_at", "updated_at"};
    static final String[] SALE_DETAILS = {"id", "sale_id", "receipt_no", "amount", "amount_received", "vat_tax",
            "balance", "payment_method", "payment_status", "pending_status", "business_id", "business_name",
            "business_address", "business_phone", "customer_id", "customer_name", "customer_phone",
            "installment_balance", "paid_amount", "user_id", "user_name", "created_at", "updated_at"};
    static final String[] SALE_ITEM = {"id", "item_name", "item_image", "item_id", "price", "quantity",
            "total_amount", "serial_no", "created_at", "updated_at"};
    /** Payment filter words of the report screens, as payment_method codes. */
    static final Map<String, String> PAYMENT_WORDS = Map.of("cash", "0", "credit", "1", "mobile_money", "2",
            "card", "3", "installment", "4");

    static void register(Map<String, Route> m) {
        m.put("serial-item-stock-availability", Sales::serialAvailable);
        m.put("customer-credit-limit", Sales::creditLimit);
        m.put("sale-create", q -> saveSale(q, null));
        m.put("sale-edit", q -> {
            Row s = sales.get(q.p("id"));
            return s == null ? fail(0, "Sale not found") : saveSale(q, s);
        });
        m.put("sale-item-create", q -> addItem(q, null));
        m.put("sale-item-create-serial", q -> addItem(q, q.p("serial_no")));
        m.put("sale-item-edit", Sales::editItem);
        m.put("sale-item-list", q -> arr(saleItems.where(i -> i.is("sale_id", q.p("sale_id"))), SALE_ITEM));
        m.put("sale-details", q -> {
            Row s = sales.get(q.p("id"));
            return s == null ? fail(0, "Sale not found") : obj(view(s), SALE_DETAILS);
        });
        m.put("sale-delete", q -> remove(q, false));
        m.put("sale-cancel", q -> remove(q, true));
        m.put("search-existing-sale-history", q -> history(q.p("business_id"),
                s -> q.has("search_query") && s.s("receipt_no").toLowerCase().contains(q.p("search_query").toLowerCase())));
        m.put("pending-sale-history", q -> history(q.p("business_id"), s -> s.is("pending_status", "1")));
        m.put("sale-list", q -> history(q.p("business_id"), s -> true));
        m.put("sale-report-list", q -> history(q.p("business_id"), reportFilter(q, "null")));
        m.put("sale-summary", Sales::summary);
    }

    // ---- views ----

    /** A copy of the sale with the fields the app reads that come from other rows. */
    static Row view(Row sale) {
        Row v = sale.copy();
        Row b = businesses.get(sale.s("business_id"));
        Row owner = b == null ? null : users.get(b.s("user_id"));
        Row c = customers.get(sale.s("customer_id"));
        v.set("sale_id", sale.s("id")).set("business_name", b == null ? "" : b.s("name"))
                .set("business_address", b == null ? "" : b.s("address"))
                .set("business_phone", owner == null ? "" : owner.s("phone_number"))
                .set("customer_name", Store.fullName(c)).set("customer_phone", c == null ? "" : c.s("phone_number"));
        boolean installment = sale.is("payment_method", "4");
        v.set("paid_amount", installment ? Store.fmt(installmentPaid(sale)) : "")
                .set("installment_balance", installment ? Store.fmt(installmentBalance(sale)) : "");
        return v;
    }

    static Object history(String businessId, Predicate<Row> filter) {
        return arr(sales.ofBusiness(businessId).stream().filter(filter).map(Sales::view).toList(), SALE);
    }

    /** The sale filters of the report screens: period, customer_id, user_id and payment_method. */
    static Predicate<Row> reportFilter(Req q, String defaultDate) {
        String method = q.p("payment_method").toLowerCase();
        String code = PAYMENT_WORDS.getOrDefault(method, method);
        Predicate<Row> byMethod = q.has("payment_method") ? s -> s.is("payment_method", code) : s -> true;
        return Store.period(q, defaultDate).and(Store.match(q, "customer_id", "customer_id"))
                .and(Store.match(q, "user_id", "user_id")).and(byMethod);
    }

    static boolean completed(Row sale) {
        return !sale.is("pending_status", "1");
    }

    static double installmentPaid(Row sale) {
        return Store.sum(installmentPayments.where(p -> p.is("sale_id", sale.s("id"))), "amount");
    }

    static double installmentBalance(Row sale) {
        return Math.max(0, sale.d("amount") - installmentPaid(sale));
    }

    /** Credit owed by a customer: completed credit sales less credit payments. */
    static double creditBalance(String customerId) {
        double owed = Store.sum(sales.where(s -> s.is("customer_id", customerId) && s.is("payment_method", "1")
                && completed(s)), "amount");
        return Math.max(0, owed - creditPaid(customerId));
    }

    static double creditPaid(String customerId) {
        return Store.sum(Store.creditPayments.where(p -> p.is("customer_id", customerId)), "amount");
    }

    /** Selling price less purchase price over the sale's lines. */
    static double profit(Row sale) {
        return saleItems.where(i -> i.is("sale_id", sale.s("id"))).stream().mapToDouble(Sales::lineProfit).sum();
    }

    static double lineProfit(Row line) {
        return line.d("total_amount") - line.d("cost") * line.d("quantity");
    }

    // ---- credit ----

    private static Obj creditLimit(Req q) {
        Row b = businesses.get(q.p("business_id"));
        if (b == null) {
            return fail(0, "Business not found");
        }
        double pending = creditBalance(q.p("customer_id"));
        return new Obj().put("enable_credit_limit", b.s("enable_credit_limit")).put("credit_limit", b.s("credit_limit"))
                .put("pending_balance", Store.fmt(pending))
                .put("available_limit", Store.fmt(Math.max(0, b.d("credit_limit") - pending)));
    }

    // ---- sales ----

    /** Creates a sale (sale == null) or completes a pending one from the payment fields. */
    private static Obj saveSale(Req q, Row sale) {
        Row b = businesses.get(q.p("business_id"));
        Row user = users.get(q.p("user_id"));
        if (b == null || user == null) {
            return fail(0, "Business or user not found");
        }
        if (sale != null && (!sale.is("business_id", b.s("id")) || completed(sale))) {
            return fail(0, "Only a pending sale can be edited");
        }
        String method = q.p("payment_method");
        Row customer = customers.get(q.p("customer_id"));
        if (!method.matches("[0-4]") || !Store.isNumber(q.p("amount")) || Store.num(q.p("amount")) < 0) {
            return fail(0, "Enter the payment method and amount");
        }
        if (customer != null && !customer.is("business_id", b.s("id"))) {
            return fail(0, "Customer not found");
        }
        double amount = Store.num(q.p("amount"));
        boolean pending = q.p("pending_status").equals("1");
        if ((method.equals("1") || method.equals("4")) && customer == null) {
            return fail(0, "Select a customer");
        }
        if (method.equals("1") && !pending && b.is("enable_credit_limit", "1")
                && amount > b.d("credit_limit") - creditBalance(customer.s("id"))) {
            return fail(0, "No limit available to complete transaction");
        }
        double firstPayment = Store.num(q.p("installment_amount"));
        if (method.equals("4") && (firstPayment < 0 || firstPayment > amount)) {
            return fail(0, "Installment amount must be between 0 and the sale amount");
        }
        boolean create = sale == null;
        if (create) {
            b.set("receipt_seq", (int) b.d("receipt_seq") + 1);
            sale = new Row().set("business_id", b.s("id")).set("user_id", user.s("id"))
                    .set("user_name", Store.fullName(user)).set("receipt_no", String.format("RC%06d", (int) b.d("receipt_seq")));
        }
        sale.set("payment_method", method).set("amount", amount).set("amount_received", Store.num(q.p("amount_received")))
                .set("balance", Store.num(q.p("balance"))).set("vat_tax", Store.num(q.p("vat_tax")))
                .set("customer_id", customer == null ? "null" : customer.s("id"))
                .set("payment_status", q.p("payment_status").equals("1") ? "1" : "0")
                .set("payment_reference", q.orNull("payment_reference")).set("pending_status", pending ? "1" : "0");
        if (create) {
            sales.add(sale);
        } else {
            Store.touch(sale);
        }
        if (method.equals("4") && firstPayment > 0) {
            installmentPayments.add(new Row().set("business_id", b.s("id")).set("sale_id", sale.s("id"))
                    .set("customer_id", customer.s("id")).set("user_id", user.s("id"))
                    .set("user_name", Store.fullName(user)).set("amount", firstPayment));
        }
        if (method.equals("4")) {
            sale.set("payment_status", installmentBalance(sale) <= 0 ? "1" : "0");
        }
        return ok().put("sale_id", sale.s("id"));
    }

    /** Adds a line to a sale and takes it out of stock. */
    private static Obj addItem(Req q, String serialNo) {
        Row sale = sales.get(q.p("sale_id"));
        Row item = items.get(q.p("item_id"));
        if (sale == null || item == null || !item.is("business_id", sale.s("business_id"))) {
            return fail(0, "Sale or item not found");
        }
        double quantity = serialNo == null ? Store.num(q.p("quantity")) : 1;
        if (quantity <= 0 || !Store.isNumber(q.p("price"))) {
            return fail(0, "Enter quantity and price");
        }
        Row user = users.get(q.p("user_id"));
        String error = Inventory.move(item, quantity, "2", user, serialNo);
        if (error != null) {
            return fail(2, error);
        }
        Row line = saleItems.add(new Row().set("sale_id", sale.s("id")).set("business_id", sale.s("business_id"))
                .set("item_id", item.s("id")).set("item_name", item.s("name")).set("item_image", item.s("image"))
                .set("price", Store.num(q.p("price"))).set("quantity", quantity)
                .set("total_amount", Store.num(q.p("price")) * quantity).set("cost", item.d("purchase_price"))
                .set("serial_no", serialNo == null ? "null" : serialNo));
        return ok().put("sale_item_id", line.s("id"));
    }

    /** Sets a line's quantity, price and total (as sent, else price x quantity); the stock moves by the change in quantity. */
    private static Obj editItem(Req q) {
        Row line = saleItems.get(q.p("id"));
        Row item = line == null ? null : items.get(line.s("item_id"));
        double quantity = Store.num(q.p("quantity"));
        if (line == null || quantity <= 0 || !Store.isNumber(q.p("price"))) {
            return fail(0, "Sale item not found");
        }
        double change = quantity - line.d("quantity");
        if (item != null && change != 0) {
            String error = Inventory.move(item, Math.abs(change), change > 0 ? "2" : "7", users.get(q.p("user_id")), null);
            if (error != null) {
                return fail(2, error);
            }
        }
        double total = Store.isNumber(q.p("total_amount")) ? Store.num(q.p("total_amount")) : Store.num(q.p("price")) * quantity;
        line.set("price", Store.num(q.p("price"))).set("quantity", quantity).set("total_amount", total);
        Store.touch(line);
        return ok();
    }

    /** Deletes (or cancels) a sale after checking the given user's password; its items go back to stock. */
    private static Obj remove(Req q, boolean cancel) {
        Row sale = sales.get(q.p("id"));
        if (sale == null || !sale.is("business_id", q.p("business_id"))) {
            return fail(0, "Sale not found");
        }
        Row b = businesses.get(sale.s("business_id"));
        Row user = users.get(q.p("user_id"));
        boolean owner = user != null && b != null && user.is("id", b.s("user_id"));
        boolean member = owner || (user != null && user.is("business_id", b.s("id")) && user.is("employee_enabled", "1"));
        if (!member || (cancel && !owner && !user.is("employee_role", "manager"))) {
            return fail(2, cancel ? "Select a manager" : "User not allowed");
        }
        if (!user.s("password").equals(q.p("password"))) {
            return fail(2, "Incorrect password");
        }
        for (Row line : saleItems.where(i -> i.is("sale_id", sale.s("id")))) {
            Row item = items.get(line.s("item_id"));
            if (item != null) {
                Inventory.move(item, line.d("quantity"), "7", user, line.is("serial_no", "null") ? null : line.s("serial_no"));
            }
            saleItems.remove(line.s("id"));
        }
        installmentPayments.where(p -> p.is("sale_id", sale.s("id"))).forEach(p -> installmentPayments.remove(p.s("id")));
        sales.remove(sale.s("id"));
        return ok().put("message", cancel ? "Sale cancelled" : "Sale deleted");
    }

    private static Obj summary(Req q) {
        LocalDate today = LocalDate.now();
        String day = today.toString(), month = day.substring(0, 7);
        List<Row> done = sales.ofBusiness(q.p("business_id")).stream().filter(Sales::completed).toList();
        Obj o = new Obj();
        for (String[] span : new String[][]{{"today", day}, {"month", month}}) {
            List<Row> in = done.stream().filter(s -> s.s("created_at").startsWith(span[1])).toList();
            o.put("sales_" + span[0], Store.fmt(Store.sum(in, "amount")))
                    .put("profit_" + span[0], Store.fmt(in.stream().mapToDouble(Sales::profit).sum()))
                    .put("credit_" + span[0], Store.fmt(Store.sum(in.stream()
                            .filter(s -> s.is("payment_method", "1")).toList(), "amount")));
        }
        return o;
    }

    private static Obj serialAvailable(Req q) {
        Row item = items.get(q.p("item_id"));
        boolean ok = item != null && item.is("business_id", q.p("business_id"))
                && Inventory.serialInStock(item.s("id"), q.p("serial_no"));
        return ok ? ok() : fail(0, "Item not available in stock");
    }

    private Sales() {
    }
}
