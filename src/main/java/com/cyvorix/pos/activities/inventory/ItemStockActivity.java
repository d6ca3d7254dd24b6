/*
 * Records a stock movement for one item. The launching intent supplies the item id and its current
 * stock as strings. The user sets a quantity with the plus and minus buttons or by typing, and
 * picks a transaction type from the spinner, which stores a code in selected_type. Submitting runs
 * editStock, which checks the quantity and type, refuses a quantity above the current stock for
 * most types, then posts the change with the business and user ids from shared preferences. A
 * success flag of 1 in the reply closes the screen; any other value keeps it open with a message.
 */
package com.cyvorix.pos.activities.inventory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ItemStockActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    EditText editTextCurrentStock;
    EditText editTextQuantity;
    Spinner spinnerType;
    Button buttonMinus;
    Button buttonAdd;

    /**
     * Item id and current stock as passed in the intent. stock is only displayed and compared
     * here, never updated.
     */
    String id = "";
    String stock = "";
    /**
     * Holds the code sent as type. The literal string "null" means no transaction has been chosen
     * and blocks submission.
     */
    String selected_type = "null";
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_stock);

        Intent intent = getIntent();

        if (intent != null) {
            id = intent.getStringExtra("id");
            stock = intent.getStringExtra("stock");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextCurrentStock = findViewById(R.id.edit_text_current_stock);
        // The stock is shown inside an edit text with a label prefix and is never read back from
        // it; comparisons use the stock field.
        editTextCurrentStock.setText("Current Stock: " + stock);
        editTextQuantity = findViewById(R.id.edit_text_quantity);

        buttonAdd = findViewById(R.id.button_add);
        // Plus turns an empty field into 1. Otherwise the value is parsed as a double and raised
        // by one, so "2" becomes "3.0". Text that cannot be parsed is logged and left as it is.
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_quantity = editTextQuantity.getText().toString();

                if (TextUtils.isEmpty(current_quantity)) {
                    editTextQuantity.setText("1");
                } else {
                    try {
                        double quantity = Double.parseDouble(current_quantity);

                        quantity++;

                        editTextQuantity.setText(String.valueOf(quantity));
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
            }
        });

        buttonMinus = findViewById(R.id.button_minus);
        // Minus also turns an empty field into 1 and rewrites an exact "0" or "0.0" as "0". Other
        // values drop by one but never below zero, so "0.5" becomes "0.0" and "3" becomes "2.0".
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current_quantity = editTextQuantity.getText().toString();

                if (TextUtils.isEmpty(current_quantity)) {
                    editTextQuantity.setText("1");
                } else if (current_quantity.equalsIgnoreCase("0") || current_quantity.equalsIgnoreCase("0.0")) {
                    editTextQuantity.setText("0");
                } else {
                    try {
                        double quantity = Double.parseDouble(current_quantity);

                        quantity = Math.max(0, quantity - 1);

                        editTextQuantity.setText(String.valueOf(quantity));
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
            }
        });



        spinnerType = findViewById(R.id.spinner_type);
        // The position of a label, not its text, decides the code that is sent, so adding or
        // reordering labels means changing the position table below as well.
        List<String> typeList = new ArrayList<>();
        typeList.add("Select Transaction");
        typeList.add("Purchase");
        typeList.add("Issue");
        typeList.add("Damage");
        typeList.add("Stolen / Lost");
        typeList.add("Purchase Void");
        typeList.add("Expiry");
        typeList.add("Stock Loan");
        typeList.add("Stock Loan Repayment");
        ArrayAdapter typeAdapter = new ArrayAdapter(this,R.layout.spinner_item_black, typeList);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and resets the choice to "null". The codes for the
                // other positions are not consecutive: position 2 sends "3" and position 6 sends
                // "8". These strings are sent to the server unchanged.
                if (position == 0) {
                    selected_type = "null";
                } else if (position == 1) {
                    selected_type = "1";
                } else if (position == 2) {
                    selected_type = "3";
                } else if (position == 3) {
                    selected_type = "4";
                } else if (position == 4) {
                    selected_type = "5";
                } else if (position == 5) {
                    selected_type = "6";
                } else if (position == 6) {
                    selected_type = "8";
                } else if (position == 7) {
                    selected_type = "9";
                } else if (position == 8) {
                    selected_type = "10";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        // Submit only calls editStock, which does all the checks and shows its own messages.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStock();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemStockActivity.this.finish();
            }
        });
    }

    /**
     * The checks run in order, and each failure shows a toast and returns before any request: an
     * empty quantity, then no type chosen, then the stock limit for the listed codes.
     */
    private void editStock() {
        String quantity = editTextQuantity.getText().toString();

        if (TextUtils.isEmpty(quantity)) {
            Toast.makeText(this, "Enter quantity", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selected_type.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Type", Toast.LENGTH_SHORT).show();
            return;
        }


        // For codes 3, 4, 5, 6, 8 and 10 the quantity may not exceed the stock from the intent.
        // With stock "5", a quantity of "6" is refused and "5" passes. Codes 1 and 9 skip this
        // check.
        if (selected_type.equalsIgnoreCase("3")) {
            //ISSUE
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (selected_type.equalsIgnoreCase("4")) {
            //DAMAGE
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (selected_type.equalsIgnoreCase("5")) {
            //STOLEN
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (selected_type.equalsIgnoreCase("6")) {
            //PURCHASE VOID
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (selected_type.equalsIgnoreCase("8")) {
            //EXPIRY
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (selected_type.equalsIgnoreCase("10")) {
            //STOCK LOAN REPAYMENT
            if ((Double.parseDouble(quantity)) > (Double.parseDouble(stock))) {
                Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                return;
            }
        }



        // Missing business or user ids fall back to placeholder strings rather than stopping the
        // request.
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = preferences.getString("business_id", "business_id");
        String user_id = preferences.getString("user_id", "user_id");

        //START PROGRESS
        cardViewProgress.setVisibility(View.VISIBLE);

        // The tag names this request so the networking library can find or cancel it by that tag.
        // The progress card shown just before is hidden again in both callbacks.
        AndroidNetworking.post("https://pos-api.example/api/v1/item-stock-update")
                .addBodyParameter("item_id", id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("quantity", quantity)
                .addBodyParameter("type", selected_type)
                .setTag("update-stock")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Stock Update", "Result " + response.toString());

                        try {
                            // getInt throws if success is missing or not numeric. That goes to the
                            // catch, which shows a snackbar instead of a toast.
                            int success = response.getInt("success");

                            if (success == 1) {
                                Toast.makeText(ItemStockActivity.this, "Stock has been updated", Toast.LENGTH_LONG).show();
                                // Only a success of exactly 1 finishes the screen; any other value
                                // keeps the form filled so the user can submit again.
                                ItemStockActivity.this.finish();
                            } else {
                                Toast.makeText(ItemStockActivity.this, "Failed to update stock", Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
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
                    public void onError(ANError anError) {
                        // The progress card is hidden first, so a failed request does not leave it
                        // covering the form.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("STOCK ERROR", anError.toString());

                        // The indefinite snackbar stays until its Dismiss action is tapped. The
                        // quantity and type entered stay in place for another attempt.
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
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
