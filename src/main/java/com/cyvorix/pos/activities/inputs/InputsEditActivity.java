/*
 * Loads one record by its id, lets the user edit its name, beneficiary, amount, reference number,
 * payment method and status, and sends either an edit or a delete request to the server. On
 * create, the activity builds the form, wires two spinners whose positions map to numeric codes,
 * sets button visibility from the stored employee role, and then calls getDetails. getDetails
 * fills the form from the server and writes the payment method and status codes into the shared
 * fields. The spinner listeners later update those same fields, and editBusiness reads them when
 * it submits. Every request shows the progress card while it runs and hides it again in both the
 * success and the error callbacks.
 */
package com.cyvorix.pos.activities.inputs;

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

public class InputsEditActivity extends BaseActivity {
    CardView cardViewProgress;
    RelativeLayout relativeLayout;
    EditText editTextName, editTextBeneficiary, editTextAmount, editTextReferenceNo;
    Spinner spinnerPaymentMethod, spinnerStatus;
    /**
     * payment_method and status hold the codes that are sent to the server and begin as the
     * literal text "null"; editBusiness refuses to submit while payment_method still equals that
     * text. id keeps the empty default only when no Intent is present.
     */
    String id = "", payment_method = "null", status = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inputs_edit);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default, so every later request would then carry a null id.
            id = intent.getStringExtra("id");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card starts hidden and is shown only while a request is in flight.
        cardViewProgress.setVisibility(View.GONE);

        editTextName = findViewById(R.id.edit_text_name);
        editTextBeneficiary = findViewById(R.id.edit_text_beneficiary);
        editTextAmount = findViewById(R.id.edit_text_amount);
        editTextReferenceNo = findViewById(R.id.edit_text_reference_no);

        // The list order must line up with the position-to-code mapping in the listener below and
        // with the setSelection calls in getDetails. Position 0 is the placeholder, and positions
        // 1 to 5 map to codes "0" to "4", so "Other" at position 5 is code "4".
        List<String> list = new ArrayList<>();
        list.add("Select Payment Method");
        list.add("Cash");
        list.add("Credit");
        list.add("Mobile Money");
        list.add("Card");
        list.add("Other");

        spinnerPaymentMethod = findViewById(R.id.spinner_payment_method);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentMethod.setAdapter(dataAdapter);
        // Choosing the placeholder again leaves the previously stored code unchanged, so a value
        // cannot be cleared back to "null" through the spinner. This listener also fires after
        // getDetails calls setSelection, which writes back the same code that was loaded.
        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder entry; the rest map to payment method codes
                if (position != 0) {
                    if (position == 1) {
                        payment_method = "0";
                    } else if (position == 2) {
                        payment_method = "1";
                    } else if (position == 3) {
                        payment_method = "2";
                    } else if (position == 4) {
                        payment_method = "3";
                    } else if (position == 5) {
                        payment_method = "4";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Positions 1 to 3 map to status codes "0" to "2". getDetails relies on this same order
        // when it restores a loaded status.
        List<String> list2 = new ArrayList<>();
        list2.add("Select Payment Status");
        list2.add("Pending");
        list2.add("Paid");
        list2.add("Cancelled");

        spinnerStatus = findViewById(R.id.spinner_status);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item_black, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStatus.setAdapter(dataAdapter2);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder entry; the rest map to status codes
                if (position != 0) {
                    if (position == 1) {
                        status = "0";
                    } else if (position == 2) {
                        status = "1";
                    } else if (position == 3) {
                        status = "2";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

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
                // Submitting runs validation first, and a request is sent only if every required
                // check passes.
                editBusiness();
            }
        });

        TextView textViewDelete = findViewById(R.id.text_view_delete);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through this confirmation dialog, and only the confirm button
                // reaches deleteDetails.
                new SweetAlertDialog(InputsEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are delete expense details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                deleteDetails();
                            }
                        })
                        .setCancelButton("Exit", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        // The role read here only controls which views are visible; the stored user and business
        // ids are read separately when an edit is sent.
        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);

        boolean isEmployee = prefs.getBoolean("is_employee", false);

        String employee_role = prefs.getString("employee_role", "employee_role");

        // Managers can edit but not delete, while sales and inventory roles can do neither. Any
        // other employee role leaves both views as the layout defines them. Non-employees get both
        // actions.
        if (isEmployee) {
            if (employee_role.equalsIgnoreCase("manager")) {
                buttonSubmit.setVisibility(View.VISIBLE);
                textViewDelete.setVisibility(View.GONE);
            } else if (employee_role.equalsIgnoreCase("sales")) {
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            } else if (employee_role.equalsIgnoreCase("inventory")) {
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            }
        } else {
            buttonSubmit.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);
        }

        // Loading runs last so that the spinners and their listeners already exist when
        // setSelection is called on the response.
        getDetails();
    }

    /**
     * Checks the fields in a fixed order: name, then beneficiary, then amount, and then payment
     * method. It stops at the first failure and reports only that one, either as a field error or,
     * for the payment method, as a toast. Status is not checked, so it is sent as whatever
     * getDetails or the spinner last stored.
     */
    private void editBusiness() {
        String name = editTextName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError("Enter name");
        } else {
            String beneficiary = editTextBeneficiary.getText().toString();
            if (TextUtils.isEmpty(beneficiary)) {
                editTextBeneficiary.setError("Enter beneficiary");
            } else {
                String amount = editTextAmount.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    editTextAmount.setError("Enter amount");
                } else {
                    String reference_no = editTextReferenceNo.getText().toString();
                    // An empty reference number is optional and is sent as the literal text "null"
                    // rather than omitted.
                    if (TextUtils.isEmpty(reference_no)) {
                        reference_no = "null";
                    }

                    if (payment_method.equalsIgnoreCase("null")) {
                        Toast.makeText(this, "Select Payment Method", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                        // If a preference is missing, its key name itself is used as the fallback
                        // value and sent unchanged.
                        String user_id = preferences.getString("user_id", "user_id");
                        String business_id = preferences.getString("business_id", "business_id");

                        cardViewProgress.setVisibility(View.VISIBLE);

                        // The anonymous listener needs an effectively final copy, because
                        // reference_no is reassigned above.
                        final String finalReference_no = reference_no;
                        AndroidNetworking.post("https://pos-api.example/api/v1/input-edit")
                                .addBodyParameter("id", id)
                                .addBodyParameter("user_id", user_id)
                                .addBodyParameter("name", name)
                                .addBodyParameter("business_id", business_id)
                                .addBodyParameter("beneficiary", beneficiary)
                                .addBodyParameter("amount", amount)
                                .addBodyParameter("reference_no", finalReference_no)
                                .addBodyParameter("payment_method", payment_method)
                                .addBodyParameter("status", status)
                                .setTag("forgot-password")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        cardViewProgress.setVisibility(View.GONE);

                                        Log.d("Business Create", "Result " + response.toString());

                                        try {
                                            // A reply without an integer "success" throws a
                                            // JSONException and ends up in the Snackbar branch
                                            // below. Only the value 1 counts as success; any other
                                            // number shows the failure toast and keeps the form
                                            // open.
                                            int success = response.getInt("success");

                                            if (success == 1) {

                                                Toast.makeText(InputsEditActivity.this, "Expense has been added", Toast.LENGTH_LONG).show();

                                                // Closing the activity on success returns the user
                                                // to the previous screen.
                                                finish();
                                            } else {
                                                Toast.makeText(InputsEditActivity.this, "Failed to add expense", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            // The indefinite Snackbar stays on screen until it is
                                            // dismissed, and its action only closes it.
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
                                        // The progress card is hidden before the error is
                                        // reported, so the form becomes usable again for another
                                        // submit.
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("BUSINESS ERROR", anError.toString());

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
            }
        }
    }

    /**
     * Requests the record by id and fills the form. Text fields are set only after all four
     * strings are read, so a missing key leaves them blank. However, payment_method is overwritten
     * before status is read, so a missing "status" key still changes the stored payment code.
     */
    private void getDetails() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/input-details")
                .addBodyParameter("id", id)
                .setTag("expense-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Hide Loading
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());

                        try {
                            String name = response.getString("name");
                            String amount = response.getString("amount");
                            String beneficiary = response.getString("beneficiary");
                            String reference_no = response.getString("reference_no");

                            // These assignments update the same fields that editBusiness submits.
                            // A code outside the mapped range leaves the spinner on its
                            // placeholder while the field still holds the server value, which then
                            // passes the "null" check.
                            payment_method = response.getString("payment_method");
                            status = response.getString("status");

                            editTextName.setText(name);
                            editTextAmount.setText(amount);
                            editTextBeneficiary.setText(beneficiary);
                            editTextReferenceNo.setText(reference_no);

                            // This is the inverse of the spinner listener: code n selects position
                            // n+1. For example, "2" selects position 3 ("Mobile Money").
                            if (payment_method.equalsIgnoreCase("0")) {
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

                            // Status code n selects position n+1. For example, "1" selects
                            // position 2 ("Paid").
                            if (status.equalsIgnoreCase("0")) {
                                spinnerStatus.setSelection(1);
                            } else if (status.equalsIgnoreCase("1")) {
                                spinnerStatus.setSelection(2);
                            } else if (status.equalsIgnoreCase("2")) {
                                spinnerStatus.setSelection(3);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the form keeps whatever was already set, and
                            // nothing is shown to the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed load only hides the progress card and logs the error. The form
                        // stays empty, yet editing and deleting remain possible with the current
                        // id.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("BUSINESS ERROR", anError.toString());
                    }
                });
    }

    //Delete Details
    private void deleteDetails() {
        // Sends only the record id, with no user or business id.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/input-delete")
                .addBodyParameter("id", id)
                .setTag("delete-expense")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Category Delete", "Result " + response.toString());

                        try {
                            // As in editBusiness, only the value 1 closes the screen. Any other
                            // value shows a toast, and a missing or non-integer "success" shows
                            // the Snackbar.
                            int success = response.getInt("success");

                            if (success == 1) {

                                Toast.makeText(InputsEditActivity.this, "Details have been deleted", Toast.LENGTH_LONG).show();

                                finish();
                            } else {
                                Toast.makeText(InputsEditActivity.this, "Failed to delete details", Toast.LENGTH_LONG).show();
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
                        // The progress card is hidden first, so the delete action can be retried
                        // from the same screen.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("EXPENSE ERROR", anError.toString());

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
