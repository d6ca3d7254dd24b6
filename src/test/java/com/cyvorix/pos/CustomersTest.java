/*
 * Drives the customer screens under Robolectric and checks both what each screen shows and what
 * the server behind TestSupport stores afterwards. owner() runs before every test and creates a
 * fresh user and business, so each test starts with an empty customer list. It also writes both
 * ids to shared prefs so the activities act for that logged-in user. Each test seeds data with
 * direct posts (customer, sale), then builds activities, clicks their views and follows the
 * intents they start. Screen content arrives from asynchronous replies, so every check on loaded
 * data first goes through TestSupport.waitUntil. The helpers details, tab, listIn and
 * creditTabLoaded open CustomerDetailsActivity and wait until the requested fragment sits in its
 * content frame with a view.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.customer.CreditPaymentActivity;
import com.cyvorix.pos.activities.customer.CustomerActivity;
import com.cyvorix.pos.activities.customer.CustomerCreateActivity;
import com.cyvorix.pos.activities.customer.CustomerDetailsActivity;
import com.cyvorix.pos.activities.customer.InstallmentPaymentActivity;
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;
import com.cyvorix.pos.fragments.customers.CustomerCreditFragment;
import com.cyvorix.pos.fragments.customers.CustomerEditFragment;
import com.cyvorix.pos.fragments.customers.CustomerInstallmentFragment;
import com.cyvorix.pos.fragments.customers.CustomerSalesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers, their tabs and their credit and installment payments, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * userId and businessId come from the setup posts. phone is a per-test number that Alice
     * always gets, so tests compare shown and stored phone numbers against it and reuse it to
     * force a duplicate.
     */
    private String userId, businessId, phone;

    @Before
    public void owner() throws Exception {
        TestSupport.awaitBackend();
        // Drops the first four digits of the nano clock reading, which leaves a shorter number
        // that still changes from test to test.
        phone = String.valueOf(System.nanoTime()).substring(4);
        // A fresh email for every test, so registering never meets an account made by an earlier
        // test.
        String email = "cus" + System.nanoTime() + "@example.com";
        userId = TestSupport.post("register-user", "first_name", "Carl", "last_name", "Owner", "email", email,
                "phone_number", "0700000002", "password", "secret1").getString("user_id");
        businessId = TestSupport.post("business-create", "user_id", userId, "name", "Carl Shop",
                "business_type", "0").getString("business_id");
        // commit() writes synchronously, so the ids and the logged-in, non-employee flags are
        // stored before any activity built below reads them.
        TestSupport.prefs().edit().putString("user_id", userId).putString("business_id", businessId)
                .putBoolean("logged_in", true).putBoolean("is_employee", false).commit();
    }

    @Test
    public void listAndSearchCustomersShowsTotalsAndOpensOne() throws Exception {
        // Alice gets phone itself and Brian gets phone + "5" (the length of "Brian"), so the two
        // numbers never clash.
        String alice = customer("Alice", "Wanjiru");
        String brian = customer("Brian", "Otieno");
        // One credit sale of 300 to Alice and none to Brian, so the list header should show a
        // credit total of 300.
        sale(alice, "1", "300", "0");
        CustomerActivity a = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // The adapter and the header count are both filled from the list reply, so the test waits
        // for both before asserting.
        TestSupport.waitUntil(() -> rv.getAdapter() != null && textOf(a, R.id.text_view_customers).equals("2"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("2", textOf(a, R.id.text_view_customers));
        // The credit header adds up the customers' balances: 300 for Alice plus nothing for Brian
        // gives "300".
        assertEquals("300", textOf(a, R.id.text_view_credit));

        ((EditText) a.findViewById(R.id.edit_text_search)).setText("bri");
        // The count is checked right after setText, so the filter runs synchronously on the text
        // change; "bri" matching "Brian" shows that matching ignores case.
        assertEquals(1, rv.getAdapter().getItemCount());
        // A layout pass is needed before the filtered row exists as a child view that can be read
        // or clicked.
        TestSupport.layout(rv);
        assertTrue(TestSupport.screenText(a).contains("Brian Otieno"));
        rv.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Tapping a row stores the chosen customer under customer_id in prefs, which is the state
        // details() sets up for the other tests.
        assertEquals(brian, TestSupport.prefs().getString("customer_id", ""));
    }

    @Test
    public void addCustomer() throws Exception {
        CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        list.findViewById(R.id.linear_layout_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomerCreateActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent starts the create screen exactly as the list launched
        // it.
        CustomerCreateActivity a = Robolectric.buildActivity(CustomerCreateActivity.class, next).setup().get();
        type(a, R.id.edit_text_first_name, "Dora");
        type(a, R.id.edit_text_last_name, "Kamau");
        a.findViewById(R.id.button_submit).performClick();
        // Submitting without a phone number stops at a field error, and the activity does not
        // finish.
        assertEquals("Enter phone number", ((EditText) a.findViewById(R.id.edit_text_phone_number)).getError().toString());
        type(a, R.id.edit_text_phone_number, phone);
        a.findViewById(R.id.button_submit).performClick();
        // The screen finishes only after the server accepts the create, so the toast and the
        // stored row can be checked right after.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Customer has been created", ShadowToast.getTextOfLatestToast());
        // The business is new for this test, so the only customer is at index 0.
        JSONObject c = TestSupport.postArray("customer-list", "business_id", businessId).getJSONObject(0);
        assertEquals("Dora", c.getString("first_name"));
        assertEquals(phone, c.getString("phone_number"));
        // An email left empty on the form is stored as the text "null", the same value the
        // customer() helper sends.
        assertEquals("null", c.getString("email"));
    }

    @Test
    public void addCustomerWithATakenPhoneShowsTheServerMessage() throws Exception {
        // Alice takes phone, so Eve's create with the same number must be refused by the server.
        customer("Alice", "Wanjiru");
        CustomerCreateActivity a = Robolectric.buildActivity(CustomerCreateActivity.class).setup().get();
        type(a, R.id.edit_text_first_name, "Eve");
        type(a, R.id.edit_text_last_name, "Njeri");
        type(a, R.id.edit_text_phone_number, phone);
        a.findViewById(R.id.button_submit).performClick();
        // The refusal arrives in an asynchronous reply, so the test waits for any toast before
        // checking its text.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A customer with this phone number already exists", ShadowToast.getTextOfLatestToast());
        // After a refused create the screen stays open for correction, and the server still holds
        // only Alice.
        assertFalse(a.isFinishing());
        assertEquals(1, TestSupport.postArray("customer-list", "business_id", businessId).length());
    }

    @Test
    public void customerTabsShowSalesCreditInstallmentsAndDetails() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        sale(alice, "1", "300", "0");
        // An installment sale of 1000 with 200 paid up front. Together with the 300 credit sale,
        // it gives the sales tab two rows.
        sale(alice, "4", "1000", "200");
        CustomerDetailsActivity a = details(alice);
        RecyclerView sales = listIn(a, CustomerSalesFragment.class);
        TestSupport.waitUntil(() -> sales.getAdapter() != null);
        assertEquals(2, sales.getAdapter().getItemCount());

        // Each tab click swaps the fragment in the content frame, and tab() waits until the swap
        // is complete.
        a.findViewById(R.id.linear_layout_credit).performClick();
        Fragment credit = tab(a, CustomerCreditFragment.class);
        // No credit payment has been made yet, so the payment history is empty and the no-results
        // panel shows while the pay link stays on screen.
        TestSupport.waitUntil(() -> credit.getView().findViewById(R.id.linear_layout_no_results).getVisibility() == View.VISIBLE);
        assertTrue(credit.getView().findViewById(R.id.text_view_payment).isShown());

        a.findViewById(R.id.linear_layout_installment).performClick();
        RecyclerView installments = listIn(a, CustomerInstallmentFragment.class);
        TestSupport.waitUntil(() -> installments.getAdapter() != null);
        // Only the installment sale appears here; the credit sale of 300 does not.
        assertEquals(1, installments.getAdapter().getItemCount());
        TestSupport.layout(installments);
        // The amount 1000 is shown with a thousands separator and two decimals.
        assertTrue(TestSupport.screenText(a).contains("1,000.00"));

        a.findViewById(R.id.linear_layout_details).performClick();
        Fragment edit = tab(a, CustomerEditFragment.class);
        // The form fields are filled from the customer-details reply, so the test waits for the
        // first name before reading any field.
        TestSupport.waitUntil(() -> textOf(edit.getView(), R.id.edit_text_first_name).equals("Alice"));
        assertEquals("Wanjiru", textOf(edit.getView(), R.id.edit_text_last_name));
        assertEquals(phone, textOf(edit.getView(), R.id.edit_text_phone_number));
    }

    /** A sale tapped on the sales tab opens its own receipt. */
    @Test
    public void salesTabOpensTheSaleReceipt() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        // The sale id is kept to compare with the extra that the receipt screen receives.
        String saleId = sale(alice, "0", "450", "0");
        CustomerDetailsActivity a = details(alice);
        RecyclerView sales = listIn(a, CustomerSalesFragment.class);
        TestSupport.waitUntil(() -> sales.getAdapter() != null);
        // Tapping the only row should start the receipt screen for that sale.
        TestSupport.tapRow(sales, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaleReceiptActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saleId, next.getStringExtra("sale_id"));

        SaleReceiptActivity receipt = Robolectric.buildActivity(SaleReceiptActivity.class, next).setup().get();
        // The receipt prints the customer's name in upper case once its data has loaded.
        TestSupport.waitUntil(() -> TestSupport.screenText(receipt).contains("ALICE WANJIRU"));
        assertTrue(TestSupport.screenText(receipt).contains("450"));
    }

    @Test
    public void payCreditNotAboveTheBalance() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        sale(alice, "1", "500", "0");
        CreditPaymentActivity pay = openCreditPayment(alice);
        // The credit tab passes the balance as the string extra "500", and the payment screen
        // shows it with a "Balance: " prefix.
        assertEquals("500", pay.getIntent().getStringExtra("balance"));
        assertEquals("Balance: 500", textOf(pay, R.id.edit_text_balance));

        // 600 is more than the 500 owed, so the screen refuses it locally: a toast appears, the
        // progress card stays GONE and no request is sent.
        type(pay, R.id.edit_text_amount, "600");
        pay.findViewById(R.id.button_submit).performClick();
        assertEquals("Amount entered is higher than balance", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.card_view_progress).getVisibility());

        type(pay, R.id.edit_text_amount, "200");
        pay.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(pay::isFinishing);
        assertEquals("Payment has been submitted", ShadowToast.getTextOfLatestToast());
        // 500 owed minus the 200 paid leaves 300 on the server.
        assertEquals("300", TestSupport.post("customer-credit-balance-history", "business_id", businessId,
                "customer_id", alice).getString("total_balance"));
        JSONArray history = TestSupport.postArray("customer-credit-payment-history", "business_id", businessId,
                "customer_id", alice);
        assertEquals(1, history.length());
        assertEquals("200", history.getJSONObject(0).getString("amount"));
        // Each payment-history row carries the customer's full name as well as the amount.
        assertEquals("Alice Wanjiru", history.getJSONObject(0).getString("customer_name"));
    }

    @Test
    public void creditPaidInFullLeavesNoBalanceToClear() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        // A fractional balance paid exactly (250.5 − 250.5 = 0) must leave nothing owed.
        sale(alice, "1", "250.5", "0");
        CreditPaymentActivity pay = openCreditPayment(alice);
        type(pay, R.id.edit_text_amount, "250.5");
        pay.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(pay::isFinishing);

        // A new details screen makes the credit tab load the balance again after the payment.
        CustomerDetailsActivity a = details(alice);
        a.findViewById(R.id.linear_layout_credit).performClick();
        Fragment credit = creditTabLoaded(a);
        credit.getView().findViewById(R.id.text_view_payment).performClick();
        assertEquals("No balance to clear", ShadowToast.getTextOfLatestToast());
        // With a zero balance the pay link only shows a toast and starts no payment screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void payInstallmentFromTheInstallmentsTab() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        // 1000 with 200 paid up front leaves 800 owed on this sale.
        String saleId = sale(alice, "4", "1000", "200");
        CustomerDetailsActivity a = details(alice);
        a.findViewById(R.id.linear_layout_installment).performClick();
        RecyclerView installments = listIn(a, CustomerInstallmentFragment.class);
        TestSupport.waitUntil(() -> installments.getAdapter() != null);
        TestSupport.tapRow(installments, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InstallmentPaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saleId, next.getStringExtra("sale_id"));
        // The installment row passes both the sale id and the customer id to the payment screen.
        assertEquals(alice, next.getStringExtra("customer_id"));

        InstallmentPaymentActivity pay = Robolectric.buildActivity(InstallmentPaymentActivity.class, next).setup().get();
        // The balance line is filled from a server reply for this sale: 1000 − 200 = 800.
        TestSupport.waitUntil(() -> textOf(pay, R.id.edit_text_balance).equals("Balance: 800"));
        // 900 is more than 800, so it is refused locally, the same way as on the credit screen.
        type(pay, R.id.edit_text_amount, "900");
        pay.findViewById(R.id.button_submit).performClick();
        assertEquals("Amount entered is higher than balance", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pay.findViewById(R.id.card_view_progress).getVisibility());

        type(pay, R.id.edit_text_amount, "300");
        pay.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(pay::isFinishing);
        assertEquals("Payment has been submitted", ShadowToast.getTextOfLatestToast());
        // After the 300 payment, paid is 200 + 300 = 500 and the balance is 800 − 300 = 500.
        JSONObject balance = TestSupport.post("installment-balance-history", "sale_id", saleId, "business_id", businessId);
        assertEquals("500", balance.getString("paid_amount"));
        assertEquals("500", balance.getString("total_balance"));
    }

    @Test
    public void editCustomerOnTheDetailsTab() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        CustomerDetailsActivity a = details(alice);
        a.findViewById(R.id.linear_layout_details).performClick();
        Fragment edit = tab(a, CustomerEditFragment.class);
        TestSupport.waitUntil(() -> textOf(edit.getView(), R.id.edit_text_first_name).equals("Alice"));
        ((EditText) edit.getView().findViewById(R.id.edit_text_last_name)).setText("Muthoni");
        ((EditText) edit.getView().findViewById(R.id.edit_text_email)).setText("alice@example.com");
        // Only the last name and email were changed; the phone field keeps its loaded value.
        edit.getView().findViewById(R.id.button_submit).performClick();
        // String.valueOf avoids a null comparison while no toast has been shown yet.
        TestSupport.waitUntil(() -> "Customer has been updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JSONObject c = TestSupport.post("customer-details", "id", alice);
        assertEquals("Muthoni", c.getString("last_name"));
        assertEquals("alice@example.com", c.getString("email"));
        // The untouched phone number is sent back unchanged.
        assertEquals(phone, c.getString("phone_number"));
    }

    @Test
    public void deleteCustomerAfterConfirm() throws Exception {
        String alice = customer("Alice", "Wanjiru");
        CustomerDetailsActivity a = details(alice);
        a.findViewById(R.id.linear_layout_details).performClick();
        Fragment edit = tab(a, CustomerEditFragment.class);
        TestSupport.waitUntil(() -> textOf(edit.getView(), R.id.edit_text_first_name).equals("Alice"));
        // Delete first opens a confirmation dialog; only its confirm button sends the delete.
        edit.getView().findViewById(R.id.text_view_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        // After the delete, the business has no customers left.
        assertEquals(0, TestSupport.postArray("customer-list", "business_id", businessId).length());
    }

    // ---- helpers ----

    private String customer(String first, String last) throws Exception {
        // Creates a customer by direct post and returns its id. Alice always gets phone; any other
        // name gets phone plus the length of the first name. Empty optional fields are sent as the
        // text "null".
        String number = first.equals("Alice") ? phone : phone + first.length();
        return TestSupport.post("customer-create", "business_id", businessId, "first_name", first, "last_name", last,
                "email", "null", "phone_number", number, "notes", "null").getString("customer_id");
    }

    /** A completed sale to the customer: method "1" credit, "4" installment with a first payment. */
    private String sale(String customerId, String method, String amount, String firstPayment) throws Exception {
        // Returns the new sale_id. firstPayment goes into installment_amount, and the credit sales
        // in these tests pass "0" for it. The other amount and status fields are the same for
        // every sale.
        return TestSupport.post("sale-create", "business_id", businessId, "user_id", userId, "customer_id", customerId,
                "payment_method", method, "amount", amount, "amount_received", "0", "balance", "0",
                "pending_status", "0", "payment_status", "0", "installment_amount", firstPayment).getString("sale_id");
    }

    /** The customer screen as CustomerAdapter opens it: customer_id in prefs, id as extra. */
    private CustomerDetailsActivity details(String customerId) {
        // Sets both the prefs entry and the "id" extra, the way a tap on the customer list does.
        TestSupport.prefs().edit().putString("customer_id", customerId).commit();
        Intent i = new Intent().putExtra("id", customerId);
        return Robolectric.buildActivity(CustomerDetailsActivity.class, i).setup().get();
    }

    private CreditPaymentActivity openCreditPayment(String customerId) throws Exception {
        CustomerDetailsActivity a = details(customerId);
        // Walks the user's path: open the credit tab, wait for it to load, then tap pay.
        a.findViewById(R.id.linear_layout_credit).performClick();
        Fragment credit = creditTabLoaded(a);
        credit.getView().findViewById(R.id.text_view_payment).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditPaymentActivity.class.getName(), next.getComponent().getClassName());
        // The credit tab must pass the customer's id to the payment screen; the screen is then
        // built from that same intent.
        assertEquals(customerId, next.getStringExtra("customer_id"));
        return Robolectric.buildActivity(CreditPaymentActivity.class, next).setup().get();
    }

    /** The credit tab once its history and balance replies have both arrived. */
    private static Fragment creditTabLoaded(CustomerDetailsActivity a) throws Exception {
        Fragment credit = tab(a, CustomerCreditFragment.class);
        View v = credit.getView();
        // Waiting for the progress card to hide and for one of the two result views avoids reading
        // the tab before both replies have been handled.
        TestSupport.waitUntil(() -> v.findViewById(R.id.card_view_progress).getVisibility() == View.GONE
                && (v.findViewById(R.id.linear_layout_no_results).getVisibility() == View.VISIBLE
                || ((RecyclerView) v.findViewById(R.id.recycler_view)).getAdapter() != null));
        return credit;
    }

    /** The fragment shown in the tab frame, once it is of the given class. */
    private static Fragment tab(CustomerDetailsActivity a, Class<? extends Fragment> type) throws Exception {
        // During a tab switch the frame can still hold the old fragment, or a new fragment with no
        // view yet, so the wait checks both the class and the view.
        TestSupport.waitUntil(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                && a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null);
        // Looks the fragment up again after the wait, because the lambda's lookup cannot be
        // returned.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static RecyclerView listIn(CustomerDetailsActivity a, Class<? extends Fragment> type) throws Exception {
        // Every list fragment here keeps its list under recycler_view, so one lookup serves all
        // tabs.
        return tab(a, type).getView().findViewById(R.id.recycler_view);
    }

    private static String textOf(Activity a, int id) {
        // Going through the decor view lets one lookup serve both activities and fragment views.
        return textOf(a.getWindow().getDecorView(), id);
    }

    private static String textOf(View root, int id) {
        // Casting to TextView also covers EditText fields.
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, which is how the search boxes react without a key
     * event.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
