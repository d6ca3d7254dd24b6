/*
 * Edits one customer whose id is read from the "telepos" preferences. onViewCreated wires the save
 * and delete actions, hides delete for employees, and calls getDetails to fill the form from the
 * customer-details endpoint. editCustomer checks the form and posts all fields to customer-edit.
 * deleteCustomer posts only the id to customer-delete once the warning dialog is confirmed. Each
 * request shows the progress card until its reply, and every callback first checks isAdded, so a
 * late reply touches no views.
 */
package com.cyvorix.pos.fragments.customers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details tab of CustomerDetailsActivity: shows the customer stored in the "telepos" preferences,
 * saves edits, and deletes the customer after a confirm (then closes the host so the customer
 * list reloads). Only the owner sees delete.
 */
public class CustomerEditFragment extends Fragment {

    /**
     * getDetails fills these fields and editCustomer reads them back, so a save sends the loaded
     * values with any user changes on top.
     */
    EditText editTextFirstName, editTextLastName, editTextEmail, editTextPhoneNumber, editTextNotes;
    /**
     * Parent view that anchors the Snackbars for failed edit and delete replies.
     */
    RelativeLayout relativeLayout;
    /**
     * Progress overlay shown while any of the three requests runs and hidden again in each of its
     * callbacks.
     */
    CardView cardViewProgress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        // Hidden at first; getDetails shows it again at the end of this method.
        cardViewProgress.setVisibility(View.GONE);

        editTextFirstName = view.findViewById(R.id.edit_text_first_name);
        editTextLastName = view.findViewById(R.id.edit_text_last_name);
        editTextEmail = view.findViewById(R.id.edit_text_email);
        editTextPhoneNumber = view.findViewById(R.id.edit_text_phone_number);
        editTextNotes = view.findViewById(R.id.edit_text_notes);

        Button buttonSubmit = view.findViewById(R.id.button_submit);
        // Each tap goes through editCustomer, which checks the form before any request is sent.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCustomer();
            }
        });

        TextView textViewDelete = view.findViewById(R.id.text_view_delete);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the confirm button; the cancel button just closes the
                // dialog.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are about to delete this customer")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The dialog closes first, then deleteCustomer shows the progress
                                // card and posts the request.
                                sweetAlertDialog.dismissWithAnimation();

                                deleteCustomer();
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

        // As on the other edit screens, employees cannot delete
        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // A missing flag counts as not an employee, so delete shows when the preference was never
        // written.
        boolean is_employee = prefs.getBoolean("is_employee", false);
        if (is_employee) {
            textViewDelete.setVisibility(View.GONE);
        } else {
            textViewDelete.setVisibility(View.VISIBLE);
        }

        // Loading runs last, after every view field is bound, because the reply callback writes
        // into the edit texts and the progress card.
        getDetails();
    }

    private void getDetails() {
        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // With no stored customer id, the default text "customer_id" itself is sent as the id.
        String customer_id = prefs.getString("customer_id", "customer_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // Asks for one customer's record by id; the reply is a single JSON object holding the
        // form's five fields.
        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-details")
                .addBodyParameter("id", customer_id)
                .setTag("customer-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The tab may have been left before the reply came
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results", response.toString());

                        try {
                            // getString throws on any missing key, and since all five reads come
                            // before any setText, one missing key leaves the whole form unfilled.
                            String first_name = response.getString("first_name");
                            String last_name = response.getString("last_name");
                            String phone_number = response.getString("phone_number");
                            String email = response.getString("email");
                            String notes = response.getString("notes");

                            editTextFirstName.setText(first_name);
                            editTextLastName.setText(last_name);
                            editTextPhoneNumber.setText(phone_number);
                            // Optional fields are stored as the text "null" when left blank
                            if (!email.equalsIgnoreCase("null")) {
                                editTextEmail.setText(email);
                            }
                            if (!notes.equalsIgnoreCase("null")) {
                                editTextNotes.setText(notes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) {
                            return;
                        }
                        // A failed load is only logged; the form stays empty and, unlike edit and
                        // delete failures, no Snackbar shows.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CUSTOMER ERROR", anError.toString());
                    }
                });
    }

    private void editCustomer() {
        // Checks run in field order and stop at the first empty required field, so only one error
        // shows at a time; email and notes are optional.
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
            // A blank optional field is sent as the text "null", the same value getDetails skips
            // when it fills the form.
            email = "null";
        }

        String phone_number = editTextPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone_number)) {
            editTextPhoneNumber.setError("Enter phone number");
            return;
        }

        String notes = editTextNotes.getText().toString();
        if (TextUtils.isEmpty(notes)) {
            notes = "null";
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // As in getDetails, a missing id falls back to the key name itself as the value.
        String business_id = prefs.getString("business_id", "business_id");
        String customer_id = prefs.getString("customer_id", "customer_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // Every field is sent on each save, not just the changed ones, together with the stored
        // business id.
        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-edit")
                .addBodyParameter("id", customer_id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("email", email)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("notes", notes)
                .setTag("customer-edit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The tab may have been left before the reply came
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Customer", "Result " + response.toString());

                        try {
                            // 1 means saved; 3 carries a server message that is shown as is; any
                            // other code gets the generic failure toast.
                            int success = response.getInt("success");

                            if (success == 1) {
                                Toast.makeText(getActivity(), "Customer has been updated", Toast.LENGTH_LONG).show();
                            } else if (success == 3) {
                                // For code 3 the message key must be present, or the catch below
                                // shows the error Snackbar instead.
                                String message = response.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "Failed to update customer", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply has no success field or, for code 3, no
                            // message; the indefinite Snackbar stays until it is dismissed.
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
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CUSTOMER ERROR", anError.toString());
                        // Network or HTTP failures hide the progress card and offer only Dismiss;
                        // the form keeps its edits so the user can save again.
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

    private void deleteCustomer() {
        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Deletes by the stored customer id alone; no business id is sent.
        String customer_id = prefs.getString("customer_id", "customer_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-delete")
                .addBodyParameter("id", customer_id)
                .setTag("customer-delete")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The tab may have been left before the reply came
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Customer Delete", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");

                            // Only code 1 counts as deleted; every other code, 3 included, gets
                            // the generic failure toast and the screen stays open.
                            if (success == 1) {
                                Toast.makeText(getActivity(), "Details have been deleted", Toast.LENGTH_LONG).show();

                                // Back to the customer list, which reloads in onResume
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), "Failed to delete details", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply has no integer success field; the customer
                            // screen stays open.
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
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CUSTOMER ERROR", anError.toString());
                        // The screen stays on the customer, so the delete link can be used again
                        // after dismissing.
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
