/*
 * Builds one shop on the backend before each test and then opens each report screen under
 * Robolectric. Each test reads the report's totals and rows, sets a filter through the filter
 * dialog's spinners and date pickers, and reads back the Excel and PDF files the screen downloads.
 * The helpers work the UI the way a user would and wait on signals the screen gives: a new list
 * adapter, a toast or a started activity. The numbers in the assertions all come from the data
 * that fillShop posts.
 */
package com.cyvorix.pos;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.reports.ReportActivity;
import com.cyvorix.pos.activities.reports.ReportBestSellerActivity;
import com.cyvorix.pos.activities.reports.ReportCreditActivity;
import com.cyvorix.pos.activities.reports.ReportCreditSalesActivity;
import com.cyvorix.pos.activities.reports.ReportCustomerActivity;
import com.cyvorix.pos.activities.reports.ReportExpenseActivity;
import com.cyvorix.pos.activities.reports.ReportFinancialStatementActivity;
import com.cyvorix.pos.activities.reports.ReportInputsActivity;
import com.cyvorix.pos.activities.reports.ReportInventoryActivity;
import com.cyvorix.pos.activities.reports.ReportPurchasesActivity;
import com.cyvorix.pos.activities.reports.ReportRestockActivity;
import com.cyvorix.pos.activities.reports.ReportSalesActivity;
import com.cyvorix.pos.activities.reports.ReportSalesProductActivity;
import com.cyvorix.pos.activities.reports.ReportStockActivity;
import com.cyvorix.pos.activities.reports.ReportStockSheetActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import static com.cyvorix.pos.TestSupport.post;
import static com.cyvorix.pos.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every report of ReportActivity against the backend stand-in: rows and totals for a shop the
 * test fills, a filter that narrows them, and the Excel and PDF downloads read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Ids that the backend returns in fillShop, read again by sell and by the assertions.
     */
    private String business, owner, clerk, carl, dora, widget, gadget;

    static {
        // PDFBox keeps its font cache under target/; POI's log4j-api logs without a warning
        System.setProperty("pdfbox.fontcache", new File("target").getAbsolutePath());
        // These properties are set in a static initializer so they are in place before any PDFBox
        // or POI class is loaded by the tests.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    /**
     * A farm shop (business type 3) with an owner and a sales clerk, Widget (buy 60, sell 100,
     * 20 in stock, restock at 5) and Gadget (150 / 250, 4 in stock, restock at 10); 10 Widgets
     * bought, 2 damaged, 5 Gadgets bought; sales RC000001 cash 2 Widgets (owner), RC000002 credit
     * 1 Gadget to Carl (clerk), RC000003 credit 1 Widget to Dora (owner); Carl paid 100 of his
     * credit; three expenses and two inputs. A delivery service sold on a pending sale must show
     * in no report.
     */
    @Before
    public void fillShop() throws Exception {
        // The storage permissions are granted because the download helpers expect the app to write
        // files to a Download folder.
        TestSupport.awaitBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // An 8-digit suffix taken from the clock gives every run its own emails, phone numbers and
        // shop name, for example "07" + n for the owner's phone.
        long n = System.nanoTime() % 100000000;
        owner = post("register-user", "first_name", "Olive", "last_name", "Owner", "email", "olive" + n + "@shop.test",
                "phone_number", "07" + n, "password", "secret12", "country", "KE").getString("user_id");
        business = post("business-create", "user_id", owner, "name", "Farm Shop " + n, "business_type", "3",
                "address", "Market Road").getString("business_id");
        clerk = post("employee-create", "business_id", business, "first_name", "Eve", "last_name", "Clerk",
                "phone_number", "08" + n, "email", "eve" + n + "@shop.test", "employee_role", "sales").getString("employee_id");
        carl = post("customer-create", "business_id", business, "first_name", "Carl", "last_name", "Buyer",
                "phone_number", "05" + n, "email", "carl@shop.test", "notes", "regular").getString("customer_id");
        dora = post("customer-create", "business_id", business, "first_name", "Dora", "last_name", "Debtor",
                "phone_number", "06" + n, "email", "dora@shop.test", "notes", "new").getString("customer_id");
        for (String[] i : new String[][]{{"Widget", "W-1", "0", "60", "100", "20", "5", "1"},
                {"Gadget", "G-1", "0", "150", "250", "4", "10", "1"}, {"Delivery", "D-1", "1", "0", "500", "0", "0", "0"}}) {
            post("item-create", "business_id", business, "user_id", owner, "name", i[0], "sku", i[1], "item_type", i[2],
                    "category_id", "null", "purchase_price", i[3], "selling_price", i[4], "quantity", i[5],
                    "low_stock_count", i[6], "track_inventory", i[7], "serialized_inventory", "0", "barcode", "null",
                    "enable_tax", "1", "enabled", "1");
        }
        // The code treats item-list as answering newest first: Delivery was created last and is
        // read at index 0, then Gadget, then Widget.
        JSONArray items = TestSupport.postArray("item-list", "business_id", business);
        String delivery = items.getJSONObject(0).getString("id");
        gadget = items.getJSONObject(1).getString("id");
        widget = items.getJSONObject(2).getString("id");
        // Widget goes 20 + 10 bought − 2 damaged − 3 sold = 25, and Gadget goes 4 + 5 − 1 = 8.
        // These are the quantities the stock, stock-sheet and restock tests expect.
        post("item-stock-update", "business_id", business, "item_id", widget, "type", "1", "quantity", "10", "user_id", owner);
        post("item-stock-update", "business_id", business, "item_id", widget, "type", "4", "quantity", "2", "user_id", clerk);
        post("item-stock-update", "business_id", business, "item_id", gadget, "type", "1", "quantity", "5", "user_id", clerk);
        // Three sales add up to 200 + 250 + 100 = 550 in revenue, and their VAT adds up to 24.56 +
        // 30.70 + 12.28 = 67.54. The pending Delivery sale of 500 must stay out of both sums.
        sell(owner, "0", "null", "24.56", widget, "100", "2");
        sell(clerk, "1", carl, "30.70", gadget, "250", "1");
        sell(owner, "1", dora, "12.28", widget, "100", "1");
        sell(owner, "pending", "null", "0", delivery, "500", "1");
        // Carl's credit of 250 less this 100 leaves the 150 balance that the credit report shows.
        post("credit-payment-create", "business_id", business, "customer_id", carl, "user_id", owner, "amount", "100");
        for (String[] e : new String[][]{{"0", "80", "1", owner, "Landlord"}, {"2", "40", "0", clerk, "Seed Supplier"},
                {"1", "30", "2", owner, "Casual Worker"}}) {
            post("expense-create", "business_id", business, "expense_type", e[0], "amount", e[1], "status", e[2],
                    "user_id", e[3], "beneficiary", e[4], "payment_method", "0", "reference_no", "REF", "invoice_no", "INV-9",
                    "enable_due_date", "0", "due_date", "null");
        }
        for (String[] i : new String[][]{{"Seeds", "70", "1", owner}, {"Fertiliser", "50", "0", clerk}}) {
            post("input-create", "business_id", business, "name", i[0], "amount", i[1], "status", i[2], "user_id", i[3],
                    "beneficiary", "Agro Store", "payment_method", "0", "reference_no", "REF");
        }
        // The business id is written last, so each report activity built later reads this shop,
        // with type 3 as its business type.
        TestSupport.prefs().edit().putString("business_id", business).putString("business_type", "3").commit();
    }

    @Test
    public void salesReportFiltersByPaymentAndDownloads() throws Exception {
        ReportSalesActivity a = open(ReportSalesActivity.class);
        assertEquals("550.00", text(a, R.id.text_view_total_sales));
        assertEquals("3", text(a, R.id.text_view_total_count));
        // Rows are expected newest first. The pending sale is left out, which is why the count is
        // 3 and not 4.
        assertTrue(shown(a).matches("(?s).*RC000003.*Dora Debtor.*Olive Owner.*Credit.*Pending.*RC000002.*Carl Buyer.*Eve Clerk"
                + ".*RC000001.*Olive Owner.*Cash.*Paid.*24.56.*200.00.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Today");
        pick(d, R.id.spinner_payment_method, "Cash");
        // Today plus Cash leaves only RC000001, so the total drops from 550 to 200.
        submit(a, d);
        assertEquals("200.00", text(a, R.id.text_view_total_sales));
        assertEquals("Results for current date", text(a, R.id.text_view_result_period));
        // a filter dialog closed without submitting leaves the filter and its label as they were
        openFilter(a).cancel();
        // The cancel's callbacks run on the main looper, so it is idled before the label is
        // checked again.
        ShadowLooper.idleMainLooper();
        assertEquals("Results for current date", text(a, R.id.text_view_result_period));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        // Excel cells come back through DataFormatter, so 200.0 reads as "200". The blank between
        // the two separators is a cell that holds empty text.
        assertTrue(xls.get(1), xls.get(1).endsWith("RC000001 |  | Olive Owner | Cash | Paid | 24.56 | 200"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("RC000001") && !pdf.contains("RC000002"));
    }

    @Test
    public void salesByProductFiltersByUserAndCustomRange() throws Exception {
        ReportSalesProductActivity a = open(ReportSalesProductActivity.class);
        // This report formats its totals with one decimal place, while the sales report uses two.
        assertEquals("550.0", text(a, R.id.text_view_total_sales));
        assertEquals("3", text(a, R.id.text_view_total_count));
        assertTrue(shown(a).matches("(?s).*RC000003.*Widget.*Dora Debtor.*RC000002.*Gadget.*Carl Buyer.*Eve Clerk.*RC000001.*Widget.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Custom Range");
        pickDate(d, R.id.edit_text_start_date, LocalDate.now());
        // A start date after the end date must show a toast and leave the dialog open, so the same
        // dialog d is used again below.
        pickDate(d, R.id.edit_text_end_date, LocalDate.now().minusDays(1));
        d.findViewById(R.id.button_submit).performClick();
        assertEquals("Start date greater than End Date", ShadowToast.getTextOfLatestToast());
        pickDate(d, R.id.edit_text_start_date, LocalDate.now().minusDays(1));
        pickDate(d, R.id.edit_text_end_date, LocalDate.now());
        pick(d, R.id.spinner_user, "Eve Clerk");
        submit(a, d);
        // The Eve Clerk filter keeps only RC000002, Gadget 1 × 250.
        assertEquals("250.0", text(a, R.id.text_view_total_sales));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).contains("RC000002 | Gadget | 250 | 1 | 250 | Carl Buyer | Eve Clerk"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Gadget") && !pdf.contains("Widget"));
    }

    @Test
    public void customerReportListsThisMonthsCustomersAndFiltersByDate() throws Exception {
        ReportCustomerActivity a = open(ReportCustomerActivity.class);
        // Only Dora and Carl were created this month. The expected string is matched exactly as
        // the screen shows it.
        assertEquals("Currenty showing 2 results", text(a, R.id.text_view_result_count));
        assertTrue(shown(a).matches("(?s).*Dora.*Debtor.*dora@shop.test.*new.*Carl.*Buyer.*"));
        List<String> xls = excel(a);
        assertEquals(3, xls.size());
        // Row 0 is the header and the customers follow newest first, so Carl, created before Dora,
        // is at index 2.
        assertTrue(xls.get(2), xls.get(2).startsWith("Carl | Buyer | 05"));
        assertTrue(pdf(a).contains("dora@shop.test"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Custom Date");
        // The text that the picker leaves in the field is reused to build the expected period
        // label.
        String yesterday = pickDate(d, R.id.edit_text_custom_date, LocalDate.now().minusDays(1));
        submit(a, d);
        assertEquals("Results for date - " + yesterday, text(a, R.id.text_view_result_period));
        // Both customers were created today, so yesterday matches nothing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_no_results).getVisibility());
        a.findViewById(R.id.linear_layout_pdf).performClick();
        // With no rows, the PDF button shows a toast and does not start a download.
        assertEquals("No results to generate file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creditReportShowsBalancesAndFiltersByCustomer() throws Exception {
        ReportCreditActivity a = open(ReportCreditActivity.class);
        // Balances add up to 100 for Dora plus 250 total for Carl, which makes 350. Carl's row
        // reads balance 150, paid 100, total 250.
        assertEquals("350.00", text(a, R.id.text_view_total_sales));
        assertEquals("2", text(a, R.id.text_view_total_count));
        assertTrue(shown(a).matches("(?s).*Dora.*100.00.*0.00.*100.00.*Carl.*150.00.*100.00.*250.00.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_customer, "Carl Buyer");
        submit(a, d);
        assertEquals("250.00", text(a, R.id.text_view_total_sales));
        assertEquals("1", text(a, R.id.text_view_total_count));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).endsWith("carl@shop.test | 150 | 100 | 250"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Carl") && !pdf.contains("Dora"));
    }

    @Test
    public void creditSalesReportFiltersByCustomer() throws Exception {
        ReportCreditSalesActivity a = open(ReportCreditSalesActivity.class);
        assertEquals("350.00", text(a, R.id.text_view_total_sales));
        assertEquals("2", text(a, R.id.text_view_total_count));
        // RC000001 was a cash sale, so it must not appear in the credit-sales list.
        assertFalse(shown(a).contains("RC000001"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Current Year");
        pick(d, R.id.spinner_customer, "Dora Debtor");
        submit(a, d);
        // Dora's single credit sale of 1 Widget at 100 is left.
        assertEquals("100.00", text(a, R.id.text_view_total_sales));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).contains("RC000003 | Dora Debtor | Olive Owner | Credit | Pending"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("RC000003") && !pdf.contains("RC000002"));
    }

    @Test
    public void stockActivityReportFiltersByTransactionType() throws Exception {
        ReportInventoryActivity a = open(ReportInventoryActivity.class);
        assertEquals("Currenty showing 8 results", text(a, R.id.text_view_result_count));
        assertTrue(shown(a).matches("(?s).*SALE.*PURCHASE.*DAMAGE.*PURCHASE.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_transaction_type, "Damage");
        submit(a, d);
        assertEquals("Currenty showing 1 results", text(a, R.id.text_view_result_count));
        // The one damage entry is the 2 Widgets that Eve Clerk recorded in fillShop.
        assertTrue(shown(a).matches("(?s).*Widget.*2.*DAMAGE.*Eve Clerk.*"));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).endsWith("Widget | 2 | Damage | Eve Clerk"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Damage") && !pdf.contains("Purchase"));
    }

    @Test
    public void currentStockReportShowsStockValueAndFiltersByItem() throws Exception {
        ReportStockActivity a = open(ReportStockActivity.class);
        // Widget 25 x 100 + Gadget 8 x 250
        assertEquals("4,500.00", text(a, R.id.text_view_total_value));
        assertEquals("2", text(a, R.id.text_view_total_count));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_item, "Gadget");
        submit(a, d);
        assertEquals("2,000.00", text(a, R.id.text_view_total_value));
        // The Gadget row shows price 250.00, stock 8 and restock level 10, so its value is 8 × 250
        // = 2,000.
        assertTrue(shown(a).matches("(?s).*G-1.*Gadget.*250.00.*8.*10.*"));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertEquals("G-1 | Gadget | 250 | 8 | 10", xls.get(1));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Gadget") && !pdf.contains("Widget"));
    }

    @Test
    public void financialStatementTotalsThePeriod() throws Exception {
        // This screen is built directly rather than through open(), and the wait watches the
        // revenue text instead of a list adapter.
        ReportFinancialStatementActivity a = Robolectric.buildActivity(ReportFinancialStatementActivity.class).setup().get();
        // The revenue reads 0.00 until the backend answers, so the wait ends when it changes.
        waitUntil(() -> !text(a, R.id.text_view_total_revenue).equals("0.00"));
        assertEquals("550.00", text(a, R.id.text_view_total_revenue));
        // type 3: purchases / inputs = inputs 120 + cost of goods sold 330
        assertEquals("Purchases / Inputs", text(a, R.id.text_view_purchases_inputs));
        // Cost of goods sold is 3 Widgets × 60 + 1 Gadget × 150 = 330, plus inputs 70 + 50 = 120,
        // which gives 450. Profit is 550 − 330 = 220.
        assertEquals("450.00", text(a, R.id.text_view_total_sales_cost));
        assertEquals("220.00", text(a, R.id.text_view_total_sales_profit));
        // Expenses are 80 paid + 40 pending, and the cancelled 30 is left out.
        assertEquals("120.00", text(a, R.id.text_view_total_expenses));
        assertEquals("67.54", text(a, R.id.text_view_total_tax));
        // 220 profit - 120 inputs - 120 expenses - 67.54 tax
        assertEquals("-87.54", text(a, R.id.text_view_net_income));
        // A negative net income is expected to be drawn in this colour.
        assertEquals(0xFFB22222, ((TextView) a.findViewById(R.id.text_view_net_income)).getCurrentTextColor());
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Last Week");
        d.findViewById(R.id.button_submit).performClick();
        // Everything the test posted is dated today, so Last Week brings every figure back to
        // 0.00.
        waitUntil(() -> text(a, R.id.text_view_total_revenue).equals("0.00"));
        assertEquals("0.00", text(a, R.id.text_view_net_income));
    }

    @Test
    public void expenseReportTotalsAndFiltersByStatus() throws Exception {
        ReportExpenseActivity a = open(ReportExpenseActivity.class);
        // the cancelled 30 is left out of the total
        assertEquals("120.0", text(a, R.id.text_view_total_expenses));
        assertEquals("40.0", text(a, R.id.text_view_pending_amount));
        // Expense type and status codes map as follows: 1/2 is WAGE/CANCELLED (30), 2/0 is
        // INVOICE/PENDING (40) and 0/1 is GENERAL/PAID (80). The rows are listed newest first.
        assertTrue(shown(a).matches("(?s).*WAGE.*CANCELLED.*INVOICE.*INV-9.*PENDING.*GENERAL.*PAID.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Current Month");
        pick(d, R.id.spinner_status, "Pending");
        submit(a, d);
        // After the filter the total shows two decimal places, while the first load showed one.
        assertEquals("40.00", text(a, R.id.text_view_total_expenses));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).contains("Invoice | Seed Supplier | INV-9 |  | Pending"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Seed Supplier") && !pdf.contains("Landlord"));
    }

    @Test
    public void inputReportTotalsAndFiltersByStatus() throws Exception {
        ReportInputsActivity a = open(ReportInputsActivity.class);
        assertEquals("120.0", text(a, R.id.text_view_total_inputs));
        // Fertiliser's 50 has status 0, which is pending. Seeds' 70 has status 1, which is paid,
        // and makes up the rest of the 120.
        assertEquals("50.0", text(a, R.id.text_view_pending_amount));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "All Time");
        pick(d, R.id.spinner_status, "Paid");
        submit(a, d);
        // With only paid inputs kept, the pending amount falls to 0.
        assertEquals("70.00", text(a, R.id.text_view_total_inputs));
        assertEquals("0.00", text(a, R.id.text_view_pending_amount));
        assertTrue(shown(a).matches("(?s).*70.00.*Seeds.*Agro Store.*PAID.*"));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).matches(".* \\| Seeds \\| Agro Store \\| Paid \\| .* \\| 70"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Seeds") && !pdf.contains("Fertiliser"));
    }

    @Test
    public void purchasesReportFiltersByItem() throws Exception {
        ReportPurchasesActivity a = open(ReportPurchasesActivity.class);
        assertEquals(2, list(a).getAdapter().getItemCount());
        // Gadget is 5 × 150 = 750 by the clerk and Widget is 10 × 60 = 600 by the owner. The
        // damage update does not count as a purchase, so there are two rows.
        assertTrue(shown(a).matches("(?s).*Gadget.*5.*150.*750.*PURCHASE.*Eve Clerk.*Widget.*10.*60.*600.*PURCHASE.*Olive Owner.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Current Week");
        pick(d, R.id.spinner_item, "Widget");
        submit(a, d);
        assertEquals(1, list(a).getAdapter().getItemCount());
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertTrue(xls.get(1), xls.get(1).endsWith("Widget | 10 | 60 | 600 | Purchase | Olive Owner"));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Widget") && !pdf.contains("Gadget"));
    }

    @Test
    public void stockSheetShowsOpeningClosingAndProfit() throws Exception {
        ReportStockSheetActivity a = open(ReportStockSheetActivity.class);
        // Widget: none before this month, 25 now, 3 sold for 300, margin 40, profit 300 - 3 x 60
        assertTrue(shown(a).matches("(?s).*G-1.*Gadget.*0.*8.*150.00.*250.00.*1.*250.00.*100.00.*100.00"
                + ".*W-1.*Widget.*0.*25.*60.00.*100.00.*3.*300.00.*40.00.*120.00.*"));
        List<String> xls = excel(a);
        assertEquals(3, xls.size());
        assertEquals("W-1 | Widget | 0 | 25 | 60 | 100 | 3 | 300 | 40 | 120", xls.get(2));
        assertTrue(pdf(a).contains("Widget"));
    }

    @Test
    public void bestSellerReportRanksByQuantitySold() throws Exception {
        ReportBestSellerActivity a = open(ReportBestSellerActivity.class);
        // Widget sold 3 and Gadget sold 1, so Widget ranks first. The last column is the stock
        // left, 25 and 8.
        assertTrue(shown(a).matches("(?s).*W-1.*Widget.*100.00.*3.*300.00.*25.*G-1.*Gadget.*250.00.*1.*250.00.*8.*"));
        List<String> xls = excel(a);
        assertEquals(3, xls.size());
        assertEquals("W-1 | Widget | 100 | 3 | 300 | 25", xls.get(1));
        assertTrue(pdf(a).matches("(?s).*Widget.*Gadget.*"));
        Dialog d = openFilter(a);
        pick(d, R.id.spinner_date, "Last Week");
        submit(a, d);
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_view_no_results).getVisibility());
    }

    @Test
    public void restockReportListsItemsAtOrUnderTheirRestockLevel() throws Exception {
        ReportRestockActivity a = open(ReportRestockActivity.class);
        assertEquals(1, list(a).getAdapter().getItemCount());
        // Gadget's 8 is at or under its level of 10. Widget's 25 is above its level of 5, so it is
        // left out.
        assertTrue(shown(a).matches("(?s).*G-1.*Gadget.*8.*10.*"));
        List<String> xls = excel(a);
        assertEquals(2, xls.size());
        assertEquals("G-1 | Gadget | 250 | 8 | 10", xls.get(1));
        String pdf = pdf(a);
        assertTrue(pdf.contains("Gadget") && !pdf.contains("Widget"));
    }

    @Test
    public void menuShowsTheReportsOfEachRole() {
        int[] all = {R.id.linear_layout_sales_report, R.id.linear_layout_sales_product_report,
                R.id.linear_layout_customer_report, R.id.linear_layout_credit, R.id.linear_layout_credit_sales,
                R.id.linear_layout_inventory_report, R.id.linear_layout_stock_report, R.id.linear_layout_financial_report,
                R.id.linear_layout_expenses_report, R.id.linear_layout_input_report, R.id.linear_layout_purchases_report,
                R.id.linear_layout_stock_sheet, R.id.linear_layout_best_seller_report, R.id.linear_layout_restock_report};
        // Reading the 14 flags in array order: an owner (not an employee) sees every report except
        // the input report (10th) when the business type is 1. A sales employee sees sales,
        // sales-by-product and credit-sales. An inventory employee sees stock activity, current
        // stock and purchases.
        assertEquals("11111111111111", menu(false, "null", "3", all));
        assertEquals("11111111101111", menu(false, "null", "1", all));
        assertEquals("11111111111111", menu(true, "manager", "3", all));
        assertEquals("11001000000000", menu(true, "sales", "3", all));
        assertEquals("00000110001000", menu(true, "inventory", "3", all));
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // The last menu's settings are still stored, but the purchases entry is visible for a
        // type-3 inventory employee, so it can be tapped.
        a.findViewById(R.id.linear_layout_purchases_report).performClick();
        assertEquals(ReportPurchasesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- steps ----

    private void sell(String user, String method, String customer, String vat, String item, String price, String qty) throws Exception {
        // For example, price "100" and qty "2" give 200.0, which is sent as "200.0".
        double amount = Double.parseDouble(price) * Integer.parseInt(qty);
        // Method "pending" sends payment method 0 but stays unpaid, because only "0" sets paid.
        // Credit "1" sends amount received 0.
        boolean pending = method.equals("pending");
        String paid = method.equals("0") ? "1" : "0";
        String sale = post("sale-create", "business_id", business, "user_id", user, "customer_id", customer,
                "payment_method", pending ? "0" : method, "amount", String.valueOf(amount),
                "amount_received", paid.equals("1") ? String.valueOf(amount) : "0", "balance", "0", "vat_tax", vat,
                "payment_status", paid, "pending_status", pending ? "1" : "0").getString("sale_id");
        post("sale-item-create", "sale_id", sale, "item_id", item, "price", price, "quantity", qty, "user_id", user);
    }

    /** The menu for one stored role, as a row of 1 (shown) and 0 (hidden). */
    private String menu(boolean employee, String role, String type, int[] entries) {
        // The preferences are written before the activity is built, so its setup reads this
        // employee flag, role and business type.
        TestSupport.prefs().edit().putBoolean("is_employee", employee).putString("employee_role", role)
                .putString("business_type", type).commit();
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        StringBuilder row = new StringBuilder();
        for (int id : entries) {
            row.append(a.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return row.toString();
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T a = Robolectric.buildActivity(screen).setup().get();
        // A report counts as loaded once its list has an adapter.
        waitUntil(() -> list(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text on the screen, the list's rows included. */
    private static String shown(Activity a) {
        // The list is laid out first so that its rows exist as child views whose text can be
        // collected.
        TestSupport.layout(list(a));
        return TestSupport.screenText(a);
    }

    private static Dialog openFilter(Activity a) {
        a.findViewById(R.id.linear_layout_filter).performClick();
        // The main looper is idled so the dialog is shown before it is fetched as the latest
        // dialog.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the entry with this label in one of the dialog's spinners (waiting for lists that load). */
    private static void pick(Dialog d, int spinnerId, String label) throws Exception {
        Spinner s = d.findViewById(spinnerId);
        // The index is kept in a one-element array so the lambda can write to it. If labels
        // repeat, the last match wins, and -1 means not loaded yet.
        int[] at = {-1};
        waitUntil(() -> {
            // Spinners backed by lists from the backend can have no adapter, or an empty one,
            // until their data arrives, so the search is retried.
            for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(s.getAdapter().getItem(i)))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        s.setSelection(at[0]);
        ShadowLooper.idleMainLooper();
    }

    /** Touches a date field and sets the day in the picker it opens; answers the text it shows. */
    private static String pickDate(Dialog d, int fieldId, LocalDate day) {
        EditText field = d.findViewById(fieldId);
        // A touch-down on the field opens the date picker, which is then taken as the latest
        // dialog.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March, with getMonthValue 3, is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return field.getText().toString();
    }

    private static void submit(Activity a, Dialog d) throws Exception {
        // Waiting for a different adapter assumes every reload installs a new adapter object. An
        // adapter that is only refreshed in place would never end the wait.
        RecyclerView.Adapter<?> before = list(a).getAdapter();
        d.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> list(a).getAdapter() != before);
    }

    /** Taps a download button; answers the saved file that the app then opened with that type. */
    private static File download(Activity a, int buttonId, String type) throws Exception {
        // The toast record is cleared first so a "Downloaded!" left from an earlier download
        // cannot end this wait.
        ShadowToast.reset();
        a.findViewById(buttonId).performClick();
        waitUntil(() -> "Downloaded!".equals(ShadowToast.getTextOfLatestToast()));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // The file path comes from the intent's data URI. It is expected to be a real file inside
        // a Download folder.
        File file = new File(view.getData().getPath());
        assertTrue(file.getPath(), file.isFile() && file.getParent().endsWith("Download"));
        return file;
    }

    /** The rows of the downloaded .xls, cells joined by " | " (header first). */
    private static List<String> excel(Activity a) throws Exception {
        File file = download(a, R.id.linear_layout_excel, "application/vnd.ms-excel");
        List<String> rows = new ArrayList<>();
        DataFormatter format = new DataFormatter();
        // Only sheet 0 is read. The row and cell iterators skip cells that were never created, so
        // only created cells appear between separators.
        try (FileInputStream in = new FileInputStream(file); HSSFWorkbook book = new HSSFWorkbook(in)) {
            for (Row r : book.getSheetAt(0)) {
                StringJoiner cells = new StringJoiner(" | ");
                for (Cell c : r) {
                    cells.add(format.formatCellValue(c));
                }
                rows.add(cells.toString());
            }
        }
        return rows;
    }

    /** The text of the downloaded PDF. */
    private static String pdf(Activity a) throws Exception {
        File file = download(a, R.id.linear_layout_pdf, "application/pdf");
        // PDFTextStripper returns the text of all pages. Callers only check whether words are
        // present and in what order.
        try (PDDocument doc = PDDocument.load(file)) {
            return new PDFTextStripper().getText(doc);
        }
    }
}
