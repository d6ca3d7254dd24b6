/*
 * Collects one expense from a form and posts it to a backend endpoint as form fields. The creation
 * hook binds the views and sets up three spinners, whose listeners turn the chosen row into
 * numeric code strings kept in fields. It also sets up a due-date switch that toggles a flag. On
 * submit, createBusiness checks the inputs in order and stops at the first problem, then reads
 * user and business IDs from shared preferences, shows a progress card and sends the request. The
 * response callback hides the card and closes the screen only when the server reports success;
 * values that are not set travel as the literal text "null".
 */
package com.cyvorix.pos.activities.expenses;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseCreateActivity extends BaseActivity {

    /**
     * Root layout used as the anchor view for the Snackbar messages shown from the network
     * callbacks.
     */
    RelativeLayout relativeLayout;
    /**
     * Progress card shown while a request is in flight; it is hidden at creation and again at the
     * start of both response callbacks.
     */
    CardView cardViewProgress;
    
    EditText editTextBeneficiary;
    EditText editTextAmount;
    EditText editTextReferenceNo;
    EditText editTextInvoiceNo;
    EditText editTextDueDate;
    LinearLayout linearLayoutDueDate;
    Switch switchEnableDueDate;
    /**
     * "1" while the due-date switch is on, "0" otherwise; it is posted as enable_due_date for
     * every expense type, but a due date is only required for invoice expenses.
     */
    String enable_due_date = "0";
    
    Spinner spinnerExpenseType;
    Spinner spinnerPaymentMethod;
    Spinner spinnerStatus;
    
    /**
     * Codes filled in by the spinner listeners; the text "null" marks that no real row has been
     * picked yet, and createBusiness compares expense_type and payment_method against it
     * case-insensitively, while status is posted as it stands.
     */
    String expense_type = "null";
    String payment_method = "null";
    String status = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, otherwise those lookups would
        // return null and the listener setup would throw.
        setContentView(R.layout.activity_expense_create);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Kept hidden until the user submits.
        cardViewProgress.setVisibility(View.GONE);
        
        editTextBeneficiary = findViewById(R.id.edit_text_beneficiary);
        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextReferenceNo = findViewById(R.id.edit_text_reference_no);
        editTextInvoiceNo = findViewById(R.id.edit_text_invoice_no);
        editTextDueDate = findViewById(R.id.edit_text_due_date);
        linearLayoutDueDate = findViewById(R.id.linear_layout_due_date);
        switchEnableDueDate = findViewById(R.id.switch_enable_due_date);
        
        // Only the due-date text field is shown or hidden here, not its surrounding row; for
        // example, turning the switch on sets the flag to "1" and makes the field visible.
        switchEnableDueDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    enable_due_date = "1";
                    editTextDueDate.setVisibility(View.VISIBLE);
                }else {
                    enable_due_date = "0";
                    editTextDueDate.setVisibility(View.GONE);
                }
            }
        });
        
        //Expense Type Spinner
        List <String> sources = new ArrayList<>();
        sources.add("Select Expense Type");
        sources.add("General");
        sources.add("Wage");
        sources.add("Invoice");
        sources.add("Credit");

        spinnerExpenseType = findViewById(R.id.spinner_expense_type);
        // The closed spinner uses the app's own item layout, while the open dropdown rows use the
        // platform's simple dropdown layout.
        ArrayAdapter <String> sourceAdapter = new ArrayAdapter <>(this, R.layout.spinner_item_black, sources);
        sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpenseType.setAdapter(sourceAdapter);

        // The code sent is the position minus one, so row 3 ("Invoice") gives "2". Row 0 is the
        // prompt and leaves expense_type untouched, so picking a real type and then going back to
        // the prompt keeps the earlier code.
        spinnerExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                if (i == 0) {

                } else if (i == 1) {                                        //General
                    expense_type = "0";
                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);

                } else if (i == 2) {                                        //Wage
                    expense_type = "1";
                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);

                } else if (i == 3) {                                        //Invoice
                    expense_type = "2";
                    // Only the invoice type reveals the invoice number field and the due-date row;
                    // every other type hides them again, which matters when the user switches away
                    // from Invoice.
                    editTextInvoiceNo.setVisibility(View.VISIBLE);
                    linearLayoutDueDate.setVisibility(View.VISIBLE);
                    editTextDueDate.setVisibility(View.VISIBLE);

                } else if (i == 4) {                                        //Credit
                    expense_type = "3";
                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView <?> adapterView) {

            }
        });
        
        //Payment Spinner
        List <String> payments = new ArrayList<>();
        payments.add("Select Payment Method");
        payments.add("Cash");
        payments.add("Credit");
        payments.add("Mobile Money");
        payments.add("Card");
        payments.add("Other");

        spinnerPaymentMethod = findViewById(R.id.spinner_payment_method);
        ArrayAdapter <String> paymentAdapter = new ArrayAdapter <>(this, R.layout.spinner_item_black, payments);
        paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentMethod.setAdapter(paymentAdapter);

        // Same position-minus-one mapping as the expense type: "Mobile Money" at row 3 gives "2"
        // and "Other" at row 5 gives "4"; the prompt row keeps the previous value.
        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                if (i == 0) {

                } else if (i == 1) {                                        //Cash
                    payment_method = "0";
                    
                } else if (i == 2) {                                        //Credit
                    payment_method = "1";
                    
                } else if (i == 3) {                                        //Mobile Money
                    payment_method = "2";
                    
                } else if (i == 4) {                                        //Card
                    payment_method = "3";
                    
                } else if (i == 5) {                                        //Other
                    payment_method = "4";
                    
                }
            }

            @Override
            public void onNothingSelected(AdapterView <?> adapterView) {

            }
        });
        
        //Payment Status Spinner
        List <String> statusList = new ArrayList<>();
        statusList.add("Select Payment Status");
        statusList.add("Pending");
        statusList.add("Paid");
        statusList.add("Cancelled");

        spinnerStatus = findViewById(R.id.spinner_status);
        ArrayAdapter <String> statusAdapter = new ArrayAdapter <>(this, R.layout.spinner_item_black, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);

        // Maps status rows the same way, so "Paid" at row 2 becomes "1" and "Cancelled" at row 3
        // becomes "2".
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                if (i == 0) {

                } else if (i == 1) {                                        //Pending
                    status = "0";
                    
                } else if (i == 2) {                                        //Paid
                    status = "1";
                    
                } else if (i == 3) {                                        //Cancelled
                    status = "2";
                    
                }
            }

            @Override
            public void onNothingSelected(AdapterView <?> adapterView) {

            }
        });
        
        
        // Sets the start state for the invoice-only views; the spinner's first selection callback,
        // for the prompt at row 0, changes nothing, so without these calls the views would keep
        // their layout visibility.
        editTextInvoiceNo.setVisibility(View.GONE);
        linearLayoutDueDate.setVisibility(View.GONE);
        editTextDueDate.setVisibility(View.GONE);
       
        
        //Submit
        Button buttonSubmit = findViewById(R.id.button_submit);
        // Every tap runs the full validation again, and a new request is sent each time all checks
        // pass.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createBusiness();
            }
        });
    }

    /**
     * Checks run in this order: expense type, beneficiary, amount, payment method, then the
     * invoice-only fields. Each failure shows a toast or a field error and returns before any
     * preferences read or network call.
     */
    private void createBusiness(){
        if(expense_type.equalsIgnoreCase("null")){
            Toast.makeText(this, "Select Expense Type", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String beneficiary = editTextBeneficiary.getText().toString();
        if(TextUtils.isEmpty(beneficiary)){
            editTextBeneficiary.setError("Enter beneficiary");
            return;
        }
        
        String amount = editTextAmount.getText().toString();
        if(TextUtils.isEmpty(amount)){
            editTextAmount.setError("Enter amount");
            return;
        }

        // The reference number is optional; an empty field is sent as the text "null".
        String reference_no = editTextReferenceNo.getText().toString();
        // These defaults are replaced only on the invoice path below, so other expense types
        // always post "null" for both fields.
        String invoice_no = "null";
        String due_date = "null";
        // Read for every type, but used only when the expense is an invoice and the due-date
        // switch is on.
        String due_date_temp = editTextDueDate.getText().toString();
        if(TextUtils.isEmpty(reference_no)){
            reference_no = "null";
        }
        
        
        if(payment_method.equalsIgnoreCase("null")){
            Toast.makeText(this, "Select Payment Method", Toast.LENGTH_SHORT).show();
            return;
        }

        // "2" is the code the expense type spinner assigns to its "Invoice" row.
        if(expense_type.equalsIgnoreCase("2")){                 //Invoice
            invoice_no = editTextInvoiceNo.getText().toString();
            if (TextUtils.isEmpty(invoice_no)) {
                editTextInvoiceNo.setError("Enter invoice no");
                return;
            }

            // With the switch off, due_date stays "null" even if the hidden field still holds text
            // from earlier.
            if(enable_due_date.equalsIgnoreCase("1")) {
                if (TextUtils.isEmpty(due_date_temp)) {
                    editTextDueDate.setError("Enter due date");
                    return;
                } else {
                    due_date = due_date_temp;
                }

            }
        }
                
        // If a key is missing, getString returns the key name itself as the default, so the
        // request would carry the literal text "user_id" or "business_id".
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String user_id = sharedPreferences.getString("user_id", "user_id");
        String business_id = sharedPreferences.getString("business_id", "business_id");

        // Shown just before the request so the user sees it is in flight; both callbacks hide it
        // again.
        cardViewProgress.setVisibility(View.VISIBLE);

        // All values go as form body parameters of a single high-priority POST, and the JSON reply
        // is parsed and handed to the listener below.
        AndroidNetworking.post("https://api.pos.example/api/v1/expense-create")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("beneficiary", beneficiary)
                .addBodyParameter("amount", amount)
                .addBodyParameter("reference_no", reference_no)
                .addBodyParameter("invoice_no", invoice_no)
                .addBodyParameter("enable_due_date", enable_due_date)
                .addBodyParameter("due_date", due_date)
                .addBodyParameter("expense_type", expense_type)
                .addBodyParameter("payment_method", payment_method)
                .addBodyParameter("status", status)
                .setTag("forgot-password")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing so the card goes away whether the body parses or
                        // not.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Business Create", "Result " + response.toString());

                        try {
                            // getInt throws JSONException when "success" is missing or not
                            // numeric, which is handled below. Only the value 1 counts as success;
                            // any other number shows the failure toast and leaves the form filled
                            // for another try.
                            int result = response.getInt("success");
                            if(result == 1){
                                Toast.makeText(ExpenseCreateActivity.this, "Expense has been added", Toast.LENGTH_LONG).show();
                                // Closing the activity returns the user to the previous screen.
                                finish();

                            }else {
                                Toast.makeText(ExpenseCreateActivity.this, "Failed to add expense", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {

                            // An indefinite Snackbar stays on screen until its action is tapped or
                            // it is otherwise dismissed.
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
                        // Covers network failures and error HTTP replies; the form keeps its
                        // values, so the user can press submit again after dismissing the message.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("BUSINESS ERROR", anError.toString());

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
