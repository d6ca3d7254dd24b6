/*
 * Collects a new input record from a form and posts it to the server. The name, beneficiary and
 * amount fields are required, and the reference is optional. Two spinners turn the chosen position
 * into numeric code strings held in the payment_method and status fields. The submit button calls
 * createBusiness, which validates in a fixed order and reads the user and business ids from the
 * "telepos" preferences. It then shows the progress card while the request runs and hides it in
 * either callback. A success flag of 1 closes the screen; any other outcome keeps the form so the
 * user can try again.
 */
package com.cyvorix.pos.activities.inputs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputsCreateActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextName;
    EditText editTextBeneficiary;
    EditText editTextAmount;
    EditText editTextReferenceNo;

    Spinner spinnerPaymentMethod;
    Spinner spinnerStatus;

    /**
     * The text "null" marks that no payment method has been chosen yet; createBusiness refuses to
     * send while it holds this value.
     */
    String payment_method = "null";
    /**
     * Also starts as "null", but it is never validated, so "null" is sent as the status when none
     * is picked.
     */
    String status = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inputs_create);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextName = findViewById(R.id.edit_text_name);
        editTextBeneficiary = findViewById(R.id.edit_text_beneficiary);
        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextReferenceNo = findViewById(R.id.edit_text_reference_no);

        // The list order defines the codes: position i (from 1 to 5) becomes the string for i - 1.
        // For example, "Mobile Money" at position 3 becomes "2".
        List<String> paymentList = new ArrayList<>();
        paymentList.add("Select Payment Method");
        paymentList.add("Cash");
        paymentList.add("Credit");
        paymentList.add("Mobile Money");
        paymentList.add("Card");
        paymentList.add("Other");

        spinnerPaymentMethod = findViewById(R.id.spinner_payment_method);

        ArrayAdapter<String> paymentArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, paymentList);
        paymentArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentMethod.setAdapter(paymentArrayAdapter);

        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and changes nothing. Picking it after a real
                // method keeps the earlier code rather than resetting to "null".
                if (i == 0) {

                } else if (i == 1) {

                    payment_method = "0";
                } else if (i == 2) {

                    payment_method = "1";
                } else if (i == 3) {
                    payment_method = "2";
                } else if (i == 4) {

                    payment_method = "3";
                } else if (i == 5) {

                    payment_method = "4";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Positions map to status codes: Pending "0", Paid "1", Cancelled "2". The placeholder at
        // 0 leaves status unchanged.
        List<String> paymentStatusList = new ArrayList<>();
        paymentStatusList.add("Select Payment Status");
        paymentStatusList.add("Pending");
        paymentStatusList.add("Paid");
        paymentStatusList.add("Cancelled");

        spinnerStatus = findViewById(R.id.spinner_status);

        ArrayAdapter<String> statusArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, paymentStatusList);
        statusArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusArrayAdapter);

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {

                } else if (i == 1) {
                    status = "0";
                } else if (i == 2) {
                    status = "1";
                } else if (i == 3) {
                    status = "2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, createBusiness submits an input record.
                createBusiness();
            }
        });

    }

    /**
     * Checks run in order and each one returns at its first failure. Only the first missing
     * required field gets an error mark, and no request is made.
     */
    private void createBusiness() {
        String name = editTextName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError("Enter name");
            return;
        }

        String beneficiary = editTextBeneficiary.getText().toString();
        if (TextUtils.isEmpty(beneficiary)) {
            editTextBeneficiary.setError("Enter beneficiary");
            return;
        }

        // Only emptiness is checked here; the amount's content is posted as typed.
        String amount = editTextAmount.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            editTextAmount.setError("Enter amount");
            return;
        }

        String reference = editTextReferenceNo.getText().toString();
        if (TextUtils.isEmpty(reference)) {
            // An empty reference is sent as the literal text "null" rather than left out.
            reference = "null";
        }

        // This is the last check before sending; status has no matching check.
        if (payment_method.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Payment Method", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Missing preferences fall back to the literal texts "user_id" and "business_id".
        String userId = sharedPreferences.getString("user_id", "user_id");
        String businessId = sharedPreferences.getString("business_id", "business_id");

        // Shown only after validation passes; both response callbacks hide it again.
        cardViewProgress.setVisibility(View.VISIBLE);
        // The tag value is attached to the request through setTag below.
        String TAG = "forgot-password";

        AndroidNetworking.post("https://pos-api.example/api/v1/input-create")
                .addBodyParameter("user_id", userId)
                .addBodyParameter("business_id", businessId)
                .addBodyParameter("name", name)
                .addBodyParameter("beneficiary", beneficiary)
                .addBodyParameter("amount", amount)
                .addBodyParameter("reference_no", reference)
                .addBodyParameter("payment_method", payment_method)
                .addBodyParameter("status", status)
                .setTag(TAG)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Business Create", "Result " + response.toString());
                        try {
                            // Only an integer "success" of 1 counts as added. Any other value
                            // shows a failure toast and keeps the form filled. A missing or
                            // non-integer key throws and leads to the snackbar instead.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(InputsCreateActivity.this, "Input has been added", Toast.LENGTH_LONG).show();
                                // When this screen was opened from InputsActivity, closing it
                                // returns there, and that screen's onResume reloads the list with
                                // the new input.
                                finish();
                            } else {
                                Toast.makeText(InputsCreateActivity.this, "Failed to add expense", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // An indefinite snackbar stays on screen until the user dismisses it.
                            Snackbar snackbar = Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                            snackbar.show();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // The progress card is hidden and the form keeps its values, so the user
                        // can submit again as-is.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("INPUT ERROR", error.toString());
                        Snackbar snackbar = Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                        snackbar.show();
                    }
                });
    }
}
