package backend;

import backend.BackendServer.FileReply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Json.Obj;
import backend.Store.Row;
import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.CIDFontMapping;
import org.apache.pdfbox.pdmodel.font.FontMapper;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.PDCIDSystemInfo;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static backend.BackendServer.arr;
import static backend.Store.customers;
import static backend.Store.expenses;
import static backend.Store.inputs;
import static backend.Store.items;
import static backend.Store.movements;
import static backend.Store.saleItems;
import static backend.Store.sales;

/**
 * Backend stand-in, part of BackendServer: the report screens' lists, the financial statement and their .xls /
 * PDF downloads.
 */
final class Reports {

    /** A list report: the keys the app reads, the columns of its files ("key:Title") and its rows. */
    record Report(String title, String[] keys, String[] columns, Function<Req, List<Row>> rows) {
    }

    static final String[] REPORT_SALE = {"id", "receipt_no", "sale_id", "amount", "vat_tax", "amount_received",
            "balance", "payment_status", "payment_method", "payment_reference", "business_id", "business_name",
            "business_address", "customer_id", "customer_name", "user_id", "user_name", "created_at", "updated_at"};
    static final String[] SALE_COLUMNS = {"created_at:Date", "receipt_no:Receipt No", "customer_name:Customer",
            "user_name:User", "payment_method:Payment", "payment_status:Status", "vat_tax:VAT", "amount:Amount"};
    static final String[] ITEM_STOCK_COLUMNS = {"sku:SKU", "name:Name", "selling_price:Price", "quantity:Quantity",
            "low_stock_count:Low Stock"};
    static final String[] MOVEMENT_COLUMNS = {"created_at:Date", "item_name:Item", "quantity:Quantity",
            "transaction_type:Transaction", "user_name:User"};
    static final Set<String> NUMERIC = Set.of("amount", "vat_tax", "price", "quantity", "total_amount",
            "pending_amount", "paid_amount", "selling_price", "purchase_price", "low_stock_count", "opening_stock",
            "closing_stock", "margin", "profit", "quantity_sold");
    static final Map<String, String[]> LABELS = Map.of(
            "payment_method", new String[]{"Cash", "Credit", "Mobile Money", "Card", "Installment"},
            "payment_status", new String[]{"Pending", "Paid"},
            "expense_type", new String[]{"General", "Wage", "Invoice", "Credit"},
            "status", new String[]{"Pending", "Paid", "Cancelled"},
            "transaction_type", new String[]{"Edit", "Purchase", "Sale", "Issue", "Damage", "Stolen", "Purchase Void",
                    "Sale Void", "Expiry", "Stock Loan", "Stock Loan Repayment"});

    static void register(Map<String, Route> m) throws Exception {
        useBundledFont();
        String[] itemKeys = Inventory.ITEM;
        list(m, "sales", true, new Report("Sales Report", REPORT_SALE, SALE_COLUMNS,
                q -> saleRows(q, "current_week", s -> true)));
        list(m, "credit-sales", true, new Report("Credit Sales Report", REPORT_SALE, SALE_COLUMNS,
                q -> saleRows(q, "current_week", s -> s.is("payment_method", "1"))));
        list(m, "sales-product", true, new Report("Sales by Product Report", new String[]{"id", "receipt_no",
                "sale_id", "item_id", "item_name", "price", "quantity", "total_amount", "business_id", "business_name",
                "business_address", "customer_id", "customer_name", "user_id", "user_name", "created_at", "updated_at"},
                new String[]{"created_at:Date", "receipt_no:Receipt No", "item_name:Item", "price:Price",
                        "quantity:Quantity", "total_amount:Total", "customer_name:Customer", "user_name:User"},
                Reports::productRows));
        list(m, "customer", true, new Report("Customer Report", Customers.CUSTOMER, new String[]{"first_name:First Name",
                "last_name:Last Name", "phone_number:Phone", "email:Email", "notes:Notes", "created_at:Date"},
                q -> customers.ofBusiness(q.p("business_id")).stream().filter(Store.period(q, "current_month")).toList()));
        list(m, "credit", true, new Report("Credit Report", new String[]{"id", "first_name", "last_name",
                "phone_number", "email", "notes", "pending_amount", "paid_amount", "total_amount", "created_at",
                "updated_at"}, new String[]{"first_name:First Name", "last_name:Last Name", "phone_number:Phone",
                "email:Email", "pending_amount:Pending", "paid_amount:Paid", "total_amount:Total"}, Reports::creditRows));
        list(m, "inventory", true, new Report("Stock Activity Report", Inventory.MOVEMENT, MOVEMENT_COLUMNS,
                q -> movementRows(q, Store.match(q, "transaction_type", "transaction_type"))));
        list(m, "purchases", true, new Report("Purchases Report", new String[]{"id", "item_id", "item_name",
                "quantity", "transaction_type", "user_id", "price", "total_amount", "user_name", "created_at",
                "updated_at"}, new String[]{"created_at:Date", "item_name:Item", "quantity:Quantity", "price:Price",
                "total_amount:Total", "transaction_type:Transaction", "user_name:User"},
                q -> movementRows(q, r -> r.is("transaction_type", "1") || r.is("transaction_type", "6"))));
        list(m, "stock", true, new Report("Current Stock Report", itemKeys, ITEM_STOCK_COLUMNS,
                q -> items.ofBusiness(q.p("business_id")).stream().filter(i -> i.is("item_type", "0"))
                        .filter(Store.match(q, "item_id", "id")).toList()));
        list(m, "restock", false, new Report("Restock Report", itemKeys, ITEM_STOCK_COLUMNS,
                q -> Inventory.lowStock(q.p("business_id"))));
        list(m, "stock-sheet", false, new Report("Stock Sheet", new String[]{"id", "category_id", "business_id",
                "name", "purchase_price", "selling_price", "image", "total_amount", "sku", "quantity", "low_stock_count",
                "barcode", "opening_stock", "closing_stock", "margin", "profit", "created_at", "updated_at"},
                new String[]{"sku:SKU", "name:Name", "opening_stock:Opening", "closing_stock:Closing",
                        "purchase_price:Purchase Price", "selling_price:Selling Price", "quantity:Sold",
                        "total_amount:Total", "margin:Margin", "profit:Profit"}, Reports::stockSheetRows));
        list(m, "best-seller", true, new Report("Best Seller Report", new String[]{"id", "category_id", "business_id",
                "name", "purchase_price", "selling_price", "image", "track_inventory", "sku", "quantity",
                "low_stock_count", "barcode", "item_type", "enabled", "quantity_sold", "total_amount", "user_id",
                "enable_tax", "created_at", "updated_at"}, new String[]{"sku:SKU", "name:Name",
                "selling_price:Price", "quantity_sold:Sold", "total_amount:Total", "quantity:Current Stock"},
                Reports::bestSellerRows));
        list(m, "expense", true, new Report("Expense Report", Customers.EXPENSE, new String[]{"created_at:Date",
                "expense_type:Type", "beneficiary:Beneficiary", "invoice_no:Invoice No", "due_date:Due Date",
                "status:Status", "updated_at:Status Date", "amount:Amount"},
                q -> expenses.ofBusiness(q.p("business_id")).stream().filter(Store.period(q, "current_week"))
                        .filter(Store.match(q, "expense_type", "expense_type")).filter(Store.match(q, "user_id", "user_id"))
                        .filter(Store.match(q, "status", "status")).toList()));
        list(m, "input", true, new Report("Inputs Report", Customers.INPUT, new String[]{"created_at:Date",
                "name:Name", "beneficiary:Beneficiary", "status:Status", "updated_at:Status Date", "amount:Amount"},
                q -> inputs.ofBusiness(q.p("business_id")).stream().filter(Store.period(q, "current_week"))
                        .filter(Store.match(q, "user_id", "user_id")).filter(Store.match(q, "status", "status")).toList()));
        m.put("report-financial-statement", Reports::financial);
        m.put("report-financial-statement-filter", Reports::financial);
    }

    /** Registers report-NAME-default (and -filter) with its -generate-excel and -generate-pdf downloads. */
    private static void list(Map<String, Route> m, String name, boolean filter, Report r) {
        Route rows = q -> arr(r.rows().apply(q), r.keys());
        m.put("report-" + name + "-default", rows);
        if (filter) {
            m.put("report-" + name + "-filter", rows);
        }
        m.put("report-" + name + "-generate-excel", q -> new FileReply("application/vnd.ms-excel", excel(r, q)));
        m.put("report-" + name + "-generate-pdf", q -> new FileReply("application/pdf", pdf(r, q)));
    }

    // ---- rows ----

    private static List<Row> saleRows(Req q, String defaultDate, Predicate<Row> extra) {
        return sales.ofBusiness(q.p("business_id")).stream().filter(Sales::completed)
                .filter(Sales.reportFilter(q, defaultDate)).filter(extra).map(Sales::view).toList();
    }

    private static List<Row> productRows(Req q) {
        List<Row> rows = new ArrayList<>();
        for (Row sale : saleRows(q, "current_week", s -> true)) {
            for (Row line : saleItems.where(i -> i.is("sale_id", sale.s("id")))) {
                Row r = sale.copy();
                for (String k : new String[]{"id", "item_id", "item_name", "price", "quantity", "total_amount"}) {
                    r.put(k, line.s(k));
                }
                rows.add(r);
            }
        }
        return rows;
    }

    private static List<Row> creditRows(Req q) {
        List<Row> rows = new ArrayList<>();
        for (Row c : customers.ofBusiness(q.p("business_id"))) {
            if (q.has("customer_id") && !c.is("id", q.p("customer_id"))) {
                continue;
            }
            double pending = Sales.creditBalance(c.s("id"));
            double paid = Sales.creditPaid(c.s("id"));
            if (pending + paid > 0) {
                rows.add(c.copy().set("pending_amount", pending).set("paid_amount", paid).set("total_amount", pending + paid));
            }
        }
        return rows;
    }

    private static List<Row> movementRows(Req q, Predicate<Row> extra) {
        return movements.ofBusiness(q.p("business_id")).stream().filter(Store.period(q, "current_week"))
                .filter(Store.match(q, "item_id", "item_id")).filter(Store.match(q, "user_id", "user_id"))
                .filter(extra).toList();
    }

    /** Lines of completed sales of the business within the period (by the line's date). */
    private static List<Row> soldLines(String businessId, Predicate<Row> period) {
        return saleItems.where(i -> {
            Row sale = sales.get(i.s("sale_id"));
            return i.is("business_id", businessId) && sale != null && Sales.completed(sale) && period.test(i);
        });
    }

    /** Sold quantity, sales and profit per item over the lines. */
    private static Row sold(Row item, List<Row> lines) {
        List<Row> mine = lines.stream().filter(l -> l.is("item_id", item.s("id"))).toList();
        return item.copy().set("quantity_sold", Store.sum(mine, "quantity")).set("total_amount", Store.sum(mine, "total_amount"))
                .set("profit", mine.stream().mapToDouble(Sales::lineProfit).sum());
    }

    private static List<Row> bestSellerRows(Req q) {
        List<Row> lines = soldLines(q.p("business_id"), Store.period(q, "current_month"));
        return items.ofBusiness(q.p("business_id")).stream().map(i -> sold(i, lines))
                .filter(r -> r.d("quantity_sold") > 0)
                .sorted(Comparator.comparingDouble((Row r) -> r.d("quantity_sold")).reversed()).toList();
    }

    /**
     * Per physical item over the current month: opening and closing stock, units sold, sales, margin and profit.
     */
    private static List<Row> stockSheetRows(Req q) {
        String month = LocalDate.now().toString().substring(0, 7);
        List<Row> lines = soldLines(q.p("business_id"), r -> r.s("created_at").startsWith(month));
        List<Row> rows = new ArrayList<>();
        for (Row item : items.ofBusiness(q.p("business_id"))) {
            if (!item.is("item_type", "0") || (q.has("item_id") && !item.is("id", q.p("item_id")))) {
                continue;
            }
            double moved = movements.where(mv -> mv.is("item_id", item.s("id")) && mv.s("created_at").startsWith(month))
                    .stream().mapToDouble(mv -> Inventory.STOCK_IN.contains(mv.s("transaction_type"))
                            ? mv.d("quantity") : -mv.d("quantity")).sum();
            Row r = sold(item, lines);
            rows.add(r.set("quantity", r.d("quantity_sold")).set("opening_stock", item.d("quantity") - moved)
                    .set("closing_stock", item.d("quantity"))
                    .set("margin", item.d("selling_price") - item.d("purchase_price")));
        }
        return rows;
    }

    private static Obj financial(Req q) {
        String businessId = q.p("business_id");
        Predicate<Row> period = Store.period(q, "current_month");
        List<Row> done = sales.ofBusiness(businessId).stream().filter(Sales::completed).filter(period).toList();
        double revenue = Store.sum(done, "amount");
        double tax = Store.sum(done, "vat_tax");
        double cost = done.stream().flatMap(s -> saleItems.where(i -> i.is("sale_id", s.s("id"))).stream())
                .mapToDouble(i -> i.d("cost") * i.d("quantity")).sum();
        double spent = spent(expenses.ofBusiness(businessId), period);
        double inputsTotal = spent(inputs.ofBusiness(businessId), period);
        double profit = revenue - cost;
        return new Obj().put("total_revenue", Store.fmt(revenue)).put("total_inputs", Store.fmt(inputsTotal))
                .put("total_sales_cost", Store.fmt(cost)).put("total_sales_profit", Store.fmt(profit))
                .put("total_expenses", Store.fmt(spent)).put("total_tax", Store.fmt(tax))
                .put("total_net_income", Store.fmt(profit - inputsTotal - spent - tax));
    }

    /** Sum of the amounts that are not cancelled (status 2). */
    private static double spent(List<Row> rows, Predicate<Row> period) {
        return Store.sum(rows.stream().filter(period).filter(r -> !r.is("status", "2")).toList(), "amount");
    }

    // ---- files ----

    /** A cell's text: code columns get their words. */
    private static String cell(Row row, String key) {
        String v = row.s(key);
        String[] words = LABELS.get(key);
        if (words != null && v.matches("\\d+") && Integer.parseInt(v) < words.length) {
            return words[Integer.parseInt(v)];
        }
        return v.equals("null") ? "" : v;
    }

    private static byte[] excel(Report r, Req q) throws Exception {
        try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet(r.title());
            CellStyle bold = book.createCellStyle();
            Font font = book.createFont();
            font.setBold(true);
            bold.setFont(font);
            org.apache.poi.ss.usermodel.Row header = sheet.createRow(0);
            for (int c = 0; c < r.columns().length; c++) {
                header.createCell(c).setCellValue(r.columns()[c].split(":")[1]);
                header.getCell(c).setCellStyle(bold);
            }
            int n = 1;
            for (Row row : r.rows().apply(q)) {
                org.apache.poi.ss.usermodel.Row line = sheet.createRow(n++);
                for (int c = 0; c < r.columns().length; c++) {
                    String key = r.columns()[c].split(":")[0];
                    if (NUMERIC.contains(key) && Store.isNumber(row.s(key))) {
                        line.createCell(c).setCellValue(row.d(key));
                    } else {
                        line.createCell(c).setCellValue(cell(row, key));
                    }
                }
            }
            for (int c = 0; c < r.columns().length; c++) {
                sheet.autoSizeColumn(c);
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    private static byte[] pdf(Report r, Req q) throws Exception {
        PDFont font = PDType1Font.HELVETICA, boldFont = PDType1Font.HELVETICA_BOLD;
        float size = 8, lead = 13, margin = 36;
        PDRectangle pageSize = new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth());
        float colWidth = (pageSize.getWidth() - 2 * margin) / r.columns().length;
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{r.title()});
        lines.add(java.util.Arrays.stream(r.columns()).map(c -> c.split(":")[1]).toArray(String[]::new));
        for (Row row : r.rows().apply(q)) {
            lines.add(java.util.Arrays.stream(r.columns()).map(c -> cell(row, c.split(":")[0])).toArray(String[]::new));
        }
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPageContentStream text = null;
            float y = 0;
            for (int i = 0; i < lines.size(); i++) {
                if (text == null || y < margin) {
                    if (text != null) {
                        text.close();
                    }
                    PDPage page = new PDPage(pageSize);
                    doc.addPage(page);
                    text = new PDPageContentStream(doc, page);
                    y = pageSize.getHeight() - margin;
                }
                String[] cells = lines.get(i);
                PDFont f = i < 2 ? boldFont : font;
                float fontSize = i == 0 ? 12 : size;
                for (int c = 0; c < cells.length; c++) {
                    text.beginText();
                    text.setFont(f, fontSize);
                    text.newLineAtOffset(margin + c * colWidth, y);
                    text.showText(fit(cells[c], f, fontSize, i == 0 ? pageSize.getWidth() - 2 * margin : colWidth - 4));
                    text.endText();
                }
                y -= i == 0 ? 2 * lead : lead;
            }
            text.close();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Makes PDFBox take the font shipped in its jar for every font, so writing a PDF neither scans
     * the machine's fonts nor writes a font cache in the home folder.
     */
    private static void useBundledFont() throws Exception {
        TrueTypeFont ttf;
        try (InputStream in = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
            ttf = new TTFParser().parse(in);
        }
        FontMappers.set(new FontMapper() {
            @Override
            public FontMapping<TrueTypeFont> getTrueTypeFont(String name, PDFontDescriptor descriptor) {
                return new FontMapping<>(ttf, false);
            }

            @Override
            public FontMapping<FontBoxFont> getFontBoxFont(String name, PDFontDescriptor descriptor) {
                return new FontMapping<>(ttf, false);
            }

            @Override
            public CIDFontMapping getCIDFont(String name, PDFontDescriptor descriptor, PDCIDSystemInfo info) {
                return new CIDFontMapping(null, ttf, false);
            }
        });
    }

    /** The text in the font's character set, cut to the width. */
    private static String fit(String s, PDFont font, float size, float width) throws Exception {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            b.append(ch >= 32 && ch < 127 || ch >= 160 && ch < 256 ? ch : '?');
        }
        String t = b.toString();
        while (!t.isEmpty() && font.getStringWidth(t) / 1000 * size > width) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    private Reports() {
    }
}
