/*
 * Robolectric tests of the owner's business screens against the backend. Each test signs in a
 * fresh owner through the SignInTest helpers and may create a business by a direct post. It then
 * drives one screen and checks toasts, preferences, the next screen and what business-details
 * returns. Screens load asynchronously, so tests poll with TestSupport.waitUntil before reading
 * views. They also idle the main looper where spinner or dialog work is posted. ShadowToast.reset
 * clears the old toast, so a later wait ends only on the new one.
 */
package com.cyvorix.pos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.auth.BusinessActivity;
import com.cyvorix.pos.activities.auth.ContactAdministratorActivity;
import com.cyvorix.pos.activities.auth.LicenseCodeActivity;
import com.cyvorix.pos.activities.settings.BusinessEditActivity;
import com.cyvorix.pos.activities.settings.CreateBusinessActivity;
import com.cyvorix.pos.activities.settings.CreditManagementActivity;
import com.cyvorix.pos.activities.settings.EmployeeActivity;
import com.cyvorix.pos.activities.settings.PurchaseLicenseCodeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.cyvorix.pos.SignInTest.business;
import static com.cyvorix.pos.SignInTest.click;
import static com.cyvorix.pos.SignInTest.nextScreen;
import static com.cyvorix.pos.SignInTest.owner;
import static com.cyvorix.pos.SignInTest.signedIn;
import static com.cyvorix.pos.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's business: create, edit, credit limit, employees, and the licence code that is refused. */
@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

    @Before
    public void backend() throws InterruptedException {
        TestSupport.awaitBackend();
    }

    /** A logged-in owner without a business; answers the user id. */
    private static String ownerWithoutBusiness() throws Exception {
        String userId = owner().getString("user_id");
        // The second argument is the business id; null here, filled in by ownerWithBusiness.
        signedIn(userId, null);
        return userId;
    }

    /** A logged-in owner of a new business; answers the business id. */
    private static String ownerWithBusiness(String name) throws Exception {
        String userId = owner().getString("user_id");
        String businessId = business(userId, name);
        signedIn(userId, businessId);
        return businessId;
    }

    private static JSONObject details(String businessId) throws Exception {
        return TestSupport.post("business-details", "id", businessId);
    }

    /** Fills the create form: type "Services" and no tax obligation. */
    private static void fillForm(CreateBusinessActivity a, String name) {
        type(a, R.id.edit_text_name, name);
        type(a, R.id.edit_text_description, "Repairs");
        type(a, R.id.edit_text_address, "Kenyatta Avenue 5");
        ((Spinner) a.findViewById(R.id.spinner_business_type)).setSelection(2);
        // Idling runs the spinner's posted selection callback before submit reads the chosen type.
        ShadowLooper.idleMainLooper();
    }

    private static void confirmSweetAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The id comes from the SweetAlert library's resources, not the app's.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void createBusinessWithoutLogoOpensTheLicenceScreen() throws Exception {
        ownerWithoutBusiness();
        CreateBusinessActivity a = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        fillForm(a, "Fix It");
        click(a, R.id.button_submit);

        // peek leaves the intent in place, so nextScreen can still read it after the wait.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LicenseCodeActivity.class.getName(), nextScreen(a));
        assertEquals("Business details have been created", ShadowToast.getTextOfLatestToast());
        String businessId = TestSupport.prefs().getString("business_id", "");
        assertTrue(TestSupport.prefs().getBoolean("business_created", false));
        // Spinner position 2 is stored as "1". The edit test shows position 1 for "0", so the code
        // is the position minus one.
        assertEquals("1", TestSupport.prefs().getString("business_type", ""));
        JSONObject stored = details(businessId);
        assertEquals("Fix It", stored.getString("name"));
        assertEquals("1", stored.getString("business_type"));
        assertEquals("0", stored.getString("tax_obligation"));
        // Without a picked image the backend holds the literal text "null" as the logo.
        assertEquals("null", stored.getString("logo"));
    }

    @Test
    public void createBusinessNeedsATypeAndATaxPinWhenTaxed() throws Exception {
        ownerWithoutBusiness();
        CreateBusinessActivity a = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        type(a, R.id.edit_text_name, "No Type");
        type(a, R.id.edit_text_description, "Shop");
        type(a, R.id.edit_text_address, "Road 2");
        click(a, R.id.button_submit);
        // Name, description and address are filled, so the missing type alone blocks submission.
        assertEquals("Select Business Type", ShadowToast.getTextOfLatestToast());

        fillForm(a, "Taxed");
        // Turning tax obligation on shows the pin field, and submitting it empty sets a field
        // error instead of starting a screen.
        click(a, R.id.switch_tax_obligation);
        EditText taxPin = a.findViewById(R.id.edit_text_tax_pin);
        assertEquals(View.VISIBLE, taxPin.getVisibility());
        click(a, R.id.button_submit);
        assertEquals("Enter tax pin", String.valueOf(taxPin.getError()));
        // Runs any posted work, so a started screen would show up; none does.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Native graphics mode lets the picked PNG be decoded for real, which the image preview needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createBusinessWithLogoUploadsThePickedImage() throws Exception {
        ownerWithoutBusiness();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        // 64x48 gives a ratio of about 1.333. The check below allows 0.05 around it, so a resized
        // logo of the same shape still passes.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        assertTrue(ImageIO.write(image, "png", png));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        CreateBusinessActivity a = Robolectric.buildActivity(CreateBusinessActivity.class).setup().get();
        fillForm(a, "Logo Shop");
        click(a, R.id.linear_layout_add_image);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the file's URI back as the picker result, as a gallery would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_view).getVisibility());
        click(a, R.id.button_submit);

        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // With a logo the form goes to BusinessActivity, whereas without one it went to the
        // licence screen.
        assertEquals(BusinessActivity.class.getName(), nextScreen(a));
        String logo = details(TestSupport.prefs().getString("business_id", "")).getString("logo");
        assertTrue(logo, logo.startsWith("https://"));
        // Fetches the stored logo URL to prove the backend serves a decodable image.
        try (InputStream in = new URL(logo).openStream()) {
            BufferedImage served = ImageIO.read(in);
            assertNotNull("the served logo is an image", served);
            assertEquals(64f / 48f, (float) served.getWidth() / served.getHeight(), 0.05f);
        }
    }

    @Test
    public void editBusinessLoadsAndSavesTheDetails() throws Exception {
        String businessId = ownerWithBusiness("Old Name");
        BusinessEditActivity a = Robolectric.buildActivity(BusinessEditActivity.class).setup().get();
        EditText name = a.findViewById(R.id.edit_text_name);
        // The form fills from the backend; waiting on the name means the switch and pin below are
        // already loaded.
        TestSupport.waitUntil(() -> name.getText().toString().equals("Old Name"));
        // the taxed business shows its tax pin and type
        assertTrue(((Switch) a.findViewById(R.id.switch_tax_obligation)).isChecked());
        // The pin belongs to the business made in ownerWithBusiness; this test never types it.
        assertEquals("P051234567X", ((EditText) a.findViewById(R.id.edit_text_tax_pin)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_business_type)).getSelectedItemPosition());

        name.setText("New Name");
        type(a, R.id.edit_text_address, "Moi Avenue 9");
        click(a, R.id.button_submit);
        // The save is sent only after this confirmation in the SweetAlert dialog.
        confirmSweetAlert();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Business details have been edited", ShadowToast.getTextOfLatestToast());
        assertEquals("New Name", TestSupport.prefs().getString("business_name", ""));
        JSONObject stored = details(businessId);
        assertEquals("New Name", stored.getString("name"));
        assertEquals("Moi Avenue 9", stored.getString("address"));
        assertEquals("1", stored.getString("tax_obligation"));
        assertEquals("P051234567X", stored.getString("tax_pin"));
        // Only name and address changed; tax flag, pin and type survive the save.
        assertEquals("0", stored.getString("business_type"));
    }

    @Test
    public void creditLimitIsSetShownAgainAndTurnedOff() throws Exception {
        String businessId = ownerWithBusiness("Credit Shop");
        CreditManagementActivity a = Robolectric.buildActivity(CreditManagementActivity.class).setup().get();
        View progress = a.findViewById(R.id.card_view_progress);
        // The progress card hides once current settings have loaded, so the switch then shows the
        // stored state.
        TestSupport.waitUntil(() -> progress.getVisibility() == View.GONE);
        Switch limit = a.findViewById(R.id.switch_credit_limit);
        assertFalse(limit.isChecked());
        limit.performClick();
        type(a, R.id.edit_text_credit_limit, "5000");
        click(a, R.id.button_submit);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Credit management updated", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // business-details returns every value as a string.
        assertEquals("1", details(businessId).getString("enable_credit_limit"));
        assertEquals("5000", details(businessId).getString("credit_limit"));

        // opened again it shows the limit; switched off it sends 0
        CreditManagementActivity b = Robolectric.buildActivity(CreditManagementActivity.class).setup().get();
        EditText field = b.findViewById(R.id.edit_text_credit_limit);
        TestSupport.waitUntil(() -> field.getText().toString().equals("5000"));
        Switch limitB = b.findViewById(R.id.switch_credit_limit);
        assertTrue(limitB.isChecked());
        // Clears the first toast so the next wait ends only on the second save's toast.
        ShadowToast.reset();
        limitB.performClick();
        click(b, R.id.button_submit);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Switched off, the screen sends 0 for both the flag and the limit, replacing 5000.
        assertEquals("0", details(businessId).getString("enable_credit_limit"));
        assertEquals("0", details(businessId).getString("credit_limit"));
    }

    /** Adds an employee through the backend; answers the employee id. */
    private static String employee(String businessId, String first, String role) throws Exception {
        JSONObject r = TestSupport.post("employee-create", "business_id", businessId, "first_name", first,
                "last_name", "Kamau", "phone_number", "0722000000",
                "email", first.toLowerCase() + System.nanoTime() + "@example.com", "employee_role", role);
        assertEquals(1, r.getInt("success"));
        return r.getString("employee_id");
    }

    @Test
    public void employeeListShowsTheStaffAndTheSummary() throws Exception {
        String businessId = ownerWithBusiness("Staff Shop");
        employee(businessId, "Wanjiru", "manager");
        String otieno = employee(businessId, "Otieno", "sales");
        // Disables the second employee, so the summary should count 2 staff and 1 active.
        JSONObject off = TestSupport.post("employee-edit", "id", otieno, "first_name", "Otieno", "last_name", "Kamau",
                "phone_number", "0722000000", "email", "otieno" + System.nanoTime() + "@example.com",
                "employee_role", "sales", "employee_enabled", "0");
        assertEquals(1, off.getInt("success"));

        EmployeeActivity a = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        TextView total = a.findViewById(R.id.text_view_employees);
        // Waits on the total so the counts are filled before they are checked.
        TestSupport.waitUntil(() -> rv.getAdapter() != null && total.getText().toString().equals("2"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("1", ((TextView) a.findViewById(R.id.text_view_active)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_layout_add).getVisibility());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        String rows = TestSupport.screenText(a);
        // The role sent as "manager" is shown as "Manager".
        assertTrue(rows, rows.contains("Wanjiru Kamau") && rows.contains("Manager") && rows.contains("Otieno Kamau"));

        // the search narrows the list by first name
        type(a, R.id.edit_text_search, "wan");
        // The count drops right after typing, and lowercase "wan" matches Wanjiru but not Otieno.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void employeesSeeTheListWithoutTheAddEntry() throws Exception {
        ownerWithBusiness("Empty Shop");
        // Marked as an employee, even a manager sees no add entry.
        TestSupport.prefs().edit().putBoolean("is_employee", true).putString("employee_role", "manager").apply();
        EmployeeActivity a = Robolectric.buildActivity(EmployeeActivity.class).setup().get();
        // With no employees the no-results view shows and the list stays hidden.
        TestSupport.waitUntil(() -> a.findViewById(R.id.linear_layout_no_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.linear_layout_results).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.linear_layout_add).getVisibility());
    }

    @Test
    public void licenceCodeIsRefusedAndTheOwnerStaysAtTheGate() throws Exception {
        ownerWithBusiness("Gate Shop");
        PurchaseLicenseCodeActivity p = Robolectric.buildActivity(PurchaseLicenseCodeActivity.class).setup().get();
        type(p, R.id.edit_text_license_code, "ABCD-EFGH-1234");
        click(p, R.id.button_submit);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refused code leaves license_purchased unset and starts no screen.
        assertEquals("Failed to activate license", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(TestSupport.prefs().getBoolean("license_purchased", false));

        // the gate screen keeps the owner: code and trial both refused
        LicenseCodeActivity g = Robolectric.buildActivity(LicenseCodeActivity.class).setup().get();
        assertNull(shadowOf(g).getNextStartedActivity());
        // An owner of an unlicensed business is not forwarded on opening, unlike the employee
        // below.
        ShadowToast.reset();
        type(g, R.id.edit_text_license_code, "ABCD-EFGH-1234");
        click(g, R.id.button_submit);
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to activate license", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The trial needs confirmation too and is also refused, so the owner stays and the screen
        // does not finish.
        click(g, R.id.text_view_trial_period);
        confirmSweetAlert();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to activate trial", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());
        assertFalse(g.isFinishing());
    }

    @Test
    public void employeeOfAnUnlicensedBusinessIsSentToTheAdministrator() throws Exception {
        ownerWithBusiness("Closed Shop");
        TestSupport.prefs().edit().putBoolean("is_employee", true).putString("employee_role", "sales").apply();
        // An employee opening the gate of an unlicensed business is forwarded at once and the gate
        // finishes, with no code entry.
        LicenseCodeActivity g = Robolectric.buildActivity(LicenseCodeActivity.class).setup().get();
        assertEquals(ContactAdministratorActivity.class.getName(), nextScreen(g));
        assertTrue(g.isFinishing());
    }
}
