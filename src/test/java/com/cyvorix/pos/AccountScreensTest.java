/*
 * Robolectric tests that drive the sign-up, verification, password reset, business choice and
 * logout screens against the backend reached through TestSupport. Each test seeds preferences or
 * creates records by direct posts, builds an activity and clicks through it. It then checks the
 * next started screen, the latest toast, saved preferences, and what the backend answers
 * afterwards. setUp waits for the backend and clears preferences, so no test inherits another's
 * login or business. Addresses built from System.nanoTime keep accounts apart across runs.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.activities.auth.BusinessActivity;
import com.cyvorix.pos.activities.auth.ContactAdministratorActivity;
import com.cyvorix.pos.activities.auth.CountryActivity;
import com.cyvorix.pos.activities.auth.ForgotPasswordActivity;
import com.cyvorix.pos.activities.auth.LicenseCodeActivity;
import com.cyvorix.pos.activities.auth.LoginActivity;
import com.cyvorix.pos.activities.auth.VerificationActivity;
import com.cyvorix.pos.activities.notification.NotificationActivity;
import com.cyvorix.pos.activities.settings.CreateBusinessActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, verification, password reset, business choice, contact-administrator and the owner's home. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.awaitBackend();
        TestSupport.prefs().edit().clear().commit();
    }

    /** Registers an account straight at the backend; answers its user_id. */
    private static String register(String email, String password) throws Exception {
        // Every account gets the same fixed profile; only email and password vary. Any success
        // other than 1 fails the calling test here.
        JSONObject r = TestSupport.post("register-user", "country_id", "KE", "first_name", "Amina",
                "last_name", "Otieno", "email", email, "phone_number", "0712345678", "password", password);
        assertEquals(1, r.getInt("success"));
        return r.getString("user_id");
    }

    private static String createBusiness(String userId, String name, String type) throws Exception {
        // An untaxed business with the literal text "null" as pin. type is sent as the backend's
        // business_type code.
        JSONObject r = TestSupport.post("business-create", "user_id", userId, "name", name, "description", "Shop",
                "address", "Main street", "tax_obligation", "0", "tax_pin", "null", "business_type", type);
        assertEquals(1, r.getInt("success"));
        return r.getString("business_id");
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The code or token that follows the given words in the newest mail to this address. */
    private static String mailedCode(String email, String words) throws Exception {
        // Takes the first digit run after the words, skipping any non-digits between. With "Your
        // verification code: 483920" it yields 483920. words is used as a regex, so it must hold
        // no regex metacharacters.
        Matcher m = Pattern.compile(words + "[^0-9]*([0-9]+)").matcher(TestSupport.lastMail(email));
        assertTrue("no code in mail", m.find());
        return m.group(1);
    }

    private static String next(Activity a) {
        // getNextStartedActivity consumes the intent, so each launch is seen once; null means
        // nothing was started since the last call.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signUpWithACountryFromTheListThenLogIn() throws Exception {
        String email = "signup" + System.nanoTime() + "@example.com";
        CountryActivity a = Robolectric.buildActivity(CountryActivity.class).setup().get();
        Spinner spinner = a.findViewById(R.id.spinner_country);
        // The country list fills asynchronously. Waiting for more than one item and requiring an
        // index above 0 means the first entry never counts as Kenya.
        TestSupport.waitUntil(() -> spinner.getAdapter().getCount() > 1);
        int kenya = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if ("Kenya".equals(spinner.getAdapter().getItem(i))) {
                kenya = i;
            }
        }
        assertTrue(kenya > 0);
        spinner.setSelection(kenya);
        type(a, R.id.edit_text_first_name, "Amina");
        type(a, R.id.edit_text_last_name, "Otieno");
        type(a, R.id.edit_text_email, email);
        type(a, R.id.edit_text_phone_number, "0712345678");
        type(a, R.id.edit_text_password, "secret1");
        type(a, R.id.edit_text_confirm_password, "secret1");
        a.findViewById(R.id.button_submit).performClick();
        // The screen finishes only after the backend accepts the registration, so the toast is
        // read after that.
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Account has been created", ShadowToast.getTextOfLatestToast());

        // The new account can log in but is still unverified, and the chosen spinner entry was
        // stored as country code KE.
        JSONObject login = TestSupport.post("login-user", "email", email, "password", "secret1", "firebase_token", "t");
        assertEquals(1, login.getInt("success"));
        assertEquals("0", login.getString("account_verified"));
        JSONObject profile = TestSupport.post("profile-details", "user_id", login.getString("user_id"));
        assertEquals("KE", profile.getString("country"));
    }

    @Test
    public void verifyAccountWithTheMailedCode() throws Exception {
        String email = "verify" + System.nanoTime() + "@example.com";
        String userId = register(email, "secret1");
        TestSupport.prefs().edit().putString("user_id", userId).putBoolean("account_verified", false).commit();

        VerificationActivity a = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // Opening the screen for an unverified user sends the code mail. The code is read only
        // once this toast shows the mail went out.
        TestSupport.waitUntil(() -> "Verification code has been sent".equals(ShadowToast.getTextOfLatestToast()));
        String code = mailedCode(email, "Your verification code");

        // a wrong code is refused and the screen stays
        type(a, R.id.edit_text_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(() -> TestSupport.screenText(a).contains("Incorrect verification code"));
        // A refused code starts no screen.
        assertNull(next(a));

        // The right code finishes the screen and opens business creation. It also marks the
        // account verified both in preferences and at the backend.
        type(a, R.id.edit_text_code, code);
        a.findViewById(R.id.button_submit).performClick();
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(CreateBusinessActivity.class.getName(), next(a));
        assertTrue(TestSupport.prefs().getBoolean("account_verified", false));
        JSONObject login = TestSupport.post("login-user", "email", email, "password", "secret1", "firebase_token", "t");
        assertEquals("1", login.getString("account_verified"));
    }

    @Test
    public void resetAForgottenPasswordWithTheMailedCode() throws Exception {
        String email = "forgot" + System.nanoTime() + "@example.com";
        register(email, "oldpass1");

        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.edit_text_email, email);
        a.findViewById(R.id.button_submit).performClick();
        // The reset section shows only after the reset mail was requested, so the code is read
        // after this wait.
        TestSupport.waitUntil(() -> a.findViewById(R.id.linear_layout_reset).getVisibility() == View.VISIBLE);
        type(a, R.id.edit_text_code, mailedCode(email, "reset"));
        type(a, R.id.edit_text_password, "newpass2");
        type(a, R.id.edit_text_confirm_password, "newpass2");
        a.findViewById(R.id.button_reset).performClick();
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("Password has been reset", ShadowToast.getTextOfLatestToast());

        // The new password logs in with success 1; the old one is answered with success 2.
        assertEquals(1, TestSupport.post("login-user", "email", email, "password", "newpass2",
                "firebase_token", "t").getInt("success"));
        assertEquals(2, TestSupport.post("login-user", "email", email, "password", "oldpass1",
                "firebase_token", "t").getInt("success"));
    }

    @Test
    public void chooseABusinessOrCreateOne() throws Exception {
        String userId = register("owner" + System.nanoTime() + "@example.com", "secret1");
        String shopId = createBusiness(userId, "Corner Shop", "1");
        createBusiness(userId, "Bakery", "3");
        TestSupport.prefs().edit().putString("user_id", userId).putBoolean("logged_in", true).commit();

        BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Waits until both businesses are loaded. The exact 1080x1920 measure and layout make the
        // RecyclerView create row views, which screenText and getChildAt need.
        TestSupport.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Rows are expected in creation order, shop before bakery.
        assertTrue(TestSupport.screenText(a).contains("Corner Shop\nBakery\n"));

        // Choosing a row stores that business's id, name and created flag and goes to the licence
        // screen.
        rv.getChildAt(0).performClick();
        assertEquals(LicenseCodeActivity.class.getName(), next(a));
        assertEquals(shopId, TestSupport.prefs().getString("business_id", ""));
        assertEquals("Corner Shop", TestSupport.prefs().getString("business_name", ""));
        assertTrue(TestSupport.prefs().getBoolean("business_created", false));

        a.findViewById(R.id.button_create_business).performClick();
        assertEquals(CreateBusinessActivity.class.getName(), next(a));
        // The default true makes a missing key fail, so this proves business_created was written
        // as false.
        assertFalse(TestSupport.prefs().getBoolean("business_created", true));
    }

    @Test
    public void contactAdministratorLogsOut() {
        TestSupport.prefs().edit().putBoolean("logged_in", true).putString("user_id", "7")
                .putString("business_id", "3").putBoolean("is_employee", true).commit();
        ContactAdministratorActivity a = Robolectric.buildActivity(ContactAdministratorActivity.class).setup().get();
        assertTrue(TestSupport.screenText(a).contains("contact your administrator"));

        a.findViewById(R.id.text_view_logout).performClick();
        // Logout asks for confirmation first; only the dialog's confirm button signs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
        assertFalse(TestSupport.prefs().getBoolean("logged_in", true));
        // Ids are blanked to empty strings rather than removed, as the null defaults show.
        assertEquals("", TestSupport.prefs().getString("user_id", null));
        assertEquals("", TestSupport.prefs().getString("business_id", null));
    }

    @Test
    public void ownerHomeShowsShortcutsAndOpensNotifications() throws Exception {
        String userId = register("home" + System.nanoTime() + "@example.com", "secret1");
        String businessId = createBusiness(userId, "Farm Produce", "3");
        TestSupport.prefs().edit().putBoolean("logged_in", true).putString("user_id", userId)
                .putString("business_id", businessId).putString("business_type", "3")
                .putString("first_name", "Amina").putBoolean("is_employee", false).commit();

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the licence check answers (nothing bought, no trial) and the home stays open
        TestSupport.waitUntil(() -> TestSupport.prefs().contains("license_trial_date"));
        assertNull(next(a));
        assertFalse(a.isFinishing());
        String text = TestSupport.screenText(a);
        // Matched as substrings of all screen text, so each label only has to appear somewhere.
        for (String s : new String[]{"Amina", "New sale", "Items", "Sale history", "Customers", "Reports", "Expenses", "Inputs",
                "Notifications", "Production"}) {
            assertTrue(s + " missing in:\n" + text, text.contains(s));
        }

        a.findViewById(R.id.card_view_notifications).performClick();
        assertEquals(NotificationActivity.class.getName(), next(a));

        ((ViewGroup) a.findViewById(R.id.top_navigation_constraint)).getChildAt(0).performClick();
        // The first child of the top bar opens MainActivity again.
        assertEquals(MainActivity.class.getName(), next(a));
    }
}
