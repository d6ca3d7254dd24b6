/*
 * Loads one employee by the id passed in the starting Intent and fills the form, then lets the
 * user save changes or delete the record. getDetails runs at the end of onCreate and sets the
 * fields, employee_role and employee_enabled. A save that leaves the spinner and switch untouched
 * therefore resends the loaded values. editEmployee validates like the create form and posts the
 * id with every field. deleteEmployee runs only after a confirmation dialog. The is_employee
 * preference decides whether the save and delete controls are shown, but the details are always
 * fetched.
 */
package com.cyvorix.pos.activities.settings;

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
 * Shows one employee (extra "id") and lets the owner edit, enable/disable or delete them.
 * Employees see the details only.
 */
public class EmployeeEditActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextFirstName, editTextLastName, editTextPhoneNumber, editTextEmail;
    Spinner spinnerRole;
    Switch switchEnabled;

    /**
     * Sent as the record key in every request; getStringExtra gives null when the extra is
     * missing.
     */
    String id = "";
    /**
     * Stays "null" until the spinner or the loaded details set a role; editEmployee refuses to
     * save while it is "null".
     */
    String employee_role = "null";
    /**
     * "1" or "0", as sent to the server; the switch sets it.
     */
    String employee_enabled = "0";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_employee_edit);

        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextEmail = findViewById(R.id.edit_text_email);

        List<String> roles = new ArrayList<>();
        roles.add("Select Role");
        roles.add("Manager");
        roles.add("Sales");
        roles.add("Inventory");

        spinnerRole = findViewById(R.id.spinner_role);
        ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, roles);
        roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRole.setAdapter(roleAdapter);
        spinnerRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 leaves the value unchanged, so the spinner's first selection callback
                // keeps the role that getDetails set.
                if (i == 0) {
                } else if (i == 1) {
                    employee_role = "manager";
                } else if (i == 2) {
                    employee_role = "sales";
                } else if (i == 3) {
                    employee_role = "inventory";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        switchEnabled = findViewById(R.id.switch_enabled);
        switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Runs for user taps and for setChecked in getDetails alike, so employee_enabled
                // always matches the switch.
                if (b) {
                    employee_enabled = "1";
                } else {
                    employee_enabled = "0";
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

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editEmployee();
            }
        });

        TextView textViewDelete = findViewById(R.id.text_view_delete);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs a second confirmation; the request is sent only from the Confirm
                // handler, and Exit only closes the dialog.
                new SweetAlertDialog(EmployeeEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are about to delete this employee")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Closes the dialog first so the progress overlay from
                                // deleteEmployee is visible.
                                sweetAlertDialog.dismissWithAnimation();

                                deleteEmployee();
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

        // Only the owner manages employees, as in EmployeeActivity
        SharedPreferences sharedPref = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean is_employee = sharedPref.getBoolean("is_employee", false);

        // Employees see the form without the two controls that send changes to the server.
        if (is_employee) {
            buttonSubmit.setVisibility(View.GONE);
            textViewDelete.setVisibility(View.GONE);
        } else {
            buttonSubmit.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);
        }

        // Called last so every view it writes to has already been found and its listeners
        // attached.
        getDetails();
    }

    /**
     * Same field order and role check as EmployeeCreateActivity, then also posts the id and the
     * current employee_enabled value.
     */
    private void editEmployee() {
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

        String phone_number = editTextPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone_number)) {
            editTextPhoneNumber.setError("Enter phone number");
            return;
        }

        String email = editTextEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
            return;
        }

        if (employee_role.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Role", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sharedPref = getSharedPreferences("telepos", MODE_PRIVATE);
        // Uses the same fallback as the create form: the literal string "business_id" when nothing
        // is stored.
        String business_id = sharedPref.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos.example/api/v1/employee-edit")
                .addBodyParameter("id", id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("email", email)
                .addBodyParameter("employee_role", employee_role)
                .addBodyParameter("employee_enabled", employee_enabled)
                .setTag("employee-edit")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Employee Edit", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");
                            // Same result codes as creation: 1 closes the screen, 2 shows the
                            // server's message, and any other value a generic failure.
                            if (success == 1) {
                                Toast.makeText(EmployeeEditActivity.this, "Employee has been updated", Toast.LENGTH_LONG).show();
                                finish();
                            } else if (success == 2) {
                                String message = response.getString("message");
                                Toast.makeText(EmployeeEditActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(EmployeeEditActivity.this, "Failed to update employee", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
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
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("EMPLOYEE ERROR", anError.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    }
                });
    }

    /**
     * Fetches the record for id and copies it into the form. If any of the six keys is missing,
     * getString throws before any view is set, so the form stays empty.
     */
    private void getDetails() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos.example/api/v1/employee-details")
                .addBodyParameter("id", id)
                .setTag("employee-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results", response.toString());

                        try {
                            String first_name = response.getString("first_name");
                            String last_name = response.getString("last_name");
                            String phone_number = response.getString("phone_number");
                            String email = response.getString("email");
                            String role = response.getString("employee_role");
                            String enabled = response.getString("employee_enabled");

                            editTextFirstName.setText(first_name);
                            editTextLastName.setText(last_name);
                            editTextPhoneNumber.setText(phone_number);
                            editTextEmail.setText(email);

                            // Reverses the spinner listener, mapping the role to positions 1 to 3.
                            // An unrecognised role changes neither the spinner nor employee_role,
                            // so a save then asks for a role.
                            if (role.equalsIgnoreCase("manager")) {
                                spinnerRole.setSelection(1);
                                employee_role = "manager";
                            } else if (role.equalsIgnoreCase("sales")) {
                                spinnerRole.setSelection(2);
                                employee_role = "sales";
                            } else if (role.equalsIgnoreCase("inventory")) {
                                spinnerRole.setSelection(3);
                                employee_role = "inventory";
                            }

                            // The switch listener keeps employee_enabled in step
                            switchEnabled.setChecked(enabled.equalsIgnoreCase("1"));
                        } catch (JSONException e) {
                            // A parse failure is only logged; the user gets no message and the
                            // form stays empty.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed load only hides the overlay and logs; the form stays empty but
                        // can still be submitted.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("EMPLOYEE ERROR", anError.toString());
                    }
                });
    }

    /**
     * Reached only from the dialog's Confirm handler; a success closes this screen.
     */
    private void deleteEmployee() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos.example/api/v1/employee-delete")
                .addBodyParameter("id", id)
                .setTag("employee-delete")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Employee Delete", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");

                            // Any value other than 1 keeps the screen open with the record still
                            // shown.
                            if (success == 1) {
                                Toast.makeText(EmployeeEditActivity.this, "Details have been deleted", Toast.LENGTH_LONG).show();

                                finish();
                            } else {
                                Toast.makeText(EmployeeEditActivity.this, "Failed to delete details", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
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
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("EMPLOYEE ERROR", anError.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).show();
                    }
                });
    }
}
