package backend;

import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Json.Obj;
import backend.Store.Row;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.arr;
import static backend.BackendServer.fail;
import static backend.BackendServer.found;
import static backend.BackendServer.ok;
import static backend.Store.businesses;
import static backend.Store.categories;
import static backend.Store.items;
import static backend.Store.movements;
import static backend.Store.serials;

/** Backend stand-in, part of BackendServer: categories, items, stock movements and serial numbers. */
final class Inventory {

    static final String[] ITEM = {"id", "business_id", "category_id", "name", "purchase_price", "selling_price",
            "image", "track_inventory", "sku", "quantity", "low_stock_count", "barcode", "enabled", "item_type",
            "enable_tax", "serialized_inventory", "user_id", "created_at", "updated_at"};
    static final String[] ITEM_DETAILS = {"item_type", "name", "category_id", "user_id", "purchase_price",
            "selling_price", "image", "track_inventory", "sku", "quantity", "low_stock_count", "barcode", "enable_tax",
            "enabled", "serialized_inventory", "created_at", "updated_at"};
    static final String[] CATEGORY = {"id", "name", "description", "items", "created_at", "updated_at"};
    static final String[] MOVEMENT = {"id", "item_id", "item_name", "quantity", "transaction_type", "user_id",
            "user_name", "created_at", "updated_at"};

    /** Transaction types that add stock; every other type takes stock away ("0" sets the opening stock). */
    static final Set<String> STOCK_IN = Set.of("0", "1", "7", "9");
    /** Types the stock screens may send (2 sale and 7 sale void come from the sales side). */
    static final Set<String> MANUAL_TYPES = Set.of("1", "3", "4", "5", "6", "8", "9", "10");

    static void register(Map<String, Route> m) {
        m.put("category-list", q -> arr(categoryList(q.p("business_id")), CATEGORY));
        m.put("category-create", q -> saveCategory(q, new Row()));
        m.put("category-details", q -> found(categories.get(q.p("id")), "name", "description"));
        m.put("category-edit", Inventory::categoryEdit);
        m.put("category-delete", Inventory::categoryDelete);
        m.put("item-list", q -> arr(items.ofBusiness(q.p("business_id")), ITEM));
        m.put("item-low-stock", q -> arr(lowStock(q.p("business_id")), ITEM));
        m.put("item-create", q -> saveItem(q, new Row()));
        m.put("item-edit", Inventory::itemEdit);
        m.put("item-details", q -> found(items.get(q.p("id")), ITEM_DETAILS));
        m.put("item-delete", Inventory::itemDelete);
        m.put("item-stock-update", q -> stockUpdate(q, null));
        m.put("item-stock-update-serial", q -> stockUpdate(q, q.p("serial_no")));
        m.put("inventory-summary", q -> new Obj()
                .put("inventory_count", String.valueOf(items.ofBusiness(q.p("business_id")).size()))
                .put("low_stock_count", String.valueOf(lowStock(q.p("business_id")).size())));
        m.put("inventory-history", q -> arr(movements.ofBusiness(q.p("business_id")), MOVEMENT));
        m.put("inventory-report-list", q -> arr(movements.ofBusiness(q.p("business_id")).stream()
                .filter(Store.period(q, "null")).filter(Store.match(q, "item_id", "item_id"))
                .filter(Store.match(q, "user_id", "user_id")).toList(), MOVEMENT));
    }

    // ---- categories ----

    private static List<Row> categoryList(String businessId) {
        return categories.ofBusiness(businessId).stream()
                .map(c -> c.copy().set("items", items.where(i -> i.is("category_id", c.s("id"))).size())).toList();
    }

    private static Obj categoryEdit(Req q) {
        Row c = categories.get(q.p("id"));
        return c == null ? fail(0, "Category not found") : saveCategory(q, c);
    }

    private static Obj saveCategory(Req q, Row c) {
        if (!q.has("name")) {
            return fail(0, "Enter name");
        }
        c.set("name", q.p("name")).set("description", q.orNull("description"));
        if (c.get("id") == null) {
            if (businesses.get(q.p("business_id")) == null) {
                return fail(0, "Business not found");
            }
            categories.add(c.set("business_id", q.p("business_id")).set("user_id", q.orNull("user_id")));
        } else {
            Store.touch(c);
        }
        return ok();
    }

    private static Obj categoryDelete(Req q) {
        Row c = categories.get(q.p("id"));
        if (c == null) {
            return fail(0, "Category not found");
        }
        items.where(i -> i.is("category_id", c.s("id"))).forEach(i -> i.set("category_id", "null"));
        categories.remove(c.s("id"));
        return ok();
    }

    // ---- items ----

    static boolean tracked(Row item) {
        return item.is("track_inventory", "1") && item.is("item_type", "0");
    }

    static List<Row> lowStock(String businessId) {
        return items.ofBusiness(businessId).stream()
                .filter(i -> tracked(i) && i.d("quantity") <= i.d("low_stock_count")).toList();
    }

    private static Obj itemEdit(Req q) throws Exception {
        Row i = items.get(q.p("id"));
        return i == null ? fail(0, "Item not found") : saveItem(q, i);
    }

    /** Creates or edits an item from the form; stock is set only on create (later through movements). */
    private static Obj saveItem(Req q, Row i) throws Exception {
        boolean create = i.get("id") == null;
        String businessId = create ? q.p("business_id") : i.s("business_id");
        if (create && businesses.get(businessId) == null) {
            return fail(0, "Business not found");
        }
        boolean service = q.p("item_type").equals("1");
        if (!q.has("name") || !q.p("item_type").matches("[01]") || !Store.isNumber(q.p("selling_price"))
                || (!service && !Store.isNumber(q.p("purchase_price")))) {
            return fail(0, "Enter name, type and prices");
        }
        Row category = categories.get(q.p("category_id"));
        boolean track = !service && q.p("track_inventory").equals("1");
        boolean serial = track && (q.params.containsKey("serialized_inventory")
                ? q.p("serialized_inventory").equals("1") : i.is("serialized_inventory", "1"));
        i.set("business_id", businessId).set("name", q.p("name")).set("item_type", q.p("item_type"))
                .set("category_id", category != null && category.is("business_id", businessId) ? category.s("id") : "null")
                .set("purchase_price", Store.num(q.p("purchase_price"))).set("selling_price", Store.num(q.p("selling_price")))
                .set("track_inventory", track ? "1" : "0").set("serialized_inventory", serial ? "1" : "0")
                .set("low_stock_count", track ? Store.num(q.p("low_stock_count")) : 0.0)
                .set("sku", q.orNull("sku")).set("barcode", q.orNull("barcode"))
                .set("enable_tax", q.p("enable_tax").equals("1") ? "1" : "0")
                .set("enabled", q.p("enabled").equals("1") ? "1" : "0")
                .set("user_id", q.has("user_id") ? q.p("user_id") : "all");
        String image = BackendServer.saveUpload(q, "image");
        if (image != null || create) {
            i.set("image", image == null ? "null" : image);
        }
        if (create) {
            double opening = track && !serial ? Math.max(0, Store.num(q.p("quantity"))) : 0;
            items.add(i.set("quantity", 0.0));
            if (opening > 0) {
                move(i, opening, "0", null, null);
            }
        } else {
            Store.touch(i);
        }
        return ok();
    }

    private static Obj itemDelete(Req q) {
        Row i = items.get(q.p("id"));
        if (i == null) {
            return fail(0, "Item not found");
        }
        items.remove(i.s("id"));
        serials.where(s -> s.is("item_id", i.s("id"))).forEach(s -> serials.remove(s.s("id")));
        return ok();
    }

    // ---- stock ----

    private static Obj stockUpdate(Req q, String serialNo) {
        Row item = items.get(q.p("item_id"));
        if (item == null || !item.is("business_id", q.p("business_id"))) {
            return fail(0, "Item not found");
        }
        if (!tracked(item)) {
            return fail(2, "Item does not track inventory");
        }
        if (!MANUAL_TYPES.contains(q.p("type"))) {
            return fail(0, "Select a transaction type");
        }
        if (serialNo != null && serialNo.isEmpty()) {
            return fail(2, "Scan a serial number");
        }
        String error = move(item, Store.num(q.p("quantity")), q.p("type"), Store.users.get(q.p("user_id")), serialNo);
        return error == null ? ok() : fail(2, error);
    }

    /**
     * Moves stock of a tracked item by one transaction and records it; a serialized item moves one
     * serial number at a time. Answers an error text, or null when done.
     */
    static String move(Row item, double quantity, String type, Row user, String serialNo) {
        if (!tracked(item)) {
            return null;
        }
        boolean in = STOCK_IN.contains(type);
        boolean serialized = item.is("serialized_inventory", "1");
        if (serialized != (serialNo != null)) {
            return serialized ? "Item needs a serial number" : "Item is not serialized";
        }
        if (serialized) {
            quantity = 1;
        }
        if (quantity <= 0) {
            return "Enter a quantity above zero";
        }
        if (!in && quantity > item.d("quantity")) {
            return "Quantity larger than available stock";
        }
        if (serialized) {
            Row unit = serials.all().filter(s -> s.is("item_id", item.s("id")) && s.s("serial_no").equals(serialNo))
                    .findFirst().orElse(null);
            boolean inStock = unit != null && unit.is("in_stock", "1");
            if (in == inStock) {
                return in ? "Serial number already in stock" : "Serial number not in stock";
            }
            if (unit == null) {
                unit = serials.add(new Row().set("business_id", item.s("business_id")).set("item_id", item.s("id"))
                        .set("serial_no", serialNo));
            }
            unit.set("in_stock", in ? "1" : "0");
            Store.touch(unit);
        }
        double before = item.d("quantity");
        double after = in ? before + quantity : before - quantity;
        item.set("quantity", after);
        Store.touch(item);
        movements.add(new Row().set("business_id", item.s("business_id")).set("item_id", item.s("id"))
                .set("item_name", item.s("name")).set("quantity", quantity).set("transaction_type", type)
                .set("price", item.d("purchase_price")).set("total_amount", quantity * item.d("purchase_price"))
                .set("serial_no", serialNo == null ? "null" : serialNo)
                .set("user_id", user == null ? "null" : user.s("id")).set("user_name", Store.fullName(user)));
        double low = item.d("low_stock_count");
        if (before > low && after <= low) {
            Store.notifications.add(new Row().set("business_id", item.s("business_id")).set("is_read", "0")
                    .set("message", "Low stock: " + item.s("name") + " has " + Store.fmt(after)
                            + " left (restock level " + Store.fmt(low) + ")"));
        }
        return null;
    }

    /** True when the serial number is in stock for the item. */
    static boolean serialInStock(String itemId, String serialNo) {
        return serials.all().anyMatch(s -> s.is("item_id", itemId) && s.s("serial_no").equals(serialNo)
                && s.is("in_stock", "1"));
    }

    private Inventory() {
    }
}
