/*
 * Lets the user record a payment against a customer's credit balance. The customer id and balance
 * arrive as intent extras, and the balance is shown as a label. On submit, updatePayment checks
 * the typed amount against that balance. It then posts the payment with the business and user ids
 * from the "telepos" preferences. A progress card is shown for the request and hidden in both
 * callbacks, and the screen closes only when the server answers with success 1.
 */
package com.cyvorix.pos.activities.customer;

import android.content.Intent;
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

public class CreditPaymentActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    EditText editTextAmount, editTextBalance;

    /**
     * Both start empty but are replaced by the intent extras, which are null when the caller
     * leaves them out; balance is parsed as a number in updatePayment.
     */
    String customer_id = "", balance = "";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credit_payment);

        Intent intent = getIntent();
        if (intent != null) {

            customer_id = intent.getStringExtra("customer_id");
            balance = intent.getStringExtra("balance");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextBalance = findViewById(R.id.edit_text_balance);
        // This text is display only; the comparison in updatePayment reads the balance field, not
        // this label.
        editTextBalance.setText("Balance: "+balance);

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePayment();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Validates and submits the typed amount. An empty field stops with a toast. Otherwise both
     * the amount and the stored balance are parsed, and an amount above the balance is rejected,
     * so with balance "50" an entry of "60" stops here while "50" goes through.
     */
    private void updatePayment() {
        String amount = editTextAmount.getText().toString();

        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, "Enter amount", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            double entered_amount = Double.parseDouble(amount);
            double bal = Double.parseDouble(balance);
            if (entered_amount > bal) {
                Toast.makeText(CreditPaymentActivity.this, "Amount entered is higher than balance", Toast.LENGTH_SHORT).show();
                return;
            }

        }catch (Exception e) {
            // If either value fails to parse, for example "abc" or a null balance, the exception
            // is logged and no request is sent.
            Log.d("Error", e.toString());
            Toast.makeText(CreditPaymentActivity.this, "Enter a valid amount", Toast.LENGTH_SHORT).show();
            return;
        }

        // Missing preference entries fall back to their own key names as values, and the request
        // is still sent with those strings.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");
        String user_id = sharedPreferences.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // The amount is sent as the raw typed text, not the parsed double, so "50.0" reaches the
        // server exactly as entered.
        AndroidNetworking.post("https://pos-backend.example/api/v1/credit-payment-create")
                .addBodyParameter("customer_id", customer_id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("amount", amount)
                .setTag("update-stock")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Payment Update", "Result " + response.toString());

                        try {

                            // Only success 1 counts as done and closes the screen; any other value
                            // leaves the form open for another try, and a missing or non-integer
                            // success key lands in the catch below.
                            int success = response.getInt("success");
                            if (success == 1) {
                                Toast.makeText(CreditPaymentActivity.this, "Payment has been submitted", Toast.LENGTH_LONG).show();
                                finish();
                            } else {

                                Toast.makeText(CreditPaymentActivity.this, "Failed to update payment", Toast.LENGTH_LONG).show();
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

                        // The progress card is hidden first so a network failure does not leave it
                        // showing over the form.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("PAYMENT ERROR", anError.toString());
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
