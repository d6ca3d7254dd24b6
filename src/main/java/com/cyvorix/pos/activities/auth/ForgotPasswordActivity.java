/*
 * Runs a two-step password reset against the server. forgotPassword posts the entered email and,
 * when the server answers success 1, reveals the hidden reset section. resetPassword then posts
 * the email, the code and the new password, and finishes the activity on success so the previous
 * screen returns. Both requests share the progress card and show an indefinite snackbar for every
 * failure, with the server's own message only for the reset step's code 2.
 */
package com.cyvorix.pos.activities.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset: the server e-mails a reset code for the account email; the code and a new
 * password then set the new password. Back to the login screen on success.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Root layout, the anchor for every snackbar here.
     */
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextEmail;
    EditText editTextCode;
    EditText editTextPassword;
    /**
     * Must equal editTextPassword before the reset request is sent; its own value is never sent.
     */
    EditText editTextConfirmPassword;

    LinearLayout linearLayoutReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextEmail = findViewById(R.id.edit_text_email);
        editTextCode = findViewById(R.id.edit_text_code);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextConfirmPassword = findViewById(R.id.edit_text_confirm_password);

        // Shown once a reset code has been sent
        linearLayoutReset = findViewById(R.id.linear_layout_reset);
        linearLayoutReset.setVisibility(View.GONE);

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First step: only the email field is read.
                forgotPassword();
            }
        });

        Button buttonReset = findViewById(R.id.button_reset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second step reads the email field again rather than a stored copy, so
                // editing the email after the code was sent changes which account the reset is
                // sent for.
                resetPassword();
            }
        });
    }

    /**
     * Step one asks the server to send a reset code to the typed email; on success the reset
     * fields appear.
     */
    private void forgotPassword() {
        String email = editTextEmail.getText().toString();

        // An empty email stops here with an inline error and no request.
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
        } else {
            // The progress card covers the form until the reply or error callback hides it.
            cardViewProgress.setVisibility(View.VISIBLE);

            AndroidNetworking.post("https://pos-backend.example/api/v1/user-forgot-password")
                    .addBodyParameter("email", email)
                    .setTag("forgot-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Forgot Password", "Result " + response.toString());

                            try {
                                // Success codes are 1 for code sent, 2 for no such account, and
                                // anything else for a generic failure. A reply without a numeric
                                // success falls to the catch.
                                int success = response.getInt("success");

                                if (success == 1) {
                                    Toast.makeText(ForgotPasswordActivity.this, "Reset code has been sent", Toast.LENGTH_LONG).show();
                                    // The code and new-password fields are revealed and stay
                                    // visible if the user asks for another code.
                                    linearLayoutReset.setVisibility(View.VISIBLE);
                                } else if (success == 2) {
                                    // For code 2, the message shown reports that no account exists
                                    // for the email.
                                    Snackbar.make(relativeLayout, "Oops! Account doesn't already exists", Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                } else {
                                    // Any other success value gets this generic account message.
                                    Snackbar.make(relativeLayout, "Oops! Account couldnt be retrieved", Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE )
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // Progress is hidden on a transport failure as well, so the form is
                            // usable again.
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("FORGOT ERROR", error.toString());

                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE )
                                    .setAction("Dismiss", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .show();
                        }
                    });
        }
    }

    /**
     * Step two sends the email, code and new password in one request, after checking every field
     * locally in order.
     */
    private void resetPassword() {
        String email = editTextEmail.getText().toString();
        String code = editTextCode.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        // Validation runs field by field and shows only the first problem. The email is checked
        // again because it may have been cleared since the code was sent.
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
        } else if (TextUtils.isEmpty(code)) {
            editTextCode.setError("Enter code");
        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Enter new password");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            editTextConfirmPassword.setError("Enter confirm password");
        } else if (!password.equals(confirmPassword)) {
            // The password and confirmation must match exactly; only the password goes to the
            // server.
            Toast.makeText(ForgotPasswordActivity.this, "Password don't match", Toast.LENGTH_SHORT).show();
        } else {
            cardViewProgress.setVisibility(View.VISIBLE);

            // The code the user typed is sent with the email and new password, and the server
            // decides whether the code matches.
            AndroidNetworking.post("https://pos-backend.example/api/v1/user-reset-password")
                    .addBodyParameter("email", email)
                    .addBodyParameter("code", code)
                    .addBodyParameter("password", password)
                    .setTag("reset-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Reset Password", "Result " + response.toString());

                            try {
                                // A value of 1 means the password was reset; 2 carries a server
                                // message, shown as is; other values show a generic failure.
                                int success = response.getInt("success");

                                if (success == 1) {
                                    // The toast is shown before finish and outlives this activity.
                                    Toast.makeText(ForgotPasswordActivity.this, "Password has been reset", Toast.LENGTH_LONG).show();
                                    // back to the login screen below
                                    finish();
                                } else if (success == 2) {
                                    // A code 2 reply without a message throws here and ends in the
                                    // catch's generic snackbar instead.
                                    String message = response.getString("message");
                                    Snackbar.make(relativeLayout, message, Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                } else {
                                    Snackbar.make(relativeLayout, "Failed to reset password", Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                // A parsing problem in either step ends here; the progress card
                                // was already hidden at the top of onResponse.
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE )
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // Progress is hidden on a transport failure too; the email, code and
                            // password fields keep their contents for another attempt.
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("RESET ERROR", error.toString());

                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE )
                                    .setAction("Dismiss", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .show();
                        }
                    });
        }
    }
}
