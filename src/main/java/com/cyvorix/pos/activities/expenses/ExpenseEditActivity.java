/*
 * Loads one expense record by id from the server into an edit form, lets the user change it, and
 * then either submits the edit or deletes the record. Setup wires up three spinners and a due-date
 * switch, then requests the record. Each spinner position maps to a numeric code kept in a string
 * field. The load response fills the text fields and selects spinner positions, which fire the
 * same listeners that set the codes and field visibility. Submission validates the form, posts
 * every field with the user and business ids from the "telepos" preferences, and closes the screen
 * on success; deletion runs only after a confirmation dialog.
 */
package com.cyvorix.pos.activities.expenses;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

/**
 * Allows employees and business users edit expense details
 *
 */

public class ExpenseEditActivity extends BaseActivity {
    /**
     * Root view that the error Snackbars attach to.
     */
    RelativeLayout relativeLayout;
    /**
     * Progress card shared by the load, edit and delete requests; each request shows it and both
     * of its callbacks hide it again.
     */
    CardView cardViewProgress;

    /**
     * Text inputs filled by getDetails and read by editBusiness; the invoice and due-date inputs
     * are hidden unless the type is Invoice.
     */
    EditText editTextBeneficiary;
    EditText editTextAmount;
    EditText editTextReferenceNo;
    EditText editTextInvoiceNo;
    EditText editTextDueDate;

    /**
     * Drives enable_due_date; its value only matters to validation when the expense type code is
     * "2".
     */
    Switch switchEnableDueDate;
    LinearLayout linearLayoutDueDate;

    Spinner spinnerExpenseType;
    Spinner spinnerPaymentMethod;
    Spinner spinnerStatus;

    /**
     * Record id from the launching Intent; it is the only parameter of the load and delete
     * requests and identifies the record in the edit request.
     */
    String id = "";
    /**
     * "1" while the due-date switch is on, "0" otherwise; the loaded record also overwrites it
     * directly.
     */
    String enable_due_date = "0";
    /**
     * expense_type, payment_method and status hold the chosen spinner entry's numeric code as a
     * string, or the literal "null" while nothing is chosen; editBusiness treats "null" as
     * unselected for the first two.
     */
    String expense_type = "null";
    String payment_method = "null";
    String status = "null";

    /**
     * Builds the form in a fixed order. Views are found, listeners attached and role-based buttons
     * set before getDetails runs last, because the load response writes into these views and
     * relies on the spinner and switch listeners to set the codes and visibility.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_expense_edit);

        // getStringExtra returns null when the "id" extra is absent, so id only keeps its empty
        // default when there is no Intent at all.
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
        }

        //Find layouts
        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        //Find and save the form fields
        editTextBeneficiary = findViewById(R.id.edit_text_beneficiary);
        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextReferenceNo = findViewById(R.id.edit_text_reference_no);
        editTextInvoiceNo = findViewById(R.id.edit_text_invoice_no);
        editTextDueDate = findViewById(R.id.edit_text_due_date);
        linearLayoutDueDate = findViewById(R.id.linear_layout_due_date);

        //Enable due date switch
        switchEnableDueDate = findViewById(R.id.switch_enable_due_date);
        // Only toggles the due-date input itself; the surrounding row is shown by choosing the
        // Invoice type. The setChecked(true) call in getDetails also lands here.
        switchEnableDueDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true) {
                    enable_due_date = "1";

                    editTextDueDate.setVisibility(View.VISIBLE);
                } else {
                    enable_due_date = "0";

                    editTextDueDate.setVisibility(View.GONE);
                }
            }
        });

        //Create the list of expense types
        List<String> expense_types = new ArrayList<>();
        // Position in this list is the spinner position, so the prompt at index 0 shifts every
        // real type by one.
        expense_types.add("Select Expense Type");
        expense_types.add("General");
        expense_types.add("Wage");
        expense_types.add("Invoice");
        expense_types.add("Credit");

        //Create a spinner for displaying expense types
        spinnerExpenseType = findViewById(R.id.spinner_expense_type);
        ArrayAdapter<String> expenseTypesAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, expense_types);
        expenseTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpenseType.setAdapter(expenseTypesAdapter);
        // Maps spinner position i to expense_type code i - 1 and shows the invoice number,
        // due-date row and due-date input only for Invoice. For example, Invoice at position 3
        // sets expense_type to "2", the value editBusiness checks before requiring an invoice
        // number.
        spinnerExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt; choosing it changes nothing, so a code set earlier by
                // the user or by getDetails stays in place.
                if (i == 0) {
                } else if (i == 1) {
                    expense_type = "0";

                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);
                } else if (i == 2) {
                    expense_type = "1";

                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);
                } else if (i == 3) {
                    expense_type = "2";

                    editTextInvoiceNo.setVisibility(View.VISIBLE);
                    linearLayoutDueDate.setVisibility(View.VISIBLE);
                    editTextDueDate.setVisibility(View.VISIBLE);
                } else if (i == 4) {
                    expense_type = "3";

                    editTextInvoiceNo.setVisibility(View.GONE);
                    linearLayoutDueDate.setVisibility(View.GONE);
                    editTextDueDate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Create the list of payment methods
        List<String> categories = new ArrayList<>();
        // Index 0 is a prompt; the five methods follow in the order that fixes their codes.
        categories.add("Select Payment Method");
        categories.add("Cash");
        categories.add("Credit");
        categories.add("Mobile Money");
        categories.add("Card");
        categories.add("Other");

        //Create a spinner for displaying payment methods
        spinnerPaymentMethod = findViewById(R.id.spinner_payment_method);
        ArrayAdapter<String> paymentMethodsAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, categories);
        paymentMethodsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentMethod.setAdapter(paymentMethodsAdapter);
        // Same position-minus-one mapping: Cash gives "0" and Other gives "4". For example, Mobile
        // Money at position 3 sets payment_method to "2".
        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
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

        //Create the list of payment statuses
        List<String> statuses = new ArrayList<>();
        statuses.add("Select Payment Status");
        statuses.add("Pending");
        statuses.add("Paid");
        statuses.add("Cancelled");

        //Create a spinner for displaying the status
        spinnerStatus = findViewById(R.id.spinner_status);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, statuses);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(statusAdapter);
        // Pending, Paid and Cancelled map to "0", "1" and "2", and position 0 leaves status
        // unchanged. editBusiness sends status without checking it, so it can go out as "null".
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

        //Hide invoice number and due date fields
        editTextInvoiceNo.setVisibility(View.GONE);
        linearLayoutDueDate.setVisibility(View.GONE);
        editTextDueDate.setVisibility(View.GONE);

        //Exit edit expense screen
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Create a submit button
        Button buttonSubmit = findViewById(R.id.button_submit);
        // editBusiness validates first and only sends a request when every check passes.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editBusiness();
            }
        });

        //Create a delete button
        TextView textViewDelete = findViewById(R.id.text_view_delete);
        // Only the dialog's confirm button reaches deleteDetails; the cancel button just closes
        // the dialog.
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Create an alert dialog
                new SweetAlertDialog(ExpenseEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are delete expense details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog is dismissed first; deleteDetails then shows the
                                // progress card and closes the screen itself on success.
                                sweetAlertDialog.dismissWithAnimation();

                                //Delete the expense
                                deleteDetails();
                            }
                        })
                        .setCancelButton("Exit", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        //Fetch the user type and employee role
        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean is_employee = sharedPref.getBoolean("is_employee", false);
        String employee_role = sharedPref.getString("employee_role", "employee_role");

        // Managers may submit but not delete, sales and inventory staff may do neither, and
        // non-employees may do both. An employee with any other role keeps whatever visibility the
        // layout gives the two controls.
        if (is_employee == true) {
            if (employee_role.equalsIgnoreCase("manager")) {
                //Display all managerial features
                buttonSubmit.setVisibility(View.VISIBLE);
                textViewDelete.setVisibility(View.GONE);
            } else if (employee_role.equalsIgnoreCase("sales")) {
                //Display only sales features
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            } else if (employee_role.equalsIgnoreCase("inventory")) {
                //Display only inventory features
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            }
        } else {
            buttonSubmit.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);
        }

        //Fetch the expense details
        getDetails();
    }

    //Submit expense details to the database
    private void editBusiness() {
        // Stays "null" unless the type is Invoice, so other types never send the invoice input's
        // text.
        String invoice_no = "null";

        // Checks run in a fixed order and stop at the first failure: expense type, beneficiary,
        // amount, payment method, then the Invoice-only fields. Spinner problems show a toast,
        // while text problems set an error on the field.
        if (expense_type.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Expense Type", Toast.LENGTH_SHORT).show();

            return;
        }

        String beneficiary = editTextBeneficiary.getText().toString();

        if (TextUtils.isEmpty(beneficiary)) {
            editTextBeneficiary.setError("Enter beneficiary");

            return;
        }

        String amount = editTextAmount.getText().toString();

        // Amount is only checked for being non-empty and is sent as typed.
        if (TextUtils.isEmpty(amount)) {
            editTextAmount.setError("Enter amount");

            return;
        }

        String reference_no = editTextReferenceNo.getText().toString();

        // Reference number is optional; an empty one is sent as the literal "null", the same
        // marker used for other absent values.
        if (TextUtils.isEmpty(reference_no)) {
            reference_no = "null";
        }

        if (payment_method.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Payment Method", Toast.LENGTH_SHORT).show();

            return;
        }

        // Both texts are read up front but only used for Invoice; for every other type the due
        // date is replaced with "null" below.
        String invoice_text = editTextInvoiceNo.getText().toString();
        String due_date = editTextDueDate.getText().toString();

        // For example, Invoice with the switch off and invoice text "INV-7" sends invoice_no
        // "INV-7", enable_due_date "0" and due_date "null". General sends invoice_no and due_date
        // both as "null", whatever the hidden inputs hold.
        if (expense_type.equalsIgnoreCase("2")) {
            if (TextUtils.isEmpty(invoice_text)) {
                editTextInvoiceNo.setError("Enter invoice no");

                return;
            }

            // A due date is required only while the switch is on.
            if (enable_due_date.equalsIgnoreCase("1")) {
                if (TextUtils.isEmpty(due_date)) {
                    editTextDueDate.setError("Enter due date");

                    return;
                }
            } else {
                due_date = "null";
            }

            invoice_no = invoice_text;
        } else {
            // Non-invoice types always send due_date as "null", but enable_due_date is sent as it
            // stands.
            due_date = "null";
        }

        //Fetch the user and business ids
        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // The defaults are the key names themselves, so a missing id is sent as that text rather
        // than stopping the request.
        String user_id = sharedPref.getString("user_id", "user_id");
        String business_id = sharedPref.getString("business_id", "business_id");

        //Show progress dialog
        cardViewProgress.setVisibility(View.VISIBLE);

        //Send data to online database
        AndroidNetworking.post("https://pos-api.example/api/v1/expense-edit")
                .addBodyParameter("id", id)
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
                        // Hidden before parsing, so the card goes away even when the body cannot
                        // be read.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Business Create", "Result " + response.toString());

                        try {
                            //Get the success value
                            int success = response.getInt("success");

                            // Only a success value of 1 closes the screen; any other value leaves
                            // the form filled for another submit.
                            if (success == 1) {
                                Toast.makeText(ExpenseEditActivity.this, "Expense has been added", Toast.LENGTH_LONG).show();

                                finish();
                            } else {
                                Toast.makeText(ExpenseEditActivity.this, "Failed to add expense", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the body has no integer "success" value; the indefinite
                            // Snackbar stays until dismissed.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures land here; the form is left as it was, so the
                        // user can submit again.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("BUSINESS ERROR", anError.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    }
                });
    }

    //Get expense details
    private void getDetails() {
        //Show progress dialog
        cardViewProgress.setVisibility(View.VISIBLE);

        //Fetch data from online database
        AndroidNetworking.post("https://pos-api.example/api/v1/expense-details")
                .addBodyParameter("id", id)
                .setTag("expense-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Hide progress dialog
                        cardViewProgress.setVisibility(View.GONE);

                        // The whole body is logged before parsing, so the raw record is visible
                        // even when a key is missing.
                        Log.d("Results", response.toString());

                        // getString throws JSONException at the first missing key. Fields assigned
                        // before that key keep their new values while the views stay unfilled,
                        // because the catch only prints the trace.
                        try {
                            //Save expense details
                            String amount = response.getString("amount");
                            String beneficiary = response.getString("beneficiary");
                            String reference_no = response.getString("reference_no");
                            String invoice_no = response.getString("invoice_no");
                            String due_date = response.getString("due_date");
                            // These four overwrite the shared fields directly, so editBusiness
                            // sends the stored codes even if the user never touches the spinners
                            // or switch.
                            expense_type = response.getString("expense_type");
                            payment_method = response.getString("payment_method");
                            enable_due_date = response.getString("enable_due_date");
                            status = response.getString("status");

                            //Initialize expense details
                            editTextAmount.setText(amount);
                            editTextBeneficiary.setText(beneficiary);
                            editTextReferenceNo.setText(reference_no);

                            // The invoice number and due date are only placed in their inputs for
                            // code "2"; for other types those inputs stay empty and hidden.
                            if (expense_type.equalsIgnoreCase("2")) {
                                editTextInvoiceNo.setText(invoice_no);

                                if (enable_due_date.equalsIgnoreCase("1")) {
                                    // Turning the switch on fires its listener, which sets
                                    // enable_due_date to "1" again and shows the due-date input.
                                    switchEnableDueDate.setChecked(true);

                                    editTextDueDate.setText(due_date);
                                }
                            }

                            //Display proper expense type
                            if (expense_type.equalsIgnoreCase("0")) {
                                // Selecting a position fires the expense-type listener, which maps
                                // it back to the same code and sets the Invoice-only visibility;
                                // code "2" selects position 3. A code outside "0" to "3" leaves
                                // the spinner on the prompt while expense_type keeps the stored
                                // value.
                                spinnerExpenseType.setSelection(1);
                            } else if (expense_type.equalsIgnoreCase("1")) {
                                spinnerExpenseType.setSelection(2);
                            } else if (expense_type.equalsIgnoreCase("2")) {
                                spinnerExpenseType.setSelection(3);
                            } else if (expense_type.equalsIgnoreCase("3")) {
                                spinnerExpenseType.setSelection(4);
                            }

                            //Display proper payment method
                            if (payment_method.equalsIgnoreCase("0")) {
                                // Inverse of the payment-method listener: code n selects position
                                // n + 1, so "4" selects Other at position 5.
                                spinnerPaymentMethod.setSelection(1);
                            } else if (payment_method.equalsIgnoreCase("1")) {
                                spinnerPaymentMethod.setSelection(2);
                            } else if (payment_method.equalsIgnoreCase("2")) {
                                spinnerPaymentMethod.setSelection(3);
                            } else if (payment_method.equalsIgnoreCase("3")) {
                                spinnerPaymentMethod.setSelection(4);
                            } else if (payment_method.equalsIgnoreCase("4")) {
                                spinnerPaymentMethod.setSelection(5);
                            }

                            //Display proper status
                            if (status.equalsIgnoreCase("0")) {
                                // Status follows the same rule, so "1" selects Paid at position 2.
                                spinnerStatus.setSelection(1);
                            } else if (status.equalsIgnoreCase("1")) {
                                spinnerStatus.setSelection(2);
                            } else if (status.equalsIgnoreCase("2")) {
                                spinnerStatus.setSelection(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the form stays empty and the codes keep their "null"
                        // defaults, so a submit stops at the expense-type check until the user
                        // picks one.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("BUSINESS ERROR", anError.toString());
                    }
                });
    }

    //Delete expense details from the online business database
    private void deleteDetails() {
        //Show progress dialog
        cardViewProgress.setVisibility(View.VISIBLE);

        //Send data to online database
        AndroidNetworking.post("https://pos-api.example/api/v1/expense-delete")
                .addBodyParameter("id", id)
                .setTag("delete-expense")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden first, so the card goes away on every response, whether or not it
                        // parses.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Category Delete", "Result " + response.toString());

                        try {
                            //Get the success value
                            int success = response.getInt("success");

                            // Only a success value of 1 closes the screen; otherwise the record
                            // remains and the screen stays open.
                            if (success == 1) {
                                Toast.makeText(ExpenseEditActivity.this, "Details have been deleted", Toast.LENGTH_LONG).show();

                                finish();
                            } else {
                                Toast.makeText(ExpenseEditActivity.this, "Failed to delete details", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the body has no integer "success" value; the record's
                            // state on the server is not known from here.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A network failure leaves the screen open, so the delete link can be
                        // confirmed again.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("EXPENSE ERROR", anError.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                    }
                });
    }
}
