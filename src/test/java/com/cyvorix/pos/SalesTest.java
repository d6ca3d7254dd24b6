/*
 * Drives the sale screens under Robolectric against the backend and holds the helpers that
 * SaleRecordsTest also uses. shop registers a fresh owner and business and stores their ids in
 * preferences, which the screens read. item, customer and postSale create data directly at the
 * backend. The UI helpers link screens together: Robolectric only records the intents an activity
 * starts, so open takes the next recorded intent and builds the activity from it, and returnResult
 * passes a finished screen's result back by hand. Tests then check totals, toasts and stock, which
 * is polled through item-details.
 */
package com.cyvorix.pos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.sales.CartActivity;
import com.cyvorix.pos.activities.sales.CustomerSaleActivity;
import com.cyvorix.pos.activities.sales.PendingCartActivity;
import com.cyvorix.pos.activities.sales.PendingSaleActivity;
import com.cyvorix.pos.activities.sales.PendingSaleReceiptActivity;
import com.cyvorix.pos.activities.sales.SaleActivity;
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;
import com.cyvorix.pos.activities.sales.SearchSaleActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Selling through the sale screens: cash, serialized items, credit, installment, pending, cancel and delete. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

    /** An owner with a business, logged in through the preferences. */
    static final class Shop {
        /**
         * user and business are filled by shop(); the password is kept so a test can enter the
         * owner's password in the delete dialog.
         */
        String user, business, password = "secret1";
    }

    @Before
    public void setUp() throws Exception {
        // Clearing preferences removes ids and settings a previous test left behind; the
        // permissions are granted so the scanner and printing screens run without a permission
        // request.
        TestSupport.awaitBackend();
        TestSupport.prefs().edit().clear().commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH);
    }

    static Shop shop() throws Exception {
        Shop s = new Shop();
        // The nanoTime in the email makes each registration unique, so tests and repeated runs
        // never reuse an account.
        JSONObject u = TestSupport.post("register-user", "first_name", "Amina", "last_name", "Otieno",
                "email", "sales" + System.nanoTime() + "@example.com", "phone_number", "254712345678",
                "password", s.password);
        s.user = u.getString("user_id");
        s.business = TestSupport.post("business-create", "user_id", s.user, "name", "Corner Shop",
                "address", "Main street", "tax_obligation", "0", "business_type", "0").getString("business_id");
        // Screens built after this read these ids from preferences; is_employee false makes the
        // logged-in user the owner.
        TestSupport.prefs().edit().putString("user_id", s.user).putString("business_id", s.business)
                .putBoolean("is_employee", false).commit();
        return s;
    }

    /** Creates a stock-tracked item; answers its id. */
    static String item(Shop s, String name, String purchase, String selling, String stock, boolean serialized)
            throws Exception {
        // Creation only answers a success flag, so the new item's id is found afterwards by
        // searching the business's item list by name.
        assertEquals(1, TestSupport.post("item-create", "business_id", s.business, "name", name, "item_type", "0",
                "purchase_price", purchase, "selling_price", selling, "track_inventory", "1", "quantity", stock,
                "low_stock_count", "0", "serialized_inventory", serialized ? "1" : "0", "enable_tax", "0",
                "enabled", "1").getInt("success"));
        JSONArray items = TestSupport.postArray("item-list", "business_id", s.business);
        // The first item with a matching name is returned, so item names must be distinct within
        // one shop.
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").equals(name)) {
                return items.getJSONObject(i).getString("id");
            }
        }
        throw new AssertionError("item not created");
    }

    static String customer(Shop s, String first) throws Exception {
        // The phone number gets the last 8 digits of nanoTime, so each customer has a different
        // one; email and notes are sent as the text "null".
        return TestSupport.post("customer-create", "business_id", s.business, "first_name", first, "last_name", "Wanjiru",
                "phone_number", "2547" + System.nanoTime() % 100000000L, "email", "null", "notes", "null")
                .getString("customer_id");
    }

    /** A sale made straight at the backend: one line; answers the sale id. */
    static String postSale(Shop s, String method, String customerId, boolean pending, String itemId, int qty,
                           double price) throws Exception {
        // The amount comes from double arithmetic, e.g. qty 2 and price 150 give "300.0".
        String amount = String.valueOf(qty * price);
        // Only cash ("0") records the whole amount as received and marks the sale paid (status 1);
        // every other method is sent with 0 received and status 0. Balance, VAT and installment
        // are always 0.
        String saleId = TestSupport.post("sale-create", "user_id", s.user, "business_id", s.business,
                "payment_method", method, "amount", amount, "amount_received", method.equals("0") ? amount : "0",
                "balance", "0", "vat_tax", "0", "customer_id", customerId, "payment_status", method.equals("0") ? "1" : "0",
                "payment_reference", "null", "pending_status", pending ? "1" : "0", "installment_amount", "0")
                .getString("sale_id");
        // The single sale line is a separate request. Tests show it takes stock out even for a
        // pending sale: posting 2 units leaves 10 − 2 = 8.
        assertEquals(1, TestSupport.post("sale-item-create", "user_id", s.user, "business_id", s.business,
                "sale_id", saleId, "item_id", itemId, "price", String.valueOf(price), "quantity", String.valueOf(qty),
                "total_amount", amount).getInt("success"));
        return saleId;
    }

    static int stock(String itemId) {
        try {
            // Any failed request or parse gives -1, so waitUntil loops keep polling instead of
            // failing on an error.
            return Integer.parseInt(TestSupport.post("item-details", "id", itemId).getString("quantity"));
        } catch (Exception e) {
            return -1;
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** The activity the given one started, opened. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call takes one recorded intent, so two opens in a row read two different starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its first loads are
        // already running.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Picks a spinner entry as a user does (the selection listener runs on layout). */
    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Laying out the spinner is what sends the selection to its listener; idling the looper
        // then runs anything the listener posted.
        TestSupport.layout(spinner);
        ShadowLooper.idleMainLooper();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity callee) {
        // The callee has only set its result once it is finishing. receiveResult sends that result
        // to the caller's onActivityResult, using the callee's own intent as the request.
        assertTrue(callee.isFinishing());
        Intent request = callee.getIntent();
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static Dialog dialogWith(int id) throws InterruptedException {
        // The dialog must be showing and contain the given view, so an earlier dialog that is
        // still the latest is not returned by mistake.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps an item of the sale grid; for a plain item types the quantity (and a price) into the cart dialog. */
    static void tapItem(Activity a, String name, String quantity, String price) throws Exception {
        RecyclerView grid = a.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Only rows that are laid out are searched, so an item outside the laid-out rows would end
        // in fail().
        TestSupport.layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_name)).getText().toString())) {
                row.findViewById(R.id.linear_layout).performClick();
                // A null quantity leaves whatever the tap opened, such as the serial scanner or a
                // dialog the test fills itself, to the caller.
                if (quantity != null) {
                    Dialog d = dialogWith(R.id.edit_text_quantity);
                    type(d, R.id.edit_text_quantity, quantity);
                    if (price != null) {
                        type(d, R.id.edit_text_selling_price, price);
                    }
                    d.findViewById(R.id.button_continue).performClick();
                }
                return;
            }
        }
        fail("no item " + name + " in the grid");
    }

    /** A new sale with the given items and quantities, checked out: answers the cart screen. */
    static CartActivity cart(String... nameQuantity) throws Exception {
        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
        // The arguments are name and quantity pairs; an odd count would read past the end of the
        // array.
        for (int i = 0; i < nameQuantity.length; i += 2) {
            tapItem(sale, nameQuantity[i], nameQuantity[i + 1], null);
        }
        sale.findViewById(R.id.linear_layout_checkout).performClick();
        return open(sale, CartActivity.class);
    }

    /** Picks the sale's customer from the list (or creates one when first is given). */
    static void chooseCustomer(Activity cart, String first) throws Exception {
        cart.findViewById(R.id.linear_layout_customer).performClick();
        CustomerSaleActivity c = open(cart, CustomerSaleActivity.class);
        RecyclerView list = c.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        // With null the first customer listed is picked; otherwise a new customer is created in
        // the add dialog, which closes the screen once saved.
        if (first == null) {
            TestSupport.tapRow(list, 0);
        } else {
            c.findViewById(R.id.linear_layout_add).performClick();
            Dialog d = dialogWith(R.id.edit_text_first_name);
            type(d, R.id.edit_text_first_name, first);
            type(d, R.id.edit_text_last_name, "Kamau");
            type(d, R.id.edit_text_phone_number, "2547" + System.nanoTime() % 100000000L);
            d.findViewById(R.id.button_continue).performClick();
            TestSupport.waitUntil(c::isFinishing);
        }
        // Passes the chosen customer back to the cart as an activity result.
        returnResult(cart, c);
    }

    /** Waits for the sale to be sent, then opens its receipt. */
    static <T extends Activity> T receipt(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent in place so that open can take it next.
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(from, type);
    }

    /** A PNG holding a QR code of the text, as the code-scanner stand-in's camera image. */
    static void cameraSees(String text) throws Exception {
        // Encodes a 240×240 QR matrix and copies each module into the bitmap as a black or white
        // pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = File.createTempFile("camera", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner reads the image named by codescanner.image; each call replaces the previous
        // image.
        System.setProperty("codescanner.image", f.getPath());
    }

    @Test
    public void sellTwoItemsForCashShowsTheChangeAndTheReceipt() throws Exception {
        Shop s = shop();
        String sugar = item(s, "Sugar", "100", "150", "10", false);
        String rice = item(s, "Rice", "60", "90", "5", false);

        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
        tapItem(sale, "Sugar", "2", null);
        tapItem(sale, "Rice", "1", null);
        // "(2)" is the number of cart lines, not units: Sugar and Rice.
        assertEquals("(2)", text(sale, R.id.text_view_quantity));
        // 2 × 150 + 1 × 90 = 390.
        assertEquals("SUBTOTAL 390.0", text(sale, R.id.text_view_subtotal));
        sale.findViewById(R.id.linear_layout_checkout).performClick();
        CartActivity cart = open(sale, CartActivity.class);
        assertEquals("390.00", text(cart, R.id.text_view_total_amount));

        cart.findViewById(R.id.card_view_cash).performClick();
        Dialog pay = dialogWith(R.id.edit_text_amount_received);
        type(pay, R.id.edit_text_amount_received, "300");
        pay.findViewById(R.id.button_continue).performClick();
        // 300 is below 390, so the sale is refused and the payment dialog stays open for a new
        // amount.
        assertEquals("Amount tendered lower than sale amount", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.edit_text_amount_received, "400");
        pay.findViewById(R.id.button_continue).performClick();

        PendingSaleReceiptActivity r = receipt(cart, PendingSaleReceiptActivity.class);
        assertEquals("Sale has been processed", ShadowToast.getTextOfLatestToast());
        // Stock settles after the receipt opens, so it is polled: Sugar 10 − 2 = 8 and Rice 5 − 1
        // = 4.
        TestSupport.waitUntil(() -> stock(sugar) == 8 && stock(rice) == 4);
        r.findViewById(R.id.text_view_refresh).performClick();
        RecyclerView lines = r.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2
                && text(r, R.id.text_view_change).equals("10"));
        assertEquals("CASH", text(r, R.id.text_view_payment_method));
        assertEquals("390", text(r, R.id.text_view_total_amount));
        assertEquals("400", text(r, R.id.text_view_tendered_amount));
    }

    @Test
    public void sellASerializedItemByScanningItsSerial() throws Exception {
        Shop s = shop();
        // The item starts with 0 stock; adding one serial with update type 1 below makes one unit
        // sellable.
        String phone = item(s, "Phone", "800", "1000", "0", true);
        String serial = "SN" + System.nanoTime();
        assertEquals(1, TestSupport.post("item-stock-update-serial", "item_id", phone, "business_id", s.business,
                "user_id", s.user, "type", "1", "quantity", "1", "serial_no", serial).getInt("success"));

        SaleActivity sale = Robolectric.buildActivity(SaleActivity.class).setup().get();
        // A serialized item asks for no quantity; selling it goes through the serial scanner.
        tapItem(sale, "Phone", null, null);
        // a serial that is not in stock is refused
        cameraSees("SN-UNKNOWN");
        sale.findViewById(R.id.scanner_view_serial).performClick();
        TestSupport.waitUntil(() -> "Item not available in stock".equals(ShadowToast.getTextOfLatestToast()));

        cameraSees(serial);
        sale.findViewById(R.id.scanner_view_serial).performClick();
        // The price dialog opens only after an in-stock serial is accepted; 950 replaces the
        // selling price of 1000.
        Dialog price = dialogWith(R.id.edit_text_selling_price);
        type(price, R.id.edit_text_selling_price, "950");
        price.findViewById(R.id.button_continue).performClick();
        assertEquals("(1)", text(sale, R.id.text_view_quantity));
        sale.findViewById(R.id.linear_layout_checkout).performClick();
        CartActivity cart = open(sale, CartActivity.class);
        cart.findViewById(R.id.card_view_cash).performClick();
        // Continues with the amount already in the dialog.
        dialogWith(R.id.edit_text_amount_received).findViewById(R.id.button_continue).performClick();

        PendingSaleReceiptActivity r = receipt(cart, PendingSaleReceiptActivity.class);
        TestSupport.waitUntil(() -> stock(phone) == 0);
        r.findViewById(R.id.text_view_refresh).performClick();
        RecyclerView lines = r.findViewById(R.id.recycler_view);
        // the lines and the sale's details answer separately
        TestSupport.waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 1
                && text(r, R.id.text_view_total_amount).equals("950"));
        TestSupport.layout(lines);
        assertEquals("Phone - " + serial, ((TextView) lines.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
        // After the sale, the sold serial is reported as unavailable (success 0).
        assertEquals(0, TestSupport.post("serial-item-stock-availability", "item_id", phone, "business_id", s.business,
                "user_id", s.user, "serial_no", serial).getInt("success"));
    }

    @Test
    public void sellOnCreditToAPickedCustomerUntilTheLimitRefuses() throws Exception {
        Shop s = shop();
        item(s, "Sugar", "100", "150", "10", false);
        customer(s, "Grace");
        // A limit of 300 fits exactly one credit sale of 2 × 150.
        TestSupport.post("business-update-credit-limit", "business_id", s.business, "enable_credit_limit", "1",
                "credit_limit", "300");

        CartActivity cart = cart("Sugar", "2");
        chooseCustomer(cart, null);
        assertEquals("Grace Wanjiru", text(cart, R.id.customer_name));
        cart.findViewById(R.id.card_view_credit).performClick();
        Dialog credit = dialogWith(R.id.text_view_available_limit);
        // The available limit loads after the dialog opens; before any credit it is the whole 300.
        TestSupport.waitUntil(() -> "300".equals(((TextView) credit.findViewById(R.id.text_view_available_limit)).getText().toString()));
        assertEquals(View.VISIBLE, credit.findViewById(R.id.button_continue).getVisibility());
        credit.findViewById(R.id.button_continue).performClick();
        PendingSaleReceiptActivity r = receipt(cart, PendingSaleReceiptActivity.class);
        TestSupport.waitUntil(() -> text(r, R.id.text_view_payment_method).equals("CREDIT"));
        assertEquals("GRACE WANJIRU", text(r, R.id.text_view_customer_name));

        // the customer now owes 300 of a 300 limit: the next credit sale is refused
        CartActivity next = cart("Sugar", "1");
        chooseCustomer(next, null);
        next.findViewById(R.id.card_view_credit).performClick();
        Dialog refused = dialogWith(R.id.text_view_available_limit);
        TestSupport.waitUntil(() -> "No limit available to complete transaction".equals(ShadowToast.getTextOfLatestToast()));
        // The customer's balance is 300 of the 300 limit, so 0 is available and the continue
        // button is hidden.
        assertEquals("300", ((TextView) refused.findViewById(R.id.text_view_total_balance)).getText().toString());
        assertEquals("0", ((TextView) refused.findViewById(R.id.text_view_available_limit)).getText().toString());
        assertEquals(View.GONE, refused.findViewById(R.id.button_continue).getVisibility());
    }

    @Test
    public void sellByInstallmentToACustomerCreatedOnTheSpot() throws Exception {
        Shop s = shop();
        item(s, "Sugar", "100", "150", "10", false);

        CartActivity cart = cart("Sugar", "2");
        cart.findViewById(R.id.card_view_installment).performClick();
        // Installment needs a customer, so the first tap is refused with a toast.
        assertEquals("Select customer to continue", ShadowToast.getTextOfLatestToast());
        chooseCustomer(cart, "Peter");
        assertEquals("Peter Kamau", text(cart, R.id.customer_name));
        cart.findViewById(R.id.card_view_installment).performClick();
        Dialog pay = dialogWith(R.id.edit_text_amount);
        type(pay, R.id.edit_text_amount, "100");
        pay.findViewById(R.id.button_continue).performClick();

        PendingSaleReceiptActivity r = receipt(cart, PendingSaleReceiptActivity.class);
        TestSupport.waitUntil(() -> text(r, R.id.text_view_payment_method).equals("INSTALLMENT"));
        assertEquals("100", text(r, R.id.text_view_paid_amount));
        // The change field shows the remaining balance: 300 − 100 paid = 200.
        assertEquals("200", text(r, R.id.text_view_change));
        assertTrue(r.findViewById(R.id.text_view_change).isShown());
        assertEquals("PETER KAMAU", text(r, R.id.text_view_customer_name));
    }

    @Test
    public void afterEditingACartLineOneTapOpensOneEditDialog() throws Exception {
        Shop s = shop();
        item(s, "Sugar", "100", "150", "10", false);
        // the add dialog's quantity takes whole numbers, as the edit dialog parses it
        tapItem(Robolectric.buildActivity(SaleActivity.class).setup().get(), "Sugar", null, null);
        EditText quantity = dialogWith(R.id.edit_text_quantity).findViewById(R.id.edit_text_quantity);
        // Typing key by key runs the field's input filter; the period is rejected, so 1, ., 5
        // leaves "15".
        quantity.setText("");
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_5}) {
            quantity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("15", quantity.getText().toString());
        CartActivity cart = cart("Sugar", "2");
        RecyclerView lines = cart.findViewById(R.id.recycler_view);
        TestSupport.tapRow(lines, 0);
        Dialog edit = dialogWith(R.id.edit_text_quantity);
        type(edit, R.id.edit_text_quantity, "3");
        edit.findViewById(R.id.button_continue).performClick();
        // Editing the line to 3 units gives 3 × 150 = 450.00.
        assertEquals("450.00", text(cart, R.id.text_view_total_amount));
        // the list was reloaded: a tap on the line still opens one dialog
        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.tapRow(lines, 0);
        // The shown-dialog count grows by exactly one, so one tap opens exactly one dialog.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void savePendingThenFindItAddToItAndComplete() throws Exception {
        Shop s = shop();
        String sugar = item(s, "Sugar", "100", "150", "10", false);
        String rice = item(s, "Rice", "60", "90", "5", false);

        CartActivity cart = cart("Sugar", "1");
        cart.findViewById(R.id.card_view_pending).performClick();
        PendingSaleReceiptActivity pendingReceipt = receipt(cart, PendingSaleReceiptActivity.class);
        TestSupport.waitUntil(() -> text(pendingReceipt, R.id.text_view_payment_method).equals("PENDING"));

        SearchSaleActivity search = Robolectric.buildActivity(SearchSaleActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.recycler_view);
        // The pending sale saved above is the only sale the search lists.
        TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        TestSupport.tapRow(found, 0);
        PendingCartActivity pending = open(search, PendingCartActivity.class);
        // Tapping a pending sale opens only the pending cart, not a receipt as well.
        assertNull(shadowOf(search).getNextStartedActivity());
        TestSupport.waitUntil(() -> text(pending, R.id.text_view_total_amount).equals("150.00"));

        pending.findViewById(R.id.linear_layout_add_items).performClick();
        PendingSaleActivity more = open(pending, PendingSaleActivity.class);
        // Two more Sugar at 140 and one Rice at 90: 150 + 280 + 90 = 520.
        tapItem(more, "Sugar", "2", "140");
        tapItem(more, "Rice", "1", null);
        more.findViewById(R.id.linear_layout_checkout).performClick();
        returnResult(pending, more);
        assertEquals("520.00", text(pending, R.id.text_view_total_amount));
        // an edit dialog closed with back leaves the lines editable
        RecyclerView cartLines = pending.findViewById(R.id.recycler_view);
        TestSupport.tapRow(cartLines, 0);
        // cancel closes the dialog as the back key does, without saving.
        dialogWith(R.id.edit_text_quantity).cancel();
        ShadowLooper.idleMainLooper();
        int shown = ShadowDialog.getShownDialogs().size();
        TestSupport.tapRow(cartLines, 0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        dialogWith(R.id.edit_text_quantity).cancel();

        pending.findViewById(R.id.card_view_cash).performClick();
        Dialog pay = dialogWith(R.id.edit_text_amount_received);
        type(pay, R.id.edit_text_amount_received, "600");
        pay.findViewById(R.id.button_continue).performClick();
        PendingSaleReceiptActivity r = receipt(pending, PendingSaleReceiptActivity.class);
        // Completing a pending sale updates the existing sale instead of creating a new one.
        assertEquals("Sale has been updated", ShadowToast.getTextOfLatestToast());
        // Sugar 10 − 1 − 2 = 7 and Rice 5 − 1 = 4.
        TestSupport.waitUntil(() -> stock(sugar) == 7 && stock(rice) == 4);
        r.findViewById(R.id.text_view_refresh).performClick();
        RecyclerView lines = r.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2
                && text(r, R.id.text_view_payment_method).equals("CASH"));
        assertEquals("520", text(r, R.id.text_view_total_amount));
        // 600 − 520 = 80.
        assertEquals("80", text(r, R.id.text_view_change));
        // the earlier line of 1 at 150 and the added 2 at 140 make one line of 3 for 430
        TestSupport.layout(lines);
        assertEquals("3x", ((TextView) lines.getChildAt(0).findViewById(R.id.text_view_quantity)).getText().toString());
        assertEquals("430.00", ((TextView) lines.getChildAt(0).findViewById(R.id.text_view_amount)).getText().toString());
        // Once completed, the sale no longer appears in the pending history.
        assertEquals(0, TestSupport.postArray("pending-sale-history", "business_id", s.business).length());
    }

    @Test
    public void addAScannedSerialToAPendingSaleFromAnotherDeviceAndCompleteOnCredit() throws Exception {
        Shop s = shop();
        String sugar = item(s, "Sugar", "100", "150", "10", false);
        String phone = item(s, "Phone", "800", "1000", "0", true);
        String serial = "SN" + System.nanoTime();
        TestSupport.post("item-stock-update-serial", "item_id", phone, "business_id", s.business,
                "user_id", s.user, "type", "1", "quantity", "1", "serial_no", serial);
        customer(s, "Grace");
        // The pending sale is posted at the backend, not through a cart on this device.
        postSale(s, "0", "null", true, sugar, 1, 150);

        // this device has never held a cart
        SearchSaleActivity search = Robolectric.buildActivity(SearchSaleActivity.class).setup().get();
        RecyclerView found = search.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        TestSupport.tapRow(found, 0);
        PendingCartActivity pending = open(search, PendingCartActivity.class);
        // Loaded from the backend, the total shows "150", without the decimals the cart adds.
        TestSupport.waitUntil(() -> text(pending, R.id.text_view_total_amount).equals("150"));
        pending.findViewById(R.id.linear_layout_add_items).performClick();
        PendingSaleActivity more = open(pending, PendingSaleActivity.class);
        tapItem(more, "Phone", null, null);
        cameraSees(serial);
        more.findViewById(R.id.scanner_view_serial).performClick();
        Dialog price = dialogWith(R.id.edit_text_selling_price);
        type(price, R.id.edit_text_selling_price, "950");
        price.findViewById(R.id.button_continue).performClick();
        more.findViewById(R.id.linear_layout_checkout).performClick();
        returnResult(pending, more);
        // 150 + 950 for the serial = 1100.
        assertEquals("1100.00", text(pending, R.id.text_view_total_amount));

        pending.findViewById(R.id.card_view_credit).performClick();
        assertEquals("Select customer to continue", ShadowToast.getTextOfLatestToast());
        chooseCustomer(pending, null);
        pending.findViewById(R.id.card_view_credit).performClick();
        PendingSaleReceiptActivity r = receipt(pending, PendingSaleReceiptActivity.class);
        TestSupport.waitUntil(() -> text(r, R.id.text_view_payment_method).equals("CREDIT"));
        assertEquals("1100", text(r, R.id.text_view_total_amount));
        assertEquals("GRACE WANJIRU", text(r, R.id.text_view_customer_name));
        TestSupport.waitUntil(() -> stock(phone) == 0);
        r.findViewById(R.id.text_view_refresh).performClick();
        RecyclerView lines = r.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2);
        TestSupport.layout(lines);
        assertEquals("Phone - " + serial, ((TextView) lines.getChildAt(1).findViewById(R.id.text_view_name)).getText().toString());
        // Sugar is already 9 because posting the pending sale took the unit out of stock;
        // completing it takes nothing more.
        assertEquals(9, stock(sugar));
    }

    @Test
    public void cancelAPendingSaleWithAManagersPassword() throws Exception {
        Shop s = shop();
        String sugar = item(s, "Sugar", "100", "150", "10", false);
        String email = "manager" + System.nanoTime() + "@example.com";
        TestSupport.post("employee-create", "business_id", s.business, "first_name", "Mary", "last_name", "Manager",
                "phone_number", "254700000001", "email", email, "employee_role", "manager");
        // The new manager's password is only sent by mail, so it is taken from the last mail with
        // a regex.
        Matcher m = Pattern.compile("Password: (\\S+)").matcher(TestSupport.lastMail(email));
        assertTrue(m.find());
        String saleId = postSale(s, "0", "null", true, sugar, 2, 150);
        // The pending sale of 2 already reduced stock from 10 to 8.
        assertEquals(8, stock(sugar));

        PendingCartActivity pending = Robolectric.buildActivity(PendingCartActivity.class,
                new Intent().putExtra("sale_id", saleId)).setup().get();
        pending.findViewById(R.id.button_process_cancel).performClick();
        Dialog d = dialogWith(R.id.spinner_user);
        Spinner managers = d.findViewById(R.id.spinner_user);
        // Two entries are expected; position 1 is selected for the password check.
        TestSupport.waitUntil(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 2);
        choose(managers, 1);
        type(d, R.id.edit_text_password, "wrong");
        d.findViewById(R.id.button_continue).performClick();
        TestSupport.waitUntil(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password cancels nothing, so stock stays at 8.
        assertEquals(8, stock(sugar));

        type(d, R.id.edit_text_password, m.group(1));
        d.findViewById(R.id.button_continue).performClick();
        TestSupport.waitUntil(() -> "Sale Cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(pending).getNextStartedActivity().getComponent().getClassName());
        // Cancelling puts both units back (10), and the sale itself is gone: sale-details now
        // answers success 0.
        assertEquals(10, stock(sugar));
        assertEquals(0, TestSupport.post("sale-details", "id", saleId).getInt("success"));
    }

    @Test
    public void deleteASaleWithTheOwnersPassword() throws Exception {
        Shop s = shop();
        String sugar = item(s, "Sugar", "100", "150", "10", false);
        String saleId = postSale(s, "0", "null", false, sugar, 3, 150);
        // Selling 3 leaves 10 − 3 = 7.
        assertEquals(7, stock(sugar));

        SaleReceiptActivity r = Robolectric.buildActivity(SaleReceiptActivity.class,
                new Intent().putExtra("sale_id", saleId)).setup().get();
        View delete = r.findViewById(R.id.button_process_cancel);
        // The delete button only appears once the sale has loaded.
        TestSupport.waitUntil(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        Dialog d = dialogWith(R.id.edit_text_password);
        type(d, R.id.edit_text_password, "wrong");
        d.findViewById(R.id.button_continue).performClick();
        TestSupport.waitUntil(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the receipt stays open, so the password can be typed again.
        assertFalse(r.isFinishing());

        type(d, R.id.edit_text_password, s.password);
        d.findViewById(R.id.button_continue).performClick();
        TestSupport.waitUntil(() -> "Sale Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // Deleting puts all 3 units back in stock, and the sale is no longer found.
        assertEquals(10, stock(sugar));
        assertEquals(0, TestSupport.post("sale-details", "id", saleId).getInt("success"));
    }
}
