/*
 * Makes the user confirm their account with a code before the business setup screens. onCreate
 * reads the account_verified flag from the app's private preferences file. If the flag is set, it
 * forwards at once through nextScreen; otherwise it asks the server to send a code for the stored
 * user_id. The submit button posts the typed code with that same user_id. Only a success value of
 * 1 sets the flag and forwards, so later launches skip this screen. Every request shows the
 * progress card when it starts and hides it in both callbacks, and failures appear as Snackbars on
 * the root layout.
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
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.settings.CreateBusinessActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account verification after a login or a correct PIN. A verified account goes straight on to
 * CreateBusinessActivity (which routes to the licence or business screens); otherwise a code is
 * sent to the user and must be entered here first.
 */
public class VerificationActivity extends AppCompatActivity {

    /**
     * Anchor view for every Snackbar on this screen.
     */
    RelativeLayout relativeLayout;
    /**
     * Overlay shown while a request is in flight; each response and error callback hides it again.
     */
    CardView cardViewProgress;

    EditText editTextCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Starts hidden, so the overlay appears only once a request is sent.
        cardViewProgress.setVisibility(View.GONE);

        editTextCode = findViewById(R.id.edit_text_code);

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAccount();
            }
        });

        TextView textViewResendCode = findViewById(R.id.text_view_resend_code);
        textViewResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap posts a new send request, independent of any earlier one still in
                // flight.
                sendVerificationCode();
            }
        });

        // Read only after the views are found, because sendVerificationCode below uses
        // cardViewProgress and relativeLayout straight away.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean account_verified = sharedPreferences.getBoolean("account_verified", false);

        // When the flag is true, no code is requested and this activity finishes before the form
        // is used.
        if (account_verified) {
            nextScreen();
        } else {
            sendVerificationCode();
        }
    }

    /**
     * Finishing here removes this screen from the back stack, so Back from CreateBusinessActivity
     * does not return to verification.
     */
    private void nextScreen() {
        Intent intent = new Intent(VerificationActivity.this, CreateBusinessActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendVerificationCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // The id saved earlier; when none is stored, the literal string "user_id" is posted
        // instead.
        String user_id = sharedPreferences.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // The request is asynchronous, so this method returns while the progress card is still
        // showing; the listener runs later.
        AndroidNetworking.post("https://pos-backend.example/api/v1/user-send-verification-code")
                .addBodyParameter("user_id", user_id)
                .setTag("send-verification-code")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Verification Code", "Result " + response.toString());

                        try {
                            // getInt throws JSONException when success is missing or not numeric,
                            // and control then goes to the catch block below.
                            int success = response.getInt("success");

                            // Any value other than 1, for example 0, is treated as a failed send.
                            if (success == 1) {
                                Toast.makeText(VerificationActivity.this, "Verification code has been sent", Toast.LENGTH_LONG).show();
                            } else {
                                // An indefinite Snackbar stays until acted on; Retry re-enters
                                // this method and posts again with the user_id stored at that
                                // moment.
                                Snackbar.make(relativeLayout, "Failed to send verification code", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                sendVerificationCode();
                                            }
                                        }).show();
                            }
                        } catch (JSONException e) {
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
                        cardViewProgress.setVisibility(View.GONE);
                        // Runs instead of onResponse when the request fails; the Dismiss action
                        // only closes the Snackbar, so the user resends with the resend link.
                        Log.d("VERIFICATION ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }

    /**
     * Checks the typed code, posts it with the stored user_id and, on success, saves
     * account_verified before moving on.
     */
    private void verifyAccount() {
        String code = editTextCode.getText().toString();

        // An empty field stops here with an inline error and sends nothing; text made only of
        // spaces is not empty and is sent.
        if (TextUtils.isEmpty(code)) {
            editTextCode.setError("Enter code");
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Uses the same fallback as sendVerificationCode, so both requests always carry the same
        // user_id.
        String user_id = sharedPreferences.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/user-account-verification")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("code", code)
                .setTag("account-verification")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Verification", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");

                            // Only 1 means verified; the flag is written before nextScreen so that
                            // the next onCreate forwards immediately.
                            if (success == 1) {
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("account_verified", true);
                                // apply saves in the background but updates the in-memory
                                // preferences at once, so any read after this line already sees
                                // true.
                                editor.apply();

                                Toast.makeText(VerificationActivity.this, "Account has been verified", Toast.LENGTH_LONG).show();
                                nextScreen();
                            } else {
                                // Clears the rejected code so the next attempt starts from an
                                // empty field; the user must press submit again.
                                editTextCode.setText("");

                                Snackbar.make(relativeLayout, "Incorrect verification code", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Try again!", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            }
                        } catch (JSONException e) {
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
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("VERIFICATION ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }
}
