/*
 * Drives the sign-in screens under Robolectric against a live backend and checks what each screen
 * shows, opens and stores. Each test registers a fresh owner straight through the backend, may
 * create a business and write logged-in preferences with signedIn, then builds the activity, types
 * into fields, clicks, and pumps the main looper through TestSupport.waitUntil until a started
 * activity, a toast or a piece of screen text appears. PINs are read back from the mail the
 * backend writes to its outbox, so a PIN can only be read after something has mailed one; these
 * tests rely on business creation and the PIN resets doing so. The tests share the "telepos"
 * preferences and ShadowToast's latest toast, which is why some steps reset the toast before
 * waiting.
 */
package com.cyvorix.pos;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cyvorix.pos.activities.auth.ForgotPinActivity;
import com.cyvorix.pos.activities.auth.LoginActivity;
import com.cyvorix.pos.activities.auth.PinActivity;
import com.cyvorix.pos.activities.auth.VerificationActivity;
import com.cyvorix.pos.activities.settings.ChangePasswordActivity;
import com.cyvorix.pos.activities.settings.ResetPinActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in: password login, PIN unlock, forgotten and reset PINs, password change. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Used both to register every owner and, after a password change, to prove the old password is
     * refused.
     */
    static final String PASSWORD = "secret12";

    @Before
    public void backend() throws InterruptedException {
        // Runs before every test, so no test reaches the backend before it accepts connections; it
        // gives up after about 60 seconds.
        TestSupport.awaitBackend();
    }

    /** Registers an owner; the reply (user_id) plus the email used. */
    static JSONObject owner() throws Exception {
        // nanoTime makes the address differ on every call, so each test registers a new account
        // instead of colliding with one from an earlier test or run.
        String email = "owner" + System.nanoTime() + "@example.com";
        JSONObject r = TestSupport.post("register-user", "country_id", "KE", "first_name", "Amina",
                "last_name", "Otieno", "email", email, "phone_number", "0712345678", "password", PASSWORD);
        // Any success value other than 1 fails the calling test here, before a screen is opened.
        assertEquals(1, r.getInt("success"));
        // put adds the email to the reply and returns that same object, so callers read both
        // user_id and email from one value.
        return r.put("email", email);
    }

    /** Creates a business for the owner through the backend; answers its id. */
    static String business(String userId, String name) throws Exception {
        // tax_obligation "1" makes the business taxed, which the PIN test later sees as the flag
        // stored under "business_logo".
        JSONObject r = TestSupport.post("business-create", "user_id", userId, "name", name,
                "description", "Shop", "address", "Main Street 1", "tax_obligation", "1", "tax_pin", "P051234567X",
                "business_type", "0");
        assertEquals(1, r.getInt("success"));
        return r.getString("business_id");
    }

    /** The state a logged-in owner of that business has on the device. */
    static void signedIn(String userId, String businessId) {
        // apply updates the in-memory preferences at once, so an activity built right afterwards
        // already sees the logged-in state; business_created is true exactly when a business id is
        // given.
        TestSupport.prefs().edit().putBoolean("logged_in", true).putString("user_id", userId)
                .putString("business_id", businessId).putBoolean("business_created", businessId != null)
                .putBoolean("is_employee", false).apply();
    }

    /** The newest PIN mailed to the address. */
    static String mailedPin(String email) throws Exception {
        // A mail can hold several "PIN: n" lines; the loop keeps the last match, so "PIN: 1234 …
        // PIN: 5678" gives "5678". With no mail lastMail answers "", nothing matches and the
        // result is null.
        Matcher m = Pattern.compile("PIN: (\\d+)").matcher(TestSupport.lastMail(email));
        String pin = null;
        while (m.find()) {
            pin = m.group(1);
        }
        return pin;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String nextScreen(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, unlike
        // peekNextStartedActivity; so the waits peek and this call consumes it. Null means no
        // activity was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void waitForToast() throws InterruptedException {
        // The latest toast stays set until ShadowToast.reset(), so callers reset it first when an
        // earlier toast must not end the wait.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void loginStoresTheProfileAndOpensVerification() throws Exception {
        JSONObject owner = owner();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_text_email, owner.getString("email"));
        type(a, R.id.edit_text_password, PASSWORD);
        click(a, R.id.button_submit);

        // Peeks rather than takes, so the intent is still there for nextScreen on the next line.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VerificationActivity.class.getName(), nextScreen(a));
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        // The default false makes this pass only if the key was actually written as true.
        assertTrue(TestSupport.prefs().getBoolean("logged_in", false));
        assertEquals(owner.getString("user_id"), TestSupport.prefs().getString("user_id", ""));
        assertEquals("Amina", TestSupport.prefs().getString("first_name", ""));
        // a new account is not verified yet and holds no business
        assertFalse(TestSupport.prefs().getBoolean("account_verified", true));
        assertFalse(TestSupport.prefs().getBoolean("business_created", true));
        assertFalse(TestSupport.prefs().getBoolean("license_purchased", true));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        JSONObject owner = owner();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_text_email, owner.getString("email"));
        type(a, R.id.edit_text_password, "not-" + PASSWORD);
        click(a, R.id.button_submit);

        // The refusal is shown as text in the window, not as a toast, so screenText is polled
        // until the server's message appears.
        TestSupport.waitUntil(() -> TestSupport.screenText(a).contains("Incorrect email or password"));
        // No started activity means the user stays on the login screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(TestSupport.prefs().getBoolean("logged_in", false));
    }

    /** Types the PIN on the keypad and submits it. */
    private static void enterPin(PinActivity a, String pin) {
        // Indexed by digit: c - '0' turns '7' into 7, so keys[7] is the "7" key; a non-digit
        // character would fall outside the array and throw.
        int[] keys = {R.id.text_view_0, R.id.text_view_1, R.id.text_view_2, R.id.text_view_3, R.id.text_view_4,
                R.id.text_view_5, R.id.text_view_6, R.id.text_view_7, R.id.text_view_8, R.id.text_view_9};
        for (char c : pin.toCharArray()) {
            click(a, keys[c - '0']);
        }
        click(a, R.id.button_submit);
    }

    @Test
    public void pinUnlocksOnlyWithTheUsersPin() throws Exception {
        JSONObject owner = owner();
        String userId = owner.getString("user_id");
        signedIn(userId, business(userId, "Pin Shop"));
        String pin = mailedPin(owner.getString("email"));
        // Picks a PIN sure to differ from the real one: "0000" unless the real PIN is "0000", then
        // "1111".
        String wrong = pin.equals("0000") ? "1111" : "0000";

        PinActivity a = Robolectric.buildActivity(PinActivity.class).setup().get();
        enterPin(a, wrong);
        TestSupport.waitUntil(() -> TestSupport.screenText(a).contains("Incorrect pin"));
        // After a refused PIN the field is cleared, and pressing delete on the empty field leaves
        // it empty rather than failing.
        assertEquals("", ((EditText) a.findViewById(R.id.edit_text_pin)).getText().toString());
        click(a, R.id.image_view_delete);
        assertEquals("", ((EditText) a.findViewById(R.id.edit_text_pin)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());

        enterPin(a, pin);
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VerificationActivity.class.getName(), nextScreen(a));
        // Unlocking stores the business's name and created flag, which signedIn did not write.
        assertEquals("Pin Shop", TestSupport.prefs().getString("business_name", ""));
        assertTrue(TestSupport.prefs().getBoolean("business_created", false));
        // the business is taxed: the sale screens read that flag under "business_logo"
        assertTrue(TestSupport.prefs().getBoolean("business_logo", false));
    }

    @Test
    public void forgottenPinIsMailedAndThenUnlocks() throws Exception {
        JSONObject owner = owner();
        String email = owner.getString("email");
        String userId = owner.getString("user_id");
        signedIn(userId, business(userId, "Forgot Shop"));

        ForgotPinActivity f = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        type(f, R.id.edit_text_email, email);
        click(f, R.id.button_submit);
        // Forgot-PIN leads back to the PIN screen, so the wait ends on that started activity.
        TestSupport.waitUntil(() -> shadowOf(f).peekNextStartedActivity() != null);
        assertEquals(PinActivity.class.getName(), nextScreen(f));
        assertEquals("Pin has been reset", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.lastMail(email).contains("Your new PIN"));

        PinActivity a = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The newest mail is now the reset mail, so this unlocks with the new PIN rather than the
        // one mailed at business creation.
        enterPin(a, mailedPin(email));
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(VerificationActivity.class.getName(), nextScreen(a));
    }

    @Test
    public void forgotPinForAnUnknownEmailIsRefused() throws Exception {
        ForgotPinActivity f = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        // A fresh nanoTime address has never been registered, so the backend must refuse it.
        type(f, R.id.edit_text_email, "nobody" + System.nanoTime() + "@example.com");
        click(f, R.id.button_submit);
        TestSupport.waitUntil(() -> TestSupport.screenText(f).contains("Oops! Account doesn't already exists"));
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void resetPinMailsANewPinThatUnlocks() throws Exception {
        JSONObject owner = owner();
        String email = owner.getString("email");
        String userId = owner.getString("user_id");
        String businessId = business(userId, "Reset Shop");
        signedIn(userId, businessId);
        // Kept to prove below that the reset sent a new mail rather than the test reading the
        // earlier one.
        String before = TestSupport.lastMail(email);

        ResetPinActivity a = Robolectric.buildActivity(ResetPinActivity.class).setup().get();
        click(a, R.id.button_reset_pin);
        waitForToast();
        assertEquals("Pin has been reset", ShadowToast.getTextOfLatestToast());
        // isFinishing shows the screen closed itself after the reset succeeded.
        assertTrue(a.isFinishing());
        assertFalse(TestSupport.lastMail(email).equals(before));

        // Checks the new PIN directly against the backend's PIN login, which must answer the same
        // owner.
        JSONObject unlock = TestSupport.post("login-user-pin", "business_id", businessId, "pin", mailedPin(email));
        assertEquals(1, unlock.getInt("success"));
        assertEquals(userId, unlock.getString("user_id"));
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndTheConfirmation() throws Exception {
        JSONObject owner = owner();
        String userId = owner.getString("user_id");
        signedIn(userId, business(userId, "Password Shop"));
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // confirmation differs: refused on the device
        type(a, R.id.edit_text_current_password, PASSWORD);
        type(a, R.id.edit_text_new_password, "newpass34");
        type(a, R.id.edit_text_confirm_password, "newpass35");
        click(a, R.id.button_submit);
        assertEquals("Password don't match", ShadowToast.getTextOfLatestToast());

        // wrong current password: the server's message
        ShadowToast.reset();
        type(a, R.id.edit_text_current_password, "wrong-one");
        // The new-password field still holds "newpass34", so now both match and only the current
        // password is wrong.
        type(a, R.id.edit_text_confirm_password, "newpass34");
        click(a, R.id.button_submit);
        waitForToast();
        assertEquals("Current password is incorrect", ShadowToast.getTextOfLatestToast());
        // A refused change leaves the screen open for another try.
        assertFalse(a.isFinishing());

        ShadowToast.reset();
        // Only the current password changes; new and confirmation both stay "newpass34".
        type(a, R.id.edit_text_current_password, PASSWORD);
        click(a, R.id.button_submit);
        waitForToast();
        assertEquals("Password has been changed", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        String email = owner.getString("email");
        assertEquals(1, TestSupport.post("login-user", "email", email, "password", "newpass34").getInt("success"));
        // After the change the old password no longer logs in: the backend answers 2 instead of 1.
        assertEquals(2, TestSupport.post("login-user", "email", email, "password", PASSWORD).getInt("success"));
    }
}
