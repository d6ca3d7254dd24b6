/*
 * Robolectric tests that drive the settings, profile, employee, receipt and Bluetooth picker
 * screens against a backend, checking toasts, shared preferences and the backend's endpoints. Each
 * test first clears preferences, then uses the SignInTest helpers to make and sign in an owner
 * with a business, since screens and backend calls here take the user and business from that
 * setup. Employee tests read passwords and PINs out of the last mail sent to an address. Printing
 * is checked by noting the length of the file named by "printer.output" before a print, then
 * reading only the bytes appended after it.
 */
package com.cyvorix.pos;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.auth.LicensePaymentActivity;
import com.cyvorix.pos.activities.sales.PendingSaleReceiptActivity;
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;
import com.cyvorix.pos.activities.settings.BluetoothDevicesActivity;
import com.cyvorix.pos.activities.settings.BusinessEditActivity;
import com.cyvorix.pos.activities.settings.ChangePasswordActivity;
import com.cyvorix.pos.activities.settings.CreditManagementActivity;
import com.cyvorix.pos.activities.settings.EmployeeActivity;
import com.cyvorix.pos.activities.settings.EmployeeCreateActivity;
import com.cyvorix.pos.activities.settings.EmployeeEditActivity;
import com.cyvorix.pos.activities.settings.ProfileActivity;
import com.cyvorix.pos.activities.settings.PurchaseLicenseCodeActivity;
import com.cyvorix.pos.activities.settings.ResetPinActivity;
import com.cyvorix.pos.activities.settings.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.cyvorix.pos.SignInTest.business;
import static com.cyvorix.pos.SignInTest.click;
import static com.cyvorix.pos.SignInTest.mailedPin;
import static com.cyvorix.pos.SignInTest.nextScreen;
import static com.cyvorix.pos.SignInTest.owner;
import static com.cyvorix.pos.SignInTest.signedIn;
import static com.cyvorix.pos.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the menu and paper size, the profile, employees, and the Bluetooth printer picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void backend() throws InterruptedException {
        TestSupport.awaitBackend();
        // commit writes synchronously, so the cleared state is in place before the test body runs;
        // without the clear, values such as paper_size or is_employee from an earlier test would
        // change what screens show.
        TestSupport.prefs().edit().clear().commit();
    }

    /** A logged-in owner of a new business; answers {user_id, email, business_id}. */
    private static JSONObject ownerWithBusiness(String name) throws Exception {
        // owner() supplies user_id and email; the email is later compared with what the profile
        // screen loads.
        JSONObject owner = owner();
        String businessId = business(owner.getString("user_id"), name);
        signedIn(owner.getString("user_id"), businessId);
        // put returns the same object, so the caller gets the owner's fields plus business_id in
        // one JSONObject.
        return owner.put("business_id", businessId);
    }

    private static String employee(String businessId, String email, String role) throws Exception {
        // Creates the employee straight through the backend rather than the create screen; the
        // role is passed as its stored string, such as "manager" or "sales".
        JSONObject r = TestSupport.post("employee-create", "business_id", businessId, "first_name", "Wanjiru",
                "last_name", "Kamau", "phone_number", "0722000000", "email", email, "employee_role", role);
        // Stops the test at once if the backend refused, so later failures are not blamed on the
        // screen under test.
        assertEquals(1, r.getInt("success"));
        return r.getString("employee_id");
    }

    private static String uniqueEmail(String who) {
        // The nanoTime suffix gives each call its own address, so the backend's email-in-use check
        // never rejects a rerun or a second employee in the same run.
        return who + System.nanoTime() + "@example.com";
    }

    private static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the caller
        // asserts on preferences or submits the form.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** A paid cash sale of the owner's business, opened on its receipt screen once loaded. */
    private static SaleReceiptActivity receipt(JSONObject owner) throws Exception {
        // Same as the generic overload, for the paid sale receipt screen.
        return receipt(owner, SaleReceiptActivity.class);
    }

    private static <T extends Activity> T receipt(JSONObject owner, Class<T> screen) throws Exception {
        // A sale of 500 with 1000 received and 500 balance; the amount is why the printed receipt
        // is expected to hold "TOTAL PRICE :500".
        JSONObject sale = TestSupport.post("sale-create", "business_id", owner.getString("business_id"),
                "user_id", owner.getString("user_id"), "payment_method", "0", "amount", "500",
                "amount_received", "1000", "balance", "500", "vat_tax", "0", "payment_status", "1",
                "pending_status", "0");
        assertEquals(1, sale.getInt("success"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sale_id", sale.getString("sale_id"));
        // setup() runs the activity through create, start and resume, with the sale_id extra
        // telling it which sale to load.
        T a = Robolectric.buildActivity(screen, i).setup().get();
        // The visible print button is taken as the sign that loading finished, so callers can
        // click Print right away.
        TestSupport.waitUntil(() -> a.findViewById(R.id.button_print).getVisibility() == View.VISIBLE);
        return a;
    }

    /** What the printer stand-ins wrote after the given length of their output file. */
    private static String printedSince(long from) throws Exception {
        // Reads the whole file, then decodes from the byte offset "from", which callers take from
        // File.length() before printing. For example, 120 bytes before and 300 after decodes bytes
        // 120 to 299. A file that does not exist yet reports length 0, so everything written is
        // returned.
        byte[] all = Files.readAllBytes(printerOutput().toPath());
        return new String(all, (int) from, all.length - (int) from, "UTF-8");
    }

    private static File printerOutput() {
        // There is no default here, unlike the printer class; with the property unset, getProperty
        // returns null and the File constructor throws NullPointerException.
        return new File(System.getProperty("printer.output"));
    }

    @Test
    public void eachSettingsEntryOpensItsScreen() throws Exception {
        ownerWithBusiness("Menu Shop");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // entries and screens are parallel arrays: index i pairs a menu row with the activity it
        // must start.
        int[] entries = {R.id.linear_layout_business, R.id.linear_layout_employees,
                R.id.linear_layout_credit_management, R.id.linear_layout_change_password, R.id.linear_layout_reset_pin,
                R.id.linear_layout_license, R.id.linear_layout_license_payment};
        Class<?>[] screens = {BusinessEditActivity.class, EmployeeActivity.class, CreditManagementActivity.class,
                ChangePasswordActivity.class, ResetPinActivity.class, PurchaseLicenseCodeActivity.class,
                LicensePaymentActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(a, entries[i]);
            // nextScreen reports the class name of the activity the click started, compared with
            // the expected screen at the same index.
            assertEquals(screens[i].getName(), nextScreen(a));
        }
        click(a, R.id.linear_layout_back);
        // The back row finishes the settings screen instead of starting another.
        assertTrue(a.isFinishing());
    }

    @Test
    public void chosenPaperSizePrintsTheReceiptAtThatSize() throws Exception {
        JSONObject owner = ownerWithBusiness("Paper Shop");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Spinner position 2 must save "58_orange"; the toast confirms the save path ran.
        select(s, R.id.spinner_paper_size, 2);
        assertEquals("58_orange", TestSupport.prefs().getString("paper_size", ""));
        assertEquals("Paper size has been saved", ShadowToast.getTextOfLatestToast());

        SaleReceiptActivity a = receipt(owner);
        // Recording the length first means printedSince ignores output from earlier tests and
        // earlier prints.
        long before = printerOutput().length();
        click(a, R.id.button_print);
        String printed = printedSince(before);
        // The header comes from the printer's init(), which writes the paper width of the chosen
        // print type. The printed text is the failure message, so a mismatch shows what came out.
        assertTrue(printed, printed.startsWith("--- 58.0mm ---\n") && printed.contains("PAPER SHOP")
                && printed.contains("TOTAL PRICE :500"));

        // the stored size is shown again; 48 mm is the size for anything but "80" and "58_orange"
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh settings screen must read the stored value back and show position 2 again.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_paper_size)).getSelectedItemPosition());
        // Position 3 saves "48", the fallback size named in the comment above.
        select(again, R.id.spinner_paper_size, 3);
        assertEquals("48", TestSupport.prefs().getString("paper_size", ""));
        before = printerOutput().length();
        // Print is clicked on the receipt screen opened before the change, so the test proves the
        // paper size is read when printing, not when the screen opens.
        click(a, R.id.button_print);
        assertTrue(printedSince(before).startsWith("--- 48.0mm ---\n"));
    }

    @Test
    public void profileIsShownAndEditedWithThePreferencesInStep() throws Exception {
        JSONObject owner = ownerWithBusiness("Profile Shop");
        String userId = owner.getString("user_id");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waiting on the email field ensures the profile has loaded before the other fields are
        // read; optString gives "" when email is absent.
        TestSupport.waitUntil(() -> text(a, R.id.edit_text_email).equals(owner.optString("email")));
        assertEquals("Amina", text(a, R.id.edit_text_first_name));
        assertEquals("0712345678", text(a, R.id.edit_text_phone_number));
        assertEquals("Otieno", TestSupport.prefs().getString("last_name", ""));

        String email = uniqueEmail("amina");
        type(a, R.id.edit_text_last_name, "Wambui");
        type(a, R.id.edit_text_phone_number, "0799111222");
        type(a, R.id.edit_text_email, email);
        click(a, R.id.button_submit);
        // Submitting is asynchronous, so the test waits for the success toast before checking
        // preferences.
        TestSupport.waitUntil(() -> "Profile has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wambui", TestSupport.prefs().getString("last_name", ""));
        assertEquals(email, TestSupport.prefs().getString("email", ""));
        // Reads the profile back from the backend to prove the change was stored there, not only
        // in preferences.
        JSONObject stored = TestSupport.post("profile-details", "user_id", userId);
        assertEquals("Wambui", stored.getString("last_name"));
        assertEquals("0799111222", stored.getString("phone_number"));
        assertEquals(email, stored.getString("email"));
    }

    @Test
    public void profileRefusesAnEmailInUseAndKeepsThePreferences() throws Exception {
        // This first owner is never signed in; it only provides an email already held by another
        // account.
        String taken = owner().getString("email");
        JSONObject owner = ownerWithBusiness("Profile Shop");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.waitUntil(() -> text(a, R.id.edit_text_email).equals(owner.optString("email")));

        type(a, R.id.edit_text_email, "");
        click(a, R.id.button_submit);
        // An empty email is rejected on the form itself, as a field error rather than a toast.
        assertEquals("Enter email", ((EditText) a.findViewById(R.id.edit_text_email)).getError().toString());

        type(a, R.id.edit_text_email, taken);
        type(a, R.id.edit_text_first_name, "Zawadi");
        click(a, R.id.button_submit);
        TestSupport.waitUntil(() -> "Email is already in use".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused update, neither preferences nor the backend take the new first name,
        // even though it was typed.
        assertEquals("Amina", TestSupport.prefs().getString("first_name", ""));
        assertEquals(owner.getString("email"), TestSupport.prefs().getString("email", ""));
        assertEquals("Amina", TestSupport.post("profile-details", "user_id", owner.getString("user_id"))
                .getString("first_name"));
    }

    @Test
    public void addedEmployeeLogsInWithTheMailedCredentials() throws Exception {
        JSONObject owner = ownerWithBusiness("Hire Shop");
        // The controller is kept so the list screen can later be paused and resumed.
        ActivityController<EmployeeActivity> listScreen = Robolectric.buildActivity(EmployeeActivity.class).setup();
        EmployeeActivity list = listScreen.get();
        click(list, R.id.linear_layout_add);
        // getNextStartedActivity consumes the started intent; it is reused to build the create
        // screen as the app would open it.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(EmployeeCreateActivity.class.getName(), open.getComponent().getClassName());

        String email = uniqueEmail("baraka");
        EmployeeCreateActivity a = Robolectric.buildActivity(EmployeeCreateActivity.class, open).setup().get();
        type(a, R.id.edit_text_first_name, "Baraka");
        type(a, R.id.edit_text_last_name, "Mwangi");
        type(a, R.id.edit_text_phone_number, "0733444555");
        type(a, R.id.edit_text_email, email);
        select(a, R.id.spinner_role, 2);
        click(a, R.id.button_submit);
        // The screen finishing is the signal that creation succeeded.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Employee has been created", ShadowToast.getTextOfLatestToast());
        // back on the list, the totals count the new employee
        listScreen.pause().resume();
        // The employee count is shown as text, so it is compared as the string "1".
        TestSupport.waitUntil(() -> "1".equals(((TextView) list.findViewById(R.id.text_view_employees)).getText().toString()));

        // The mailed password is the run of non-whitespace after "Password: ".
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(TestSupport.lastMail(email));
        assertTrue(password.find());
        JSONObject login = TestSupport.post("login-user", "email", email, "password", password.group(1),
                "firebase_token", "t");
        assertEquals(1, login.getInt("success"));
        // Role spinner positions map to stored roles in these tests: 1 is "manager", 2 is "sales"
        // and 3 is "inventory".
        assertEquals("1", login.getString("is_employee"));
        assertEquals("sales", login.getString("employee_role"));
        assertEquals(owner.getString("business_id"), login.getString("business_id"));
        // The PIN mailed to the new employee signs in against the owner's business and returns the
        // employee's own first name.
        JSONObject pin = TestSupport.post("login-user-pin", "business_id", owner.getString("business_id"),
                "pin", mailedPin(email));
        assertEquals("Baraka", pin.getString("first_name"));
    }

    @Test
    public void employeeFormNeedsARoleAndAnEmailNotInUse() throws Exception {
        ownerWithBusiness("Hire Shop");
        String taken = owner().getString("email");
        EmployeeCreateActivity a = Robolectric.buildActivity(EmployeeCreateActivity.class).setup().get();
        type(a, R.id.edit_text_first_name, "Baraka");
        type(a, R.id.edit_text_last_name, "Mwangi");
        type(a, R.id.edit_text_phone_number, "0733444555");
        type(a, R.id.edit_text_email, taken);
        click(a, R.id.button_submit);
        // With the role left at position 0, submitting stops at "Select Role" before the email is
        // checked.
        assertEquals("Select Role", ShadowToast.getTextOfLatestToast());

        select(a, R.id.spinner_role, 1);
        click(a, R.id.button_submit);
        TestSupport.waitUntil(() -> "Email is already in use".equals(ShadowToast.getTextOfLatestToast()));
        // A refused email keeps the form open, and the backend's count of 0 shows no employee was
        // created.
        assertFalse(a.isFinishing());
        assertEquals("0", TestSupport.post("employee-summary", "business_id",
                TestSupport.prefs().getString("business_id", "")).getString("total_employees"));
    }

    @Test
    public void employeeIsEditedDisabledAndDeleted() throws Exception {
        JSONObject owner = ownerWithBusiness("Staff Shop");
        String email = uniqueEmail("wanjiru");
        String id = employee(owner.getString("business_id"), email, "manager");
        // The password is read from the mail now, so login can be tried after the account is
        // disabled.
        Matcher password = Pattern.compile("Password: (\\S+)").matcher(TestSupport.lastMail(email));
        assertTrue(password.find());

        // opened from the employee list, as a tap on the row does
        EmployeeActivity list = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The row exists only once the adapter has loaded exactly the one employee.
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // Laying out the RecyclerView creates its row views; without it getChildAt(0) would return
        // null.
        TestSupport.layout(rv);
        rv.getChildAt(0).findViewById(R.id.linear_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The row passes the employee id in the "id" extra, the same key the edit screen is opened
        // with below.
        assertEquals(id, open.getStringExtra("id"));

        EmployeeEditActivity a = Robolectric.buildActivity(EmployeeEditActivity.class, open).setup().get();
        Switch enabled = a.findViewById(R.id.switch_enabled);
        TestSupport.waitUntil(() -> text(a, R.id.edit_text_email).equals(email));
        // A "manager" employee shows at role position 1, and a new employee starts enabled.
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_role)).getSelectedItemPosition());
        assertTrue(enabled.isChecked());

        type(a, R.id.edit_text_last_name, "Njeri");
        // Position 3 stores "inventory", checked below against the backend.
        select(a, R.id.spinner_role, 3);
        enabled.setChecked(false);
        click(a, R.id.button_submit);
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Employee has been updated", ShadowToast.getTextOfLatestToast());
        JSONObject stored = TestSupport.post("employee-details", "id", id);
        assertEquals("Njeri", stored.getString("last_name"));
        assertEquals("inventory", stored.getString("employee_role"));
        assertEquals("0", stored.getString("employee_enabled"));
        JSONObject login = TestSupport.post("login-user", "email", email, "password", password.group(1),
                "firebase_token", "t");
        // Once employee_enabled is "0", the mailed password no longer logs in and the backend says
        // why.
        assertEquals("Account has been disabled", login.getString("message"));

        // The same intent opens a fresh edit screen, which must load the saved disabled state.
        EmployeeEditActivity d = Robolectric.buildActivity(EmployeeEditActivity.class, open).setup().get();
        TestSupport.waitUntil(() -> text(d, R.id.edit_text_email).equals(email));
        assertFalse(((Switch) d.findViewById(R.id.switch_enabled)).isChecked());
        click(d, R.id.text_view_delete);
        // Delete asks for confirmation in a dialog; only the confirm button removes the employee.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestSupport.waitUntil(d::isFinishing);
        assertEquals("Details have been deleted", ShadowToast.getTextOfLatestToast());
        // An empty employee list proves the delete reached the backend.
        assertEquals(0, TestSupport.postArray("employee-list", "business_id", owner.getString("business_id"))
                .length());
    }

    @Test
    public void employeesSeeAnEmployeeWithoutEditOrDelete() throws Exception {
        JSONObject owner = ownerWithBusiness("Staff Shop");
        String id = employee(owner.getString("business_id"), uniqueEmail("wanjiru"), "sales");
        // apply updates the in-memory preferences at once, so the screen built next already sees a
        // signed-in manager-role employee.
        TestSupport.prefs().edit().putBoolean("is_employee", true).putString("employee_role", "manager").apply();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EmployeeEditActivity.class).putExtra("id", id);
        EmployeeEditActivity a = Robolectric.buildActivity(EmployeeEditActivity.class, open).setup().get();
        TestSupport.waitUntil(() -> text(a, R.id.edit_text_first_name).equals("Wanjiru"));
        // Viewed by that employee, both the submit button and delete are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.button_submit).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.text_view_delete).getVisibility());
    }

    @Test
    public void pickedPairedPrinterPrintsThe80mmReceipt() throws Exception {
        JSONObject owner = ownerWithBusiness("Wide Shop");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT);
        // the adapter answers the same device for its address, as the receipt screen looks it up
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(printer).setName("Counter Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The address, name and bonded state make this the one paired device the picker will list.
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        // With "80" stored, the receipt is expected to print with an 80 mm header.
        TestSupport.prefs().edit().putString("paper_size", "80").commit();

        // Both receipt screens must follow the same pick-and-print flow.
        for (Class<? extends Activity> screen : List.of(SaleReceiptActivity.class, PendingSaleReceiptActivity.class)) {
            Activity a = receipt(owner, screen);
            click(a, R.id.button_print);
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(BluetoothDevicesActivity.class.getName(), pick.intent.getComponent().getClassName());
            // With no printer chosen yet, Print opens the picker for a result with request code
            // 401.
            assertEquals(401, pick.requestCode);

            BluetoothDevicesActivity p = Robolectric.buildActivity(BluetoothDevicesActivity.class, pick.intent).setup().get();
            RecyclerView rv = p.findViewById(R.id.recycler_view);
            assertEquals(1, rv.getAdapter().getItemCount());
            TestSupport.tapRow(rv, 0);
            assertTrue(p.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
            Intent chosen = shadowOf(p).getResultIntent();
            // The picker returns the device address in EXTRA_DEVICE_ADDRESS, the key the receipt
            // screen reads.
            assertEquals("00:11:22:33:AA:BB", chosen.getStringExtra(BluetoothDevicesActivity.EXTRA_DEVICE_ADDRESS));

            long before = printerOutput().length();
            // Delivering the result to the receipt screen starts the print; idling the looper runs
            // the queued connection messages.
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
            ShadowLooper.idleMainLooper();
            String printed = printedSince(before);
            assertTrue(printed, printed.startsWith("--- 80mm ---\n") && printed.contains("CUSTOMER RECEIPT")
                    && printed.contains("WIDE SHOP"));

            // a second Print on the same screen gives one receipt too, and closes the first connection
            ShadowToast.reset();
            before = printerOutput().length();
            click(a, R.id.button_print);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
            ShadowLooper.idleMainLooper();
            // split with limit -1 keeps trailing empty parts, so one occurrence gives length 2: "a
            // CUSTOMER RECEIPT b" splits into "a " and " b". Two receipts would give 3.
            assertEquals(2, printedSince(before).split("CUSTOMER RECEIPT", -1).length);
            // The printer posts its "closed" message when a connection is closed, and the screen
            // shows this toast for it.
            assertTrue(ShadowToast.showedToast(a.getString(R.string.bt_connect_closed)));

            // a screen made anew while the picker was open (as on rotation) still prints the pick
            Activity remade = receipt(owner, screen);
            before = printerOutput().length();
            shadowOf(remade).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
            ShadowLooper.idleMainLooper();
            assertEquals(2, printedSince(before).split("CUSTOMER RECEIPT", -1).length);
        }
    }

    @Test
    public void printerPickerWithoutPairedDevicesShowsNoResultsAndCancels() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // No bonded devices are set here, so the picker has nothing to list.
        BluetoothDevicesActivity p = Robolectric.buildActivity(BluetoothDevicesActivity.class).setup().get();
        assertEquals(View.VISIBLE, p.findViewById(R.id.linear_layout_no_results).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.recycler_view).getVisibility());
        click(p, R.id.linear_layout_back);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        // Going back sets RESULT_CANCELED with no intent, so the caller receives no device
        // address.
        assertNull(shadowOf(p).getResultIntent());
    }
}
