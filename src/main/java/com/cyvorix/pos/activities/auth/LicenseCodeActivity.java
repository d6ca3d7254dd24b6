/*
 * Decides, from license and trial flags kept in shared preferences, whether the user may go on to
 * a home screen. Otherwise it lets the user activate a license code or start a 30-day trial on the
 * server. onResume runs the routing every time the screen becomes visible: it sends users to the
 * manager, sales, inventory or main home screen, and sends employees without access to
 * ContactAdministratorActivity. submitCode and updateTrialPeriod post the stored business id and,
 * when the server answers with success 1, write the flags that onResume checks before moving on.
 * The logout in LicensePaymentActivity resets the same keys to false or empty.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.InventoryHomeActivity;
import com.cyvorix.pos.MainActivity;
import com.cyvorix.pos.ManagerHomeActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.SaleHomeActivity;
import com.cyvorix.pos.activities.settings.CreateBusinessActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseCodeActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    EditText editTextLicenseCode;
    TextView textViewTrialPeriodPeriod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_code);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextLicenseCode = findViewById(R.id.edit_text_license_code);
        // The trial text acts as a button. onResume hides and disables it once a trial is
        // recorded, so a second trial cannot be requested from here.
        textViewTrialPeriodPeriod = findViewById(R.id.text_view_trial_period);

        textViewTrialPeriodPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent from the Confirm handler. Exit just closes the dialog.
                new SweetAlertDialog(LicenseCodeActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Start Trial Period")
                        .setContentText("You are about to start a 30 day trial period")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                updateTrialPeriod();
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

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
    }

    /**
     * Activates a license by posting the typed code together with the stored business id. On
     * success it records license_purchased and moves on to business creation.
     */
    private void submitCode() {
        String licenseCode = editTextLicenseCode.getText().toString();

        if (TextUtils.isEmpty(licenseCode)) {
            // The field is flagged with an empty message and no request is sent when the code is
            // blank.
            editTextLicenseCode.setError("");
        } else {
            // fetch business id shared preferences
            SharedPreferences sharedPreferences = getSharedPreferences("telepos", 0);
            // When no business id has been stored, the lookup returns the literal default text
            // business_id, and that text is what gets posted.
            String businessId = sharedPreferences.getString("business_id", "business_id");

            cardViewProgress.setVisibility(View.VISIBLE);

            AndroidNetworking.post("https://pos-api.example/api/v1/business-activate-license")
                    .addBodyParameter("business_id", businessId)
                    .addBodyParameter("license_code", licenseCode)
                    .setTag("forgot-password")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("License Code", "Result " + response.toString());

                            try {
                                int success = response.getInt("success");

                                if (success == 1) {
                                    // apply() updates the in-memory preferences at once and writes
                                    // them to disk in the background. That is why the next
                                    // screen's reads already see license_purchased as true.
                                    SharedPreferences.Editor editor = getSharedPreferences("telepos", 0).edit();
                                    editor.putBoolean("license_purchased", true);
                                    editor.apply();

                                    Toast.makeText(LicenseCodeActivity.this, "License has been activated", Toast.LENGTH_LONG).show();

                                    // A newly activated license leads to CreateBusinessActivity
                                    // rather than a home screen. finish() keeps back navigation
                                    // from returning here.
                                    Intent intent = new Intent(LicenseCodeActivity.this, CreateBusinessActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Any success value other than 1 lands here. The user may edit
                                    // the code and submit again.
                                    Toast.makeText(LicenseCodeActivity.this, "Failed to activate license", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE )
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
                        public void onError(ANError error) {
                            // handle error
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("LICENSE ERROR", error.toString());

                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE )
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

    /**
     * Activate the trial period on the server
     */
    private void updateTrialPeriod() {
        // fetch business id shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", 0);
        // This uses the same preferences lookup as submitCode, with the same literal default when
        // no business id is stored.
        String businessId = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/business-activate-trial")
                .addBodyParameter("business_id", businessId)
                .setTag("activate-trial")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("License Code", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");

                            if (success == 1) {
                                // getString throws JSONException when a key is absent, so a reply
                                // missing either trial_version or trial_version_date goes to the
                                // catch block and no flag is written.
                                response.getString("trial_version");
                                String trialVersionDate = response.getString("trial_version_date");

                                SharedPreferences.Editor editor = getSharedPreferences("telepos", 0).edit();
                                editor.putBoolean("license_trial", true);
                                // The date is stored exactly as received. onResume later parses it
                                // as yyyy-MM-dd HH:mm:ss, and a date in any other format would end
                                // in its ParseException branch.
                                editor.putString("license_trial_date", trialVersionDate);
                                editor.apply();

                                Toast.makeText(LicenseCodeActivity.this, "Trial has been activated", Toast.LENGTH_LONG).show();

                                // After a trial starts, the user is sent to MainActivity whatever
                                // employee role is stored.
                                Intent intent = new Intent(LicenseCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(LicenseCodeActivity.this, "Failed to activate trial", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE )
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
                    public void onError(ANError error) {
                        // handle error
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("LICENSE ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE )
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                    }
                });

    }

    /**
     * Because the routing is in onResume and not in onCreate, it runs again whenever the user
     * comes back to this screen, for instance after returning from another activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // check if user has purchased license
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", 0);
        boolean licensePurchased = sharedPreferences.getBoolean("license_purchased", false);
        boolean isEmployee = sharedPreferences.getBoolean("is_employee", false);
        // The default text employee_role matches none of the manager, sales or inventory checks
        // below.
        String employeeRole = sharedPreferences.getString("employee_role", "employee_role");
        boolean licenseTrial = sharedPreferences.getBoolean("license_trial", false);
        sharedPreferences.getBoolean("first_login", false);
        // The default text license_trial_date works as a marker for a trial date that was never
        // stored, and the branch below tests for it.
        String licenseTrialDate = sharedPreferences.getString("license_trial_date", "license_trial_date");

        // A purchased license takes priority over everything else, so the trial date is never
        // examined in this case.
        if (licensePurchased) {
            // start dashboard activity
            // check if employee or ordinary customer

            if (isEmployee) {
                // Roles are compared without regard to case, so Manager and MANAGER both match. An
                // employee whose role matches none of the three gets no navigation and stays on
                // this screen.
                if (employeeRole.equalsIgnoreCase("manager")) {
                    Intent intent = new Intent(LicenseCodeActivity.this, ManagerHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (employeeRole.equalsIgnoreCase("sales")) {
                    Intent intent = new Intent(LicenseCodeActivity.this, SaleHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (employeeRole.equalsIgnoreCase("inventory")) {
                    Intent intent = new Intent(LicenseCodeActivity.this, InventoryHomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(LicenseCodeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        } else {
            if (licenseTrial) {
                // Once a trial is recorded, the link to start another one is both hidden and
                // disabled.
                textViewTrialPeriodPeriod.setVisibility(View.GONE);
                textViewTrialPeriodPeriod.setEnabled(false);

                // missing trial date: employees must contact the administrator
                if (licenseTrialDate.equalsIgnoreCase("license_trial_date")) {
                    if (isEmployee) {
                        Intent intent = new Intent(LicenseCodeActivity.this, ContactAdministratorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (licenseTrialDate.equalsIgnoreCase("null")) {
                    if (isEmployee) {
                        Intent intent = new Intent(LicenseCodeActivity.this, ContactAdministratorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // check whether the 30 day trial has ended
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    try {
                        // Formatting and then parsing the current time drops its milliseconds, so
                        // both dates compared below have whole-second precision.
                        Date newDate = sdf.parse(sdf.format(new Date()));
                        System.out.println("CURRENT DATE");
                        System.out.println(newDate);

                        // The trial start is parsed in the device's default time zone, which is
                        // the same zone used for the current time above.
                        Date currentDate = sdf.parse(licenseTrialDate);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(currentDate);
                        // Calendar.DATE adds calendar days and carries across month and year ends.
                        // The result is the moment 30 days after the trial started.
                        cal.add(Calendar.DATE, 30);
                        Date endDate = cal.getTime();

                        System.out.println("END DATE");
                        System.out.println(endDate);
                        // compareTo is positive only while the end date is still in the future. A
                        // trial started 10 days ago ends 20 days from now and passes; one started
                        // 31 days ago ended a day ago and fails.
                        if (endDate.compareTo(newDate) > 0) {
                            if (isEmployee) {
                                if (employeeRole.equalsIgnoreCase("manager")) {
                                    Intent intent = new Intent(LicenseCodeActivity.this, ManagerHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (employeeRole.equalsIgnoreCase("sales")) {
                                    Intent intent = new Intent(LicenseCodeActivity.this, SaleHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else if (employeeRole.equalsIgnoreCase("inventory")) {
                                    Intent intent = new Intent(LicenseCodeActivity.this, InventoryHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(LicenseCodeActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Employees with an ended trial are sent to the administrator screen.
                            // An owner stays here and can enter a license code.
                            if (isEmployee) {
                                Intent intent = new Intent(LicenseCodeActivity.this, ContactAdministratorActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (ParseException e) {
                        // When the stored date cannot be parsed, no navigation happens and the
                        // screen stays as it is.
                        e.printStackTrace();
                    }
                }
            } else {
                // With neither a license nor a trial, only employees are sent away. Owners remain
                // here to enter a code or start a trial.
                if (isEmployee) {
                    Intent intent = new Intent(LicenseCodeActivity.this, ContactAdministratorActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }
}
