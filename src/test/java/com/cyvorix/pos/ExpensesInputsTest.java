/*
 * Drives the expense, input and notification screens under Robolectric and checks both the screens
 * and what the server behind TestSupport stores. owner() creates a fresh user and business before
 * every test and writes their ids to prefs, so lists start empty and screens act for that user.
 * Tests seed rows with direct posts, then fill forms, pick spinner entries with select(), submit,
 * and read the result back with further posts. Spinner positions and stored codes differ by one:
 * position 3 is stored as "2" and position 1 as "0". Asynchronous replies are awaited with
 * TestSupport.waitUntil, and local checks are asserted right after the click.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.expenses.ExpenseCreateActivity;
import com.cyvorix.pos.activities.expenses.ExpenseEditActivity;
import com.cyvorix.pos.activities.expenses.ExpensesActivity;
import com.cyvorix.pos.activities.inputs.InputsActivity;
import com.cyvorix.pos.activities.inputs.InputsCreateActivity;
import com.cyvorix.pos.activities.inputs.InputsEditActivity;
import com.cyvorix.pos.activities.notification.NotificationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, inputs and notifications through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesInputsTest {
    /**
     * Both ids come from the setup posts and are sent with every seeding post.
     */
    private String userId, businessId;

    @Before
    public void owner() throws Exception {
        TestSupport.awaitBackend();
        // A fresh email each time, so registration never meets an earlier test's account.
        String email = "exp" + System.nanoTime() + "@example.com";
        userId = TestSupport.post("register-user", "first_name", "Ella", "last_name", "Owner", "email", email,
                "phone_number", "0700000001", "password", "secret1").getString("user_id");
        businessId = TestSupport.post("business-create", "user_id", userId, "name", "Ella Shop",
                "business_type", "0").getString("business_id");
        // commit() stores the session synchronously, before any activity built in the test reads
        // it.
        TestSupport.prefs().edit().putString("user_id", userId).putString("business_id", businessId)
                .putBoolean("logged_in", true).putBoolean("is_employee", false).commit();
    }

    // ---- expenses ----

    @Test
    public void createExpense() throws Exception {
        // The due-date switch is hidden at first and appears only after the expense type is set to
        // Invoice.
        ExpenseCreateActivity a = Robolectric.buildActivity(ExpenseCreateActivity.class).setup().get();
        // only an invoice may carry a due date
        assertFalse(a.findViewById(R.id.switch_enable_due_date).isShown());
        // Position 3 is stored as expense_type "2", one less than the spinner position.
        select(a, R.id.spinner_expense_type, 3); // Invoice
        assertTrue(a.findViewById(R.id.switch_enable_due_date).isShown());
        type(a, R.id.edit_text_beneficiary, "Acme Supplies");
        type(a, R.id.edit_text_amount, "250");
        select(a, R.id.spinner_payment_method, 3); // Mobile Money
        // Invoice is picked but the invoice number is still empty, so submit stops at a field
        // error.
        click(a, R.id.button_submit);
        assertEquals("Enter invoice no", ((EditText) a.findViewById(R.id.edit_text_invoice_no)).getError().toString());

        type(a, R.id.edit_text_invoice_no, "INV-7");
        click(a, R.id.button_submit);
        // The activity finishes only after the server accepts the create.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Expense has been added", ShadowToast.getTextOfLatestToast());
        JSONObject e = TestSupport.postArray("expense-list", "business_id", businessId).getJSONObject(0);
        assertEquals("Acme Supplies", e.getString("beneficiary"));
        assertEquals("250", e.getString("amount"));
        assertEquals("2", e.getString("expense_type"));
        // Payment spinner position 3 is stored as "2", following the same one-less rule.
        assertEquals("2", e.getString("payment_method"));
        assertEquals("INV-7", e.getString("invoice_no"));
        // The expense is recorded against the user id kept in prefs.
        assertEquals(userId, e.getString("user_id"));
    }

    @Test
    public void listAndSearchExpensesOpensOne() throws Exception {
        // Each expense() call returns the id at index 0 of the list, so that index must hold the
        // row just created; this test confirms it by tapping Water Co.
        expense("Landlord", "0", "null");
        String waterId = expense("Water Co", "1", "null");
        ExpensesActivity a = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());

        // setText runs the filter at once, and "water" matching "Water Co" shows that matching
        // ignores case.
        type(a, R.id.edit_text_search, "water");
        assertEquals(1, rv.getAdapter().getItemCount());
        TestSupport.layout(rv);
        // An expense of type "1" is labelled WAGE, with the beneficiary in brackets.
        assertTrue(TestSupport.screenText(a).contains("WAGE (Water Co)"));
        rv.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpenseEditActivity.class.getName(), next.getComponent().getClassName());
        // The edit screen receives the expense id as the "id" extra.
        assertEquals(waterId, next.getStringExtra("id"));
    }

    @Test
    public void editExpense() throws Exception {
        String id = expense("Landlord", "0", "null");
        // openExpense waits until the saved details fill the form, so the amount shows the
        // helper's 100.
        ExpenseEditActivity a = openExpense(id);
        assertEquals("100", text(a, R.id.edit_text_amount));
        type(a, R.id.edit_text_amount, "120");
        // Status position 2 is stored as "1", one less again.
        select(a, R.id.spinner_status, 2); // Paid
        click(a, R.id.button_submit);
        TestSupport.waitUntil(a::isFinishing);
        JSONObject e = TestSupport.post("expense-details", "id", id);
        assertEquals("120", e.getString("amount"));
        assertEquals("1", e.getString("status"));
        // Fields that were not edited, such as the beneficiary, are sent back unchanged.
        assertEquals("Landlord", e.getString("beneficiary"));
    }

    /** An Invoice expense with its invoice number cleared is not sent. */
    @Test
    public void editedInvoiceExpenseNeedsItsInvoiceNumber() throws Exception {
        String id = expense("Acme Supplies", "2", "INV-1");
        ExpenseEditActivity a = openExpense(id);
        assertEquals("INV-1", text(a, R.id.edit_text_invoice_no));
        // Clearing the number while the type is still Invoice must block the submit.
        type(a, R.id.edit_text_invoice_no, "");
        click(a, R.id.button_submit);
        assertEquals("Enter invoice no", ((EditText) a.findViewById(R.id.edit_text_invoice_no)).getError().toString());
        // nothing was sent: no progress, the screen stays, the server keeps the number
        assertEquals(View.GONE, a.findViewById(R.id.card_view_progress).getVisibility());
        // Idling for a second gives any request that was sent time to finish, so the checks below
        // would catch it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(a.isFinishing());
        assertEquals("INV-1", TestSupport.post("expense-details", "id", id).getString("invoice_no"));
    }

    @Test
    public void deleteExpenseAfterConfirm() throws Exception {
        String id = expense("Landlord", "0", "null");
        ExpenseEditActivity a = openExpense(id);
        // Delete opens a confirmation dialog, and the delete is sent only from its confirm button.
        click(a, R.id.text_view_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.postArray("expense-list", "business_id", businessId).length());
    }

    // ---- inputs ----

    @Test
    public void createInput() throws Exception {
        InputsCreateActivity a = Robolectric.buildActivity(InputsCreateActivity.class).setup().get();
        type(a, R.id.edit_text_name, "Seeds");
        type(a, R.id.edit_text_beneficiary, "Farm Store");
        type(a, R.id.edit_text_amount, "80");
        click(a, R.id.button_submit);
        // Submitting with the spinner still at position 0 gives this toast, and the screen does
        // not finish.
        assertEquals("Select Payment Method", ShadowToast.getTextOfLatestToast());

        // Position 1 (Cash) is stored as payment_method "0".
        select(a, R.id.spinner_payment_method, 1); // Cash
        click(a, R.id.button_submit);
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Input has been added", ShadowToast.getTextOfLatestToast());
        JSONObject i = TestSupport.postArray("input-list", "business_id", businessId).getJSONObject(0);
        assertEquals("Seeds", i.getString("name"));
        assertEquals("Farm Store", i.getString("beneficiary"));
        assertEquals("80", i.getString("amount"));
        assertEquals("0", i.getString("payment_method"));
        // A reference number left empty is stored as the text "null".
        assertEquals("null", i.getString("reference_no"));
    }

    @Test
    public void listAndSearchInputsOpensOne() throws Exception {
        // input() also reads back index 0, so a new input must come first in the list; tapping
        // Fertiliser checks that.
        input("Seeds", "Farm Store");
        String id = input("Fertiliser", "Agro Dealer");
        InputsActivity a = Robolectric.buildActivity(InputsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        assertEquals(2, rv.getAdapter().getItemCount());

        // "agro" matches the beneficiary "Agro Dealer", so the search covers beneficiaries as well
        // as names.
        type(a, R.id.edit_text_search, "agro");
        assertEquals(1, rv.getAdapter().getItemCount());
        TestSupport.layout(rv);
        assertTrue(TestSupport.screenText(a).contains("Fertiliser"));
        rv.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InputsEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void editInput() throws Exception {
        String id = input("Seeds", "Farm Store");
        InputsEditActivity a = openInput(id);
        assertEquals("Farm Store", text(a, R.id.edit_text_beneficiary));
        type(a, R.id.edit_text_name, "Maize seeds");
        // Position 4 (Card) is stored as "3".
        select(a, R.id.spinner_payment_method, 4); // Card
        click(a, R.id.button_submit);
        TestSupport.waitUntil(a::isFinishing);
        JSONObject i = TestSupport.post("input-details", "id", id);
        assertEquals("Maize seeds", i.getString("name"));
        assertEquals("3", i.getString("payment_method"));
        // The amount was not edited, so it keeps the 50 that input() set.
        assertEquals("50", i.getString("amount"));
    }

    @Test
    public void deleteInputAfterConfirm() throws Exception {
        String id = input("Seeds", "Farm Store");
        InputsEditActivity a = openInput(id);
        click(a, R.id.text_view_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.postArray("input-list", "business_id", businessId).length());
    }

    // ---- notifications ----

    @Test
    public void readNotificationMarksItRead() throws Exception {
        // Creates one item whose stock update makes the server write a notification.
        lowStock("Sugar");
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        TestSupport.layout(rv);
        TextView row = rv.getChildAt(0).findViewById(R.id.text_view_message);
        // An unread notification's message is shown in bold.
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());

        // The list is rebuilt with a new adapter after a read, so keeping the old adapter lets the
        // test wait for that change.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        TestSupport.tapRow(rv, 0);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(((TextView) dialog.findViewById(R.id.text_view_message)).getText().toString().startsWith("Low stock: Sugar"));
        ((Button) dialog.findViewById(R.id.button_close)).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter() != before);
        assertEquals("1", TestSupport.postArray("notification-list", "business_id", businessId)
                .getJSONObject(0).getString("is_read"));
        TestSupport.layout(rv);
        row = rv.getChildAt(0).findViewById(R.id.text_view_message);
        // After the reload the row is no longer bold; a null typeface counts as normal.
        assertEquals(Typeface.NORMAL, row.getTypeface() == null ? Typeface.NORMAL : row.getTypeface().getStyle());
    }

    /** After one notification is read and the list reloads, a tap opens a single dialog. */
    @Test
    public void aTapAfterAReloadOpensOneDialog() throws Exception {
        lowStock("Sugar");
        lowStock("Salt");
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TestSupport.waitUntil(() -> rv.getAdapter() != null);
        RecyclerView.Adapter<?> before = rv.getAdapter();
        TestSupport.tapRow(rv, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        TestSupport.waitUntil(() -> rv.getAdapter() != before);

        // Clearing the dialog record before the second tap leaves only dialogs opened by that tap
        // to count.
        ShadowDialog.reset();
        TestSupport.tapRow(rv, 1);
        // Exactly one dialog shows, so the reload did not leave extra click handlers on the row.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- helpers ----

    private String expense(String beneficiary, String type, String invoiceNo) throws Exception {
        // Amount is always 100, status and payment method always "0", and empty optional fields
        // are sent as "null".
        TestSupport.post("expense-create", "user_id", userId, "business_id", businessId, "beneficiary", beneficiary,
                "amount", "100", "reference_no", "null", "invoice_no", invoiceNo, "enable_due_date", "0",
                "due_date", "null", "expense_type", type, "payment_method", "0", "status", "0");
        // Relies on the list putting the newest expense first.
        return TestSupport.postArray("expense-list", "business_id", businessId).getJSONObject(0).getString("id");
    }

    private String input(String name, String beneficiary) throws Exception {
        // Amount is always 50, with payment method and status "0".
        TestSupport.post("input-create", "user_id", userId, "business_id", businessId, "name", name,
                "beneficiary", beneficiary, "amount", "50", "reference_no", "null", "payment_method", "0", "status", "0");
        return TestSupport.postArray("input-list", "business_id", businessId).getJSONObject(0).getString("id");
    }

    /** An item whose stock falls to its restock level, which makes the server write a notification. */
    private void lowStock(String name) throws Exception {
        // Stock tracking is on, with 5 in stock and a low-stock count of 2.
        TestSupport.post("item-create", "business_id", businessId, "user_id", userId, "name", name, "item_type", "0",
                "purchase_price", "10", "selling_price", "15", "track_inventory", "1", "quantity", "5",
                "low_stock_count", "2");
        // Index 0 is the item just created, because the list puts the newest first.
        String itemId = TestSupport.postArray("item-list", "business_id", businessId).getJSONObject(0).getString("id");
        // A stock update of type "3" with quantity 4 is what makes the server write the
        // notification.
        TestSupport.post("item-stock-update", "item_id", itemId, "business_id", businessId, "user_id", userId,
                "type", "3", "quantity", "4");
    }

    private ExpenseEditActivity openExpense(String id) throws Exception {
        // The edit screen reads the expense id from the "id" extra.
        Intent i = new Intent().putExtra("id", id);
        ExpenseEditActivity a = Robolectric.buildActivity(ExpenseEditActivity.class, i).setup().get();
        // A non-empty beneficiary shows that the details reply has filled the form.
        TestSupport.waitUntil(() -> !text(a, R.id.edit_text_beneficiary).isEmpty());
        // The short idle lets the spinner selections made while filling the form run their
        // listeners before the test changes anything.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a;
    }

    private InputsEditActivity openInput(String id) throws Exception {
        // The edit screen reads the input id from the "id" extra.
        Intent i = new Intent().putExtra("id", id);
        InputsEditActivity a = Robolectric.buildActivity(InputsEditActivity.class, i).setup().get();
        // A non-empty name shows that the input's details have loaded.
        TestSupport.waitUntil(() -> !text(a, R.id.edit_text_name).isEmpty());
        // The short idle lets the spinner listeners from filling the form run first, as in
        // openExpense.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a;
    }

    private static String text(Activity a, int id) {
        // Reads the field's current text, including text typed by the test.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, which is what drives the search boxes.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view with that id inside the activity.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Picks a spinner entry as a user would; the listener runs after the next layout. */
    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // The selection listener runs only after the next layout, so the main looper is idled
        // before the listener's effects are relied on.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Confirms the spinner kept the requested position, so a wrong index fails here rather
        // than at a later assertion.
        assertEquals(position, ((Spinner) a.findViewById(id)).getSelectedItemPosition());
    }
}
