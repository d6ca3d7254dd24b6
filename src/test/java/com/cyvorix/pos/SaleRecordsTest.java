/*
 * Exercises the screens for finished sales against the backend: each test builds a fresh shop and
 * its sales through the SalesTest helpers, then drives the receipt, search and history activities
 * under Robolectric and checks what they show, print or start. Setup is shared with SalesTest, so
 * every test begins with empty preferences and the needed permissions. Screens fill their lists
 * from backend answers, so every check first waits with TestSupport.waitUntil for an adapter, a
 * row count or a hidden progress card instead of asserting at once.
 */
package com.cyvorix.pos;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.sales.SaleHistoryActivity;
import com.cyvorix.pos.activities.sales.SaleHistoryReportActivity;
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;
import com.cyvorix.pos.activities.sales.SearchSaleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finished sales: printing receipts, finding sales, the sale summary and the sale report. */
@RunWith(RobolectricTestRunner.class)
public class SaleRecordsTest {

    @Before
    public void setUp() throws Exception {
        // Reuses SalesTest's setup so both classes start alike: the backend is awaited, leftover
        // user, business and paper_size preferences are wiped, and the permissions are granted.
        new SalesTest().setUp();
    }

    @Test
    public void printAReceiptAt58And48mm() throws Exception {
        SalesTest.Shop s = SalesTest.shop();
        String sugar = SalesTest.item(s, "Sugar", "100", "150", "10", false);
        // A cash sale ("0") with no customer, not pending: 2 units at 150, so the receipt total is
        // 300.
        String saleId = SalesTest.postSale(s, "0", "null", false, sugar, 2, 150);
        // The receipt number is read back from the backend because the printed text and its QR
        // code both carry it.
        String receiptNo = TestSupport.post("sale-details", "id", saleId).getString("receipt_no");
        File paper = File.createTempFile("printer", ".txt");
        paper.deleteOnExit();
        // The printer writes to the file named by the printer.output property; the old value is
        // kept so the finally block can restore it for later tests.
        String before = System.getProperty("printer.output");
        System.setProperty("printer.output", paper.getPath());
        try {
            SaleReceiptActivity r = Robolectric.buildActivity(SaleReceiptActivity.class,
                    new Intent().putExtra("sale_id", saleId)).setup().get();
            RecyclerView lines = r.findViewById(R.id.recycler_view);
            // Printing is only possible once the sale has loaded: the print button shows and the
            // single line is in the list. Clicking earlier would print an incomplete receipt.
            TestSupport.waitUntil(() -> r.findViewById(R.id.button_print).getVisibility() == View.VISIBLE
                    && lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1);

            // commit writes the preference synchronously, so the print click that follows already
            // reads the new paper size.
            TestSupport.prefs().edit().putString("paper_size", "58_orange").commit();
            r.findViewById(R.id.button_print).performClick();
            assertEquals("Printing Initiated", ShadowToast.getTextOfLatestToast());
            String printed = new String(Files.readAllBytes(paper.toPath()), "UTF-8");
            // With this paper_size value the output starts with the 58 mm header, puts the QR code
            // on the left and keeps each item's name, amount and quantity on one line.
            assertTrue(printed, printed.startsWith("--- 58.0mm ---\n"));
            assertTrue(printed, printed.contains("RECEIPT: " + receiptNo + "\n[L]<qrcode size='10'>" + receiptNo + "</qrcode>"));
            assertTrue(printed, printed.contains("[L]<b>Sugar</b>. 300 - QTY : 2"));
            assertTrue(printed, printed.contains("PAYMENT METHOD :CASH\nTOTAL PRICE :300\n"));

            // An empty paper_size selects the 48 mm layout checked below: the QR code is centred,
            // the quantity moves to its own line and amounts are right aligned.
            TestSupport.prefs().edit().putString("paper_size", "").commit();
            r.findViewById(R.id.button_print).performClick();
            printed = new String(Files.readAllBytes(paper.toPath()), "UTF-8");
            // The checks are made only on the text from the 48 mm header onwards, so text from the
            // first print cannot satisfy them.
            String narrow = printed.substring(printed.indexOf("--- 48.0mm ---\n"));
            assertTrue(narrow, narrow.contains("[C]<qrcode size='10'>" + receiptNo + "</qrcode>"));
            assertTrue(narrow, narrow.contains("[L]<b>Sugar</b>[R]. 300\n[L]  + Quantity : 2"));
            assertTrue(narrow, narrow.contains("[R]TOTAL PRICE :[R]300\n"));
        } finally {
            // When the property was not set before the test, it is pointed at a default file
            // instead of being cleared, so later printing still has somewhere to write.
            System.setProperty("printer.output", before == null ? "target/printer-output.txt" : before);
        }
    }

    @Test
    public void findASaleByReceiptNumberAndByTheReceiptsQrCode() throws Exception {
        SalesTest.Shop s = SalesTest.shop();
        String sugar = SalesTest.item(s, "Sugar", "100", "150", "10", false);
        String first = SalesTest.postSale(s, "0", "null", false, sugar, 1, 150);
        // Two sales with different receipt numbers, so a search has to pick out the right one.
        String second = SalesTest.postSale(s, "0", "null", false, sugar, 2, 150);
        String firstNo = TestSupport.post("sale-details", "id", first).getString("receipt_no");
        String secondNo = TestSupport.post("sale-details", "id", second).getString("receipt_no");

        SearchSaleActivity search = Robolectric.buildActivity(SearchSaleActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.recycler_view);
        View progress = search.findViewById(R.id.card_view_progress);
        // Waiting for the progress card to hide makes sure the empty search has finished loading
        // before its row count is read.
        TestSupport.waitUntil(() -> found.getAdapter() != null && progress.getVisibility() == View.GONE);
        assertEquals(0, found.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.edit_text_search)).setText(firstNo);
        // The search runs when the search layout is tapped; the number typed into the field is the
        // query.
        search.findViewById(R.id.linear_layout_search).performClick();
        TestSupport.waitUntil(() -> found.getAdapter().getItemCount() == 1 && progress.getVisibility() == View.GONE);
        TestSupport.tapRow(found, 0);
        Intent receipt = shadowOf(search).getNextStartedActivity();
        assertEquals(SaleReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertEquals(first, receipt.getStringExtra("sale_id"));
        // A second started intent would mean the tap was handled twice.
        assertNull("one tap opens one receipt", shadowOf(search).getNextStartedActivity());

        search.findViewById(R.id.linear_layout_scan).performClick();
        // The scan click only shows the scanner panel; idling the main looper runs any work it
        // posted before the visibility is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_layout_scanner).getVisibility());
        // Points the scanner at a QR image of the second receipt number; the click below makes it
        // decode the image, and the decoded text appears as a toast.
        SalesTest.cameraSees(secondNo);
        search.findViewById(R.id.scanner_view).performClick();
        TestSupport.waitUntil(() -> secondNo.equals(ShadowToast.getTextOfLatestToast())
                && progress.getVisibility() == View.GONE);
        assertEquals(1, found.getAdapter().getItemCount());
        TestSupport.tapRow(found, 0);
        receipt = shadowOf(search).getNextStartedActivity();
        assertEquals(second, receipt.getStringExtra("sale_id"));
        assertNull("one tap opens one receipt", shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void seeTheSaleSummaryAndTheFilteredSaleReport() throws Exception {
        SalesTest.Shop s = SalesTest.shop();
        String sugar = SalesTest.item(s, "Sugar", "100", "150", "10", false);
        String customer = SalesTest.customer(s, "Grace");
        // Cash: 2 × 150 = 300, cost 2 × 100.
        SalesTest.postSale(s, "0", "null", false, sugar, 2, 150);
        // Credit ("1") for the customer: 1 × 150, recorded with nothing received.
        String credit = SalesTest.postSale(s, "1", customer, false, sugar, 1, 150);
        // Pending cash sale of 1 × 150, saved but not completed.
        String pending = SalesTest.postSale(s, "0", "null", true, sugar, 1, 150);

        ActivityController<SaleHistoryActivity> screen = Robolectric.buildActivity(SaleHistoryActivity.class).setup();
        SaleHistoryActivity history = screen.get();
        RecyclerView latest = history.findViewById(R.id.recycler_view);
        // All three sales are listed, but today's sales are only 300 + 150 = 450 because the
        // pending one is left out.
        TestSupport.waitUntil(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() == 3
                && "450".equals(SalesTest.text(history, R.id.text_view_sales_today)));
        // the pending sale is not yet a sale; profit is selling less purchase price
        assertEquals("450", SalesTest.text(history, R.id.text_view_sales_month));
        // Profit is (150 − 100) × 3 units sold = 150; credit today is the single credit sale of
        // 150.
        assertEquals("150", SalesTest.text(history, R.id.text_view_profits_today));
        assertEquals("150", SalesTest.text(history, R.id.text_view_credit_today));
        // back on the summary (it reloads), one tap on the newest sale opens its receipt once
        RecyclerView.Adapter<?> first = latest.getAdapter();
        screen.pause().resume();
        // Waiting for a different adapter instance makes sure the tap lands on the reloaded list
        // and not on the one that was replaced.
        TestSupport.waitUntil(() -> latest.getAdapter() != first);
        TestSupport.tapRow(latest, 0);
        // The newest sale is row 0, and the pending sale was posted last.
        assertEquals(pending, shadowOf(history).getNextStartedActivity().getStringExtra("sale_id"));
        assertNull("one tap opens one receipt", shadowOf(history).getNextStartedActivity());

        history.findViewById(R.id.linear_layout_reports).performClick();
        // The report filters are shown after the click; the payment spinner existing means they
        // are ready to use.
        TestSupport.waitUntil(() -> history.findViewById(R.id.spinner_payment_method) != null);
        // Date position 1 and payment position 2 become the extras "today" and "credit", as the
        // report intent shows below.
        SalesTest.choose(history.findViewById(R.id.spinner_date), 1);
        SalesTest.choose(history.findViewById(R.id.spinner_payment_method), 2);
        history.findViewById(R.id.button_submit).performClick();
        SaleHistoryReportActivity report = SalesTest.open(history, SaleHistoryReportActivity.class);
        assertEquals("today", report.getIntent().getStringExtra("date"));
        assertEquals("credit", report.getIntent().getStringExtra("payment_method"));
        RecyclerView rows = report.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Forces a layout so the row views exist for getChildAt.
        TestSupport.layout(rows);
        // The report formats amounts with two decimals, unlike the summary, which shows "150".
        assertEquals("150.00", ((TextView) rows.getChildAt(0).findViewById(R.id.text_view_amount)).getText().toString());
        TestSupport.tapRow(rows, 0);
        assertEquals(credit, shadowOf(report).getNextStartedActivity().getStringExtra("sale_id"));
    }
}
