/*
 * Signs a user in with email and password and caches the returned account and business profile in
 * the "telepos" preferences. onCreate starts an asynchronous Firebase instance-ID lookup that
 * fills token, hides the progress card, and wires the forgot-password, register and submit
 * controls. Submitting runs loginProcess, which checks both fields, posts them together with the
 * token, and on success stores the profile and opens VerificationActivity. onResume checks the
 * logged_in flag that this success path writes, so a stored session goes on to PinActivity instead
 * of showing this form.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;

    CardView cardViewProgress;

    EditText editTextEmail;
    EditText editTextPassword;

    Button buttonRegister;

    TextView textViewForgotPassword;

    /**
     * Holds the Firebase instance-ID token once the lookup in onCreate succeeds; until then, or if
     * that lookup fails, loginProcess sends the literal text "null" as firebase_token.
     */
    String token = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The lookup is asynchronous and its callback can arrive after a quick first submit, so
        // the token that is sent depends on timing. A failed task only logs a warning and leaves
        // token unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("MainActivity", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                    }
                });

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; loginProcess shows it before the request, and both response callbacks
        // hide it again.
        cardViewProgress.setVisibility(View.GONE);

        editTextEmail = findViewById(R.id.edit_text_email);
        editTextPassword = findViewById(R.id.edit_text_password);

        textViewForgotPassword = findViewById(R.id.text_view_forgot_password);
        textViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // The login itself is wired to R.id.button_submit below.
        buttonRegister = findViewById(R.id.button_register);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
                startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.button_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginProcess();
            }
        });
    }

    /**
     * Reads both fields at call time, so the Retry actions that call it again send whatever the
     * user has typed since. Email is checked first and an empty value returns before the password
     * is looked at, so each call sets at most one field error.
     */
    private void loginProcess() {
        final String email = editTextEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
            return;
        }

        final String password = editTextPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Enter password");
            return;
        }

        Log.d("TOKEN", token);

        // Stays visible while the request is in flight, until onResponse or onError hides it.
        cardViewProgress.setVisibility(View.VISIBLE);

        // The credentials and token go as form body parameters at high priority. The reply is
        // parsed as a JSON object whose integer "success" field picks the branch below.
        AndroidNetworking.post("https://pos-backend.example/api/v1/login-user")
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .addBodyParameter("firebase_token", token)
                .setTag("login")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Login", "Result " + response.toString());

                        try {
                            // getInt throws JSONException when "success" is absent or not numeric,
                            // which lands in the catch block with a generic message.
                            int result = response.getInt("success");

                            if (result == 1) {
                                Toast.makeText(LoginActivity.this, "Login successful", Toast.LENGTH_LONG).show();

                                // Every field is read before the editor is opened, so if any key
                                // is missing getString throws and nothing is written to
                                // preferences.
                                final String user_id = response.getString("user_id");
                                final String first_name = response.getString("first_name");
                                final String last_name = response.getString("last_name");
                                final String email = response.getString("email");
                                final String phone_number = response.getString("phone_number");
                                final String account_verified = response.getString("account_verified");
                                final String is_employee = response.getString("is_employee");
                                final String employee_role = response.getString("employee_role");
                                final String business_id = response.getString("business_id");
                                final String business_name = response.getString("business_name");
                                final String business_type = response.getString("business_type");
                                final String business_logo = response.getString("business_logo");
                                final String tax_obligation = response.getString("tax_obligation");
                                final String license_purchased = response.getString("license_purchased");
                                final String trial_version = response.getString("trial_version");
                                final String trial_version_date = response.getString("trial_version_date");
                                final String business = response.getString("business");
                                final String profile_image = response.getString("profile_image");

                                // This private "telepos" file is the same store that onResume here
                                // and every handler in PinActivity read and reset.
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", Context.MODE_PRIVATE).edit();

                                // On the next launch onResume checks logged_in and skips this
                                // form.
                                editor.putBoolean("logged_in", true);
                                editor.putString("user_id", user_id);
                                editor.putString("first_name", first_name);
                                editor.putString("last_name", last_name);
                                editor.putString("email", email);
                                editor.putString("phone_number", phone_number);
                                editor.putString("employee_role", employee_role);
                                editor.putString("business_id", business_id);
                                editor.putString("business_name", business_name);
                                editor.putString("business_type", business_type);
                                editor.putString("business_logo", business_logo);
                                editor.putString("profile_image", profile_image);

                                editor.putString("license_trial_date", trial_version_date);

                                editor.putBoolean("first_login", false);

                                // Server flags arrive as strings and only "1" (in any case)
                                // becomes true; "0", an empty string or any other value stores
                                // false. The same rule applies to the four flags below.
                                if (account_verified.equalsIgnoreCase("1")) {
                                    editor.putBoolean("account_verified", true);
                                } else {
                                    editor.putBoolean("account_verified", false);
                                }

                                if (license_purchased.equalsIgnoreCase("1")) {
                                    editor.putBoolean("license_purchased", true);
                                } else {
                                    editor.putBoolean("license_purchased", false);
                                }

                                if (trial_version.equalsIgnoreCase("1")) {
                                    editor.putBoolean("license_trial", true);
                                } else {
                                    editor.putBoolean("license_trial", false);
                                }

                                if (is_employee.equalsIgnoreCase("1")) {
                                    editor.putBoolean("is_employee", true);
                                } else {
                                    editor.putBoolean("is_employee", false);
                                }

                                if (business.equalsIgnoreCase("1")) {
                                    editor.putBoolean("business_created", true);
                                } else {
                                    editor.putBoolean("business_created", false);
                                }

                                // The tax obligation flag is stored under the "business_logo" key
                                if (tax_obligation.equalsIgnoreCase("1")) {
                                    editor.putBoolean("business_logo", true);
                                } else {
                                    editor.putBoolean("business_logo", false);
                                }

                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the next activity already reads the
                                // new values.
                                editor.apply();

                                // finish takes this form off the back stack, so Back from
                                // VerificationActivity does not return to it.
                                Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (result == 2) {
                                // Code 2 and every other value that is not 1 are handled alike.
                                // Each reads the server's "message" and shows it in an indefinite
                                // Snackbar whose Retry action calls loginProcess again.
                                final String message = response.getString("message");

                                Snackbar.make(relativeLayout, message, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginProcess();
                                            }
                                        }).show();
                            } else {
                                // This branch also needs a "message" field; if it is absent,
                                // getString throws and the generic error below is shown instead.
                                final String message = response.getString("message");

                                Snackbar.make(relativeLayout, message, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginProcess();
                                            }
                                        }).show();
                            }
                        } catch (JSONException e) {
                            // Covers any JSONException raised above. Tapping the action only
                            // dismisses the bar, so the user resubmits with the form's own button.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network and HTTP failures arrive here instead of onResponse; hiding the
                        // card makes the form usable again.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("LOGIN ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so Back leaves the app rather than revealing an earlier screen.
        finishAffinity();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return to this screen, so a session stored by an
        // earlier login skips the form and asks for the PIN. PinActivity's logout sets logged_in
        // to false, which is why arriving here from it keeps the form.
        final boolean logged_in = getSharedPreferences("telepos", Context.MODE_PRIVATE)
                .getBoolean("logged_in", false);

        if(logged_in) {
            startActivity(new Intent(LoginActivity.this, PinActivity.class));
            finish();
        }
    }
}
