/*
 * Collects a new customer's details and posts them to the server for the business stored in the
 * "telepos" preferences. createCustomer validates the fields in form order and stops at the first
 * required field that is empty. It then shows a progress card while the request runs. A response
 * with success 1 closes the screen, success 3 shows the server's own message, and other values
 * show a generic failure.
 */
package com.cyvorix.pos.activities.customer;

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

public class CustomerCreateActivity extends BaseActivity {

    EditText editTextFirstName, editTextLastName, editTextEmail, editTextPhoneNumber, editTextNotes;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_create);

        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        relativeLayout = findViewById(R.id.relative_layout);
        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextEmail = findViewById(R.id.edit_text_email);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextNotes = findViewById(R.id.edit_text_notes);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createCustomer();
            }
        });
    }

    /**
     * First name, last name and phone number are required. Each is checked in that order and only
     * the first empty one gets an error mark, so with both names blank just the first name is
     * flagged.
     */
    private void createCustomer() {
        String first_name = editTextFirstName.getText().toString();
        if (TextUtils.isEmpty(first_name)) {
            editTextFirstName.setError("Enter first name");
            return;
        }

        String last_name = editTextLastName.getText().toString();
        if (TextUtils.isEmpty(last_name)) {
            editTextLastName.setError("Enter last name");
            return;
        }

        String email = editTextEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            // An empty email is sent as the four-letter text "null", not omitted; notes below are
            // handled the same way.
            email = "null";
        }

        // Phone number is checked after email, but email is optional, so an empty email does not
        // block submission.
        String phone_number = editTextPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone_number)) {
            editTextPhoneNumber.setError("Enter phone number");
            return;
        }

        String notes = editTextNotes.getText().toString();
        if (TextUtils.isEmpty(notes)) {
            notes = "null";
        }

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // A missing business id falls back to the key name itself as the value.
        String business_id = sharedPreferences.getString("business_id", "business_id");

        final String finalEmail = email;
        final String finalNotes = notes;

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-create")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("email", finalEmail)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("notes", finalNotes)
                .setTag("customer-create")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Customer", "Result " + response.toString());

                        try {

                            // A missing or non-integer success key goes to the catch below and
                            // shows the Snackbar instead of a toast.
                            int success = response.getInt("success");

                            if (success == 1) {
                                Toast.makeText(CustomerCreateActivity.this, "Customer has been created", Toast.LENGTH_LONG).show();
                                finish();

                            } else if (success == 3) {

                                // Success 3 expects a message key; if it is absent, the
                                // JSONException path runs instead of the toast.
                                String message = response.getString("message");

                                Toast.makeText(CustomerCreateActivity.this, message, Toast.LENGTH_LONG).show();

                            } else {

                                // Any code other than 1 or 3 keeps the form open with the entered
                                // values so the user can resubmit.
                                Toast.makeText(CustomerCreateActivity.this, "Failed to add customer", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {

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

                        // Hiding the progress card before the Snackbar leaves the form usable
                        // again after a network failure.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CUSTOMER ERROR", anError.toString());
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
}
