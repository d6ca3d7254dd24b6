/*
 * Lets the business owner turn a credit limit on or off and set its amount. On creation,
 * getDetails fetches the business by its stored id and prefills the switch and amount; the submit
 * button sends the flag and amount through changeCreditLimit and closes the screen on success. The
 * enable_credit_limit field is shared state: both the switch listener and the details response
 * write it, and changeCreditLimit reads it when sending.
 */
package com.cyvorix.pos.activities.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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

public class CreditManagementActivity extends BaseActivity {

    CardView cardViewProgress;
    RelativeLayout relativeLayout;
    EditText editTextCreditLimit;
    Switch switchEnableCreditLimit;
    /**
     * "1" while credit limits are enabled and "0" otherwise; it is sent to the backend exactly as
     * stored.
     */
    String enable_credit_limit = "0";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_management);

        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        relativeLayout = findViewById(R.id.relative_layout);

        editTextCreditLimit = findViewById(R.id.edit_text_credit_limit);
        // Hidden to match the default flag of "0"; the switch listener and the details response
        // reveal it.
        editTextCreditLimit.setVisibility(View.GONE);

        switchEnableCreditLimit = findViewById(R.id.switch_credit_limit);
        switchEnableCreditLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the flag and the amount field's visibility in step; turning the switch off
                // keeps any typed amount, but changeCreditLimit replaces it with "0".
                if (b){
                    enable_credit_limit = "1";
                    editTextCreditLimit.setVisibility(View.VISIBLE);
                }
                else{
                    enable_credit_limit = "0";
                    editTextCreditLimit.setVisibility(View.GONE);

                }
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button button_submit = findViewById(R.id.button_submit);
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCreditLimit();
            }
        });

        // Runs once per creation and returns asynchronously, so the prefill can land after the
        // user has already touched the switch.
        getDetails();

    }

    /**
     * When enabled, the amount must be non-empty. When disabled, the amount is forced to "0"
     * whatever the field holds, so with the switch off and "500" typed, the request carries
     * enable_credit_limit "0" and credit_limit "0".
     */
    private void changeCreditLimit(){
        String credit_limit = editTextCreditLimit.getText().toString();
        if (enable_credit_limit.equalsIgnoreCase("1")){
            if (TextUtils.isEmpty(credit_limit)) {
                editTextCreditLimit.setError("Enter credit limit");
                return;
            }
        }
        else{
            credit_limit = "0";
        }

        SharedPreferences sharedPreferences = (SharedPreferences)
                getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Sends the literal "business_id" when no business id is stored.
        String business_id = sharedPreferences.getString("business_id","business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/business-update-credit-limit")
                .addBodyParameter("business_id",business_id)
                .addBodyParameter("enable_credit_limit",enable_credit_limit)
                .addBodyParameter("credit_limit",credit_limit)
                .setTag("credit-limit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CREDIT", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");
                            // Three outcomes: 1 confirms and closes the screen, 2 shows the
                            // server's own message, and any other value shows a generic failure
                            // toast.
                            if (success == 1) {
                                Toast.makeText(CreditManagementActivity.this, "Credit management updated", Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else if (success == 2) {
                                String msg = response.getString("message");
                                Toast.makeText(CreditManagementActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(CreditManagementActivity.this, "Failed to update setting", Toast.LENGTH_LONG).show();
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
                    public void onError(ANError anError) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CREDIT ERROR", anError.toString());
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }
                });

    }

    /**
     * Prefills the form from the business record. Only an enabled flag changes anything; a
     * disabled or unreadable response leaves the switch off and the amount field hidden.
     */
    private void getDetails() {
        SharedPreferences sharedPreferences = (SharedPreferences)
                getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String id = sharedPreferences.getString("business_id","business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/business-details")
                .addBodyParameter("id",id)
                .setTag("business-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());

                        try {

                            // Read before the flag, so a missing credit_limit key throws and skips
                            // the prefill even when the flag would have been "1".
                            String credit_limit = response.getString("credit_limit");
                            // Read into a local first, so any value other than "1" leaves what
                            // the switch has set in place. The switch itself is only ever
                            // turned on here, never off.
                            String enabled = response.getString("enable_credit_limit");
                            if (enabled.equalsIgnoreCase("1")){
                                enable_credit_limit = "1";
                                editTextCreditLimit.setText(credit_limit);
                                editTextCreditLimit.setVisibility(View.VISIBLE);
                                // Checking the switch fires its listener, which repeats the same
                                // flag and visibility assignments, so the order of these lines
                                // does not change the result.
                                switchEnableCreditLimit.setChecked(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        // A failed fetch only hides the progress card and logs the error; the form
                        // stays in its default disabled state.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("BUSINESS ERROR", anError.toString());
                    }
                });

    }

}
