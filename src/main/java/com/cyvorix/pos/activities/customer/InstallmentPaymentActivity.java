/*
 * Records an installment payment against one sale. On creation it reads sale_id and customer_id
 * from the launching intent, then posts sale_id and the stored business_id to a balance endpoint.
 * The returned total_balance is kept in the balance field and shown on screen. Submitting checks
 * the typed amount against that stored balance, posts the payment, and closes the screen when the
 * reply has success equal to 1. A second button opens SaleReceiptActivity for the same sale and
 * closes this screen.
 */
package com.cyvorix.pos.activities.customer;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentPaymentActivity extends BaseActivity {

    /**
     * Set from the launching intent; getStringExtra returns null for an absent extra, and that
     * null replaces the empty default.
     */
    String customer_id = "";
    /**
     * Outstanding balance text from the server. It stays empty until the balance request succeeds,
     * so the parse in updatePayment fails and submission is refused until then.
     */
    String balance = "";
    String sale_id = "";
    /**
     * Hidden at start and shown only while the payment request is in flight.
     */
    CardView cardViewProgress;
    RelativeLayout relativeLayout;
    EditText editTextAmount;
    /**
     * Used only to display the loaded balance.
     */
    EditText editTextBalance;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_installment_payment);

        //Get parameters
        Intent i = getIntent();
        if (i != null) {
            sale_id = i.getStringExtra("sale_id");
            customer_id = i.getStringExtra("customer_id");
        }

        //Initialize layouts
        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);
        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextBalance = findViewById(R.id.edit_text_balance);
        Button buttonPaymentSubmit = findViewById(R.id.button_submit);
        buttonPaymentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePayment();
            }
        });

        Button buttonPrintReceipt = findViewById(R.id.button_print_receipt);
        buttonPrintReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InstallmentPaymentActivity.this,SaleReceiptActivity.class);
                intent.putExtra("sale_id",sale_id);
                startActivity(intent);
                // Finishing after starting the receipt means back from the receipt does not return
                // to this payment screen.
                finish();

            }
        });


        //Back Button
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Get balance details
        getInstallmentBalanceDetails();
    }


    /**
     * Posts sale_id and business_id and stores the reply's total_balance in balance and on screen.
     * If no business_id preference is stored, the literal key name is sent as the value. getString
     * throws on a missing key, and total_amount and paid_amount are read first. So if any of the
     * three keys is absent, the exception is printed and balance keeps its previous value.
     */
    private void getInstallmentBalanceDetails() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://shop-backend.example/api/v1/installment-balance-history")
                .addBodyParameter("sale_id", sale_id)
                .addBodyParameter("business_id", business_id)
                .setTag("sale-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Results", response.toString());
                        try {

                            response.getString("total_amount");
                            response.getString("paid_amount");
                            String amountBalance = response.getString("total_balance");
                            balance = amountBalance;

                            editTextBalance.setText("Balance: " + amountBalance);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("SUMMARY ERROR", anError.toString());
                    }
                });
    }

    /**
     * Validates the entry, then submits it. Empty text only shows a toast. Otherwise the entry and
     * the stored balance are both parsed as doubles, and only an amount strictly greater than the
     * balance is refused. For example, 150 against 120 is refused and 120 against 120 passes. A
     * failed parse of either value, including an empty balance, shows the invalid-amount toast.
     * The amount is posted as the raw typed string, not the parsed number.
     */
    private void updatePayment(){
        String amount = editTextAmount.getText().toString();

        if (TextUtils.isEmpty(amount)){
            Toast.makeText(InstallmentPaymentActivity.this,"Enter amount", Toast.LENGTH_SHORT).show();
        }else {
            try {
                double amountEntered = Double.parseDouble(amount);
                double balanceValue = Double.parseDouble(balance);

                if (amountEntered > balanceValue){
                    Toast.makeText(InstallmentPaymentActivity.this,"Amount entered is higher than balance", Toast.LENGTH_SHORT).show();
                    return;
                }

            }catch (Exception e){
                Log.d("Error",e.toString());
                Toast.makeText(InstallmentPaymentActivity.this,"Invalid amount or balance not loaded", Toast.LENGTH_SHORT).show();
                return;
            }

            // Missing preferences fall back to their own key names as the values sent.
            SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
            String user_id = sharedPreferences.getString("user_id", "user_id");
            String business_id = sharedPreferences.getString("business_id", "business_id");

            // Shown before the request goes out; the response path and the error path both hide it
            // again.
            cardViewProgress.setVisibility(View.VISIBLE);


            AndroidNetworking.post("https://shop-backend.example/api/v1/installment-payment-create")
                    .addBodyParameter("customer_id", customer_id)
                    .addBodyParameter("business_id", business_id)
                    .addBodyParameter("user_id", user_id)
                    .addBodyParameter("sale_id", sale_id)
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
                                int success = response.getInt("success");
                                // Only success equal to 1 closes the screen. Any other value keeps
                                // it open with the typed amount so the user can submit again.
                                if (success == 1) {
                                    Toast.makeText(InstallmentPaymentActivity.this, "Payment has been submitted", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(InstallmentPaymentActivity.this, "Failed to update payment", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Reached when the reply has no success field that getInt can read
                                // as an integer.
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // The progress card is hidden first so the form is usable again after
                            // a failed request.
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("PAYMENT ERROR", anError.toString());
                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    });
        }
    }
}
