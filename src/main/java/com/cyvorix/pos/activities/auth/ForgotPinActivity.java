/*
 * Lets a user who has lost their PIN send an email address to the server so that the PIN is reset.
 * onCreate binds the views and hides the progress card, the submit button calls forgotPin, and the
 * request callbacks hide the card again. The integer success field of the JSON reply picks the
 * outcome: 1 moves on to PinActivity, 2 reports an unknown account, and any other value reports a
 * generic failure. Failures are shown as Snackbars anchored on the root layout, which is why
 * relativeLayout is kept as a field.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * The fields are assigned in onCreate and read later by the network callbacks, so forgotPin relies
 * on onCreate having run first.
 */
public class ForgotPinActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pin);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The card stays hidden until a request is in flight. forgotPin shows it, and the first
        // step of both callbacks hides it, so the spinner never outlives a request.
        cardViewProgress.setVisibility(View.GONE);

        editTextEmail = findViewById(R.id.edit_text_email);

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPin();
            }
        });
    }

    private void forgotPin() {
        // Only a completely empty field is rejected here. Whitespace or a malformed address is
        // still sent to the server as typed.
        String email = editTextEmail.getText().toString();

        if (TextUtils.isEmpty(email)) {
            // The message appears on the field itself and no request is made, so the progress card
            // stays hidden.
            editTextEmail.setError("Enter email");
        } else {
            cardViewProgress.setVisibility(View.VISIBLE);

            // The email is sent as a form body parameter at high priority. The tag groups the
            // request inside the networking library so that it can be cancelled by tag.
            AndroidNetworking.post("https://pos-api.example/api/v1/profile-update-pin-email")
                    .addBodyParameter("email", email)
                    .setTag("forgot-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        // The library calls onResponse only when the reply parsed as a JSON
                        // object. Transport and HTTP failures go to onError instead.
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Reset Account", "Result " + response.toString());

                            try {
                                // getInt throws JSONException when success is missing or not
                                // numeric, which sends control to the catch block below rather
                                // than to any branch.
                                int success = response.getInt("success");

                                if (success == 1) {
                                    Toast.makeText(ForgotPinActivity.this, "Pin has been reset", Toast.LENGTH_LONG).show();

                                    // finish() removes this screen from the back stack, so
                                    // pressing back on PinActivity does not return to the email
                                    // form.
                                    Intent intent = new Intent(ForgotPinActivity.this, PinActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (success == 2) {
                                    // An indefinite Snackbar stays on screen until it is dismissed
                                    // or replaced. Each new result shown on relativeLayout takes
                                    // its place.
                                    Snackbar.make(relativeLayout, "Oops! Account doesn't already exists", Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                } else {
                                    // This branch covers every success value other than 1 and 2,
                                    // including 0 and negative numbers.
                                    Snackbar.make(relativeLayout, "Oops! Account couldnt be retrieved", Snackbar.LENGTH_INDEFINITE )
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            })
                                            .show();
                                }
                            } catch (JSONException e) {
                                // This is reached when the reply has no usable success field, for
                                // example when it is an error object without that key.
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

                        // The library calls onError instead of onResponse when the request fails.
                        // The error is only logged, and the user may tap submit again.
                        @Override
                        public void onError(ANError error) {
                            // handle error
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

}
