/*
 * Collects an employee's name, phone, email and role, then posts them with the stored business_id
 * to the employee creation endpoint. The role spinner writes employee_role whenever the user picks
 * an entry. createEmployee checks the text fields in order and stops at the first empty one, then
 * checks that a role was chosen. A success of 1 closes the screen, 2 shows the server's own
 * message, and any other value a generic failure. The progress card covers the request until
 * either callback hides it.
 */
package com.cyvorix.pos.activities.settings;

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

/**
 * Form for adding an employee to the stored business. On success it closes, and EmployeeActivity
 * reloads its list in onResume.
 */
public class EmployeeCreateActivity extends BaseActivity {

    /**
     * Read only when submit is pressed; nothing is saved as the user types.
     */
    EditText editTextFirstName, editTextLastName, editTextPhoneNumber, editTextEmail;
    Spinner spinnerRole;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    /**
     * "null" until a role is picked; positions 1 to 3 set "manager", "sales" or "inventory".
     */
    String employee_role = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_employee_create);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextEmail = findViewById(R.id.edit_text_email);

        // Position 0 is a prompt, not a role; the listener below maps positions 1 to 3 to the
        // lowercase strings the server receives.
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
                // Choosing the prompt again keeps the role picked before, so after any real choice
                // the role check in createEmployee no longer stops the submit.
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
                createEmployee();
            }
        });
    }

    /**
     * Validates the form, then sends one create request; the screen stays open unless the server
     * returns success 1.
     */
    private void createEmployee() {
        String first_name = editTextFirstName.getText().toString();
        // The checks return at the first empty field, so only one error shows at a time; for
        // example, with both names empty only the first name is flagged.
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

        // The form cannot be submitted while the role is still the "null" value, meaning the
        // spinner has never left position 0.
        if (employee_role.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select Role", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // If no business is stored, the literal string "business_id" is posted.
        String business_id = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // Every value goes as a form field of the POST body; employee_role is always one of the
        // three lowercase strings set by the spinner.
        AndroidNetworking.post("https://pos.example/api/v1/employee-create")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("email", email)
                .addBodyParameter("employee_role", employee_role)
                .setTag("employee-create")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Employee", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");
                            // On 1, finish returns to the previous screen. On 2, the server's
                            // explanation in message is shown as it is, and the form stays open
                            // with its values.
                            if (success == 1) {
                                Toast.makeText(EmployeeCreateActivity.this, "Employee has been created", Toast.LENGTH_LONG).show();
                                finish();
                            } else if (success == 2) {
                                // getString throws when message is absent, which sends control to
                                // the catch block instead of showing a toast.
                                String message = response.getString("message");
                                Toast.makeText(EmployeeCreateActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(EmployeeCreateActivity.this, "Failed to add employee", Toast.LENGTH_LONG).show();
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
                        // Runs instead of onResponse on a failed request; the form keeps its
                        // values, so pressing submit again resends them.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("EMPLOYEE ERROR", anError.toString());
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
