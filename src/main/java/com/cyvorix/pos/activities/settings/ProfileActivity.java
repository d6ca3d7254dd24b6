/*
 * Shows and edits the signed-in user's profile, keeping the "telepos" preferences and the server
 * in step. On create the four fields are filled from the stored preferences, then getDetails posts
 * the stored user_id and, once a full reply is parsed, overwrites both the fields and the
 * preferences through saveProfile. editProfile checks the fields in order, posts all four with the
 * user_id, and stores them locally only when the reply's success is 1. The progress card is shown
 * before each request and hidden first thing in every callback.
 */
package com.cyvorix.pos.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile, opened from the home screens' navigation. Details are loaded on
 * open and edited in place; the name, phone and email preferences are kept in step with the server.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Read by editProfile on submit and overwritten by the getDetails reply; until that reply
     * arrives they hold the stored preference values.
     */
    EditText editTextFirstName, editTextLastName, editTextPhoneNumber, editTextEmail;
    /**
     * Progress overlay shown only while a request is running.
     */
    CardView cardViewProgress;
    /**
     * Anchor view for the Snackbars shown on a malformed reply or a failed request.
     */
    RelativeLayout relativeLayout;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_profile);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start so the overlay appears only between a request and its callback.
        cardViewProgress.setVisibility(View.GONE);

        relativeLayout = findViewById(R.id.relative_layout);

        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextEmail = findViewById(R.id.edit_text_email);

        // Show the stored values until the details arrive
        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        editTextFirstName.setText(prefs.getString("first_name", ""));
        editTextLastName.setText(prefs.getString("last_name", ""));
        editTextPhoneNumber.setText(prefs.getString("phone_number", ""));
        editTextEmail.setText(prefs.getString("email", ""));

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editProfile();
            }
        });

        // Runs last, after the fields are bound and prefilled, so a reply replaces the stored
        // values; if the request fails, the stored values stay on screen.
        getDetails();
    }

    /**
     * Writes all four keys in one editor; apply commits in the background. It is only called with
     * values the server sent or accepted, so the stored profile follows the server.
     */
    private void saveProfile(String first_name, String last_name, String phone_number, String email) {
        SharedPreferences.Editor editor = getSharedPreferences("telepos", MODE_PRIVATE).edit();
        editor.putString("first_name", first_name);
        editor.putString("last_name", last_name);
        editor.putString("phone_number", phone_number);
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * Validation stops at the first empty field and sends nothing. With a blank phone number, for
     * example, both names pass, the phone field gets its error, and the email is never checked.
     */
    private void editProfile() {
        final String first_name = editTextFirstName.getText().toString();
        if (TextUtils.isEmpty(first_name)) {
            editTextFirstName.setError("Enter first name");
            return;
        }

        final String last_name = editTextLastName.getText().toString();
        if (TextUtils.isEmpty(last_name)) {
            editTextLastName.setError("Enter last name");
            return;
        }

        final String phone_number = editTextPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone_number)) {
            editTextPhoneNumber.setError("Enter phone number");
            return;
        }

        final String email = editTextEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
            return;
        }

        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        // Same user_id key that getDetails reads.
        String user_id = prefs.getString("user_id", "user_id");

        // Both callbacks below hide it again, so it never stays up after a reply or failure.
        cardViewProgress.setVisibility(View.VISIBLE);

        // The four values are captured as final locals, so on success the callback stores exactly
        // what was sent, even if the fields were edited while the request ran.
        AndroidNetworking.post("https://pos-backend.example/api/v1/profile-edit")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("email", email)
                .setTag("profile-edit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("PROFILE", "Result " + response.toString());

                        try {
                            // getInt throws JSONException when "success" is missing, which lands
                            // in the catch below with nothing saved.
                            int success = response.getInt("success");
                            // Only code 1 updates the preferences; code 2 shows the server's own
                            // message and any other code a fixed text, and neither of those
                            // touches stored data.
                            if (success == 1) {
                                saveProfile(first_name, last_name, phone_number, email);

                                Toast.makeText(ProfileActivity.this, "Profile has been updated", Toast.LENGTH_LONG).show();
                            } else if (success == 2) {
                                // A code-2 reply without "message" throws here and ends in the
                                // catch instead of a toast.
                                String message = response.getString("message");
                                Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ProfileActivity.this, "Failed to update profile", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be read leaves the fields as typed and the
                            // preferences unchanged; the indefinite Snackbar stays until the user
                            // acts on it.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error nothing is stored and the typed values
                        // remain in the fields.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("PROFILE ERROR", anError.toString());
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                    }
                });
    }

    /**
     * Loads the profile for the stored user_id. The reply must carry all four keys, otherwise
     * nothing on screen or in storage changes.
     */
    private void getDetails() {
        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        String user_id = prefs.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/profile-details")
                .addBodyParameter("user_id", user_id)
                .setTag("profile-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results", response.toString());

                        try {
                            // All four values are read before any field is touched, so one missing
                            // key throws before any setText and leaves every field as it was.
                            String first_name = response.getString("first_name");
                            String last_name = response.getString("last_name");
                            String phone_number = response.getString("phone_number");
                            String email = response.getString("email");

                            editTextFirstName.setText(first_name);
                            editTextLastName.setText(last_name);
                            editTextPhoneNumber.setText(phone_number);
                            editTextEmail.setText(email);

                            // Storing the reply makes the next open prefill with the server's
                            // values before this request even returns.
                            saveProfile(first_name, last_name, phone_number, email);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failure is only logged: no message is shown and the prefilled stored
                        // values stay in place.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("PROFILE ERROR", anError.toString());
                    }
                });
    }
}
