/*
 * Lets a business owner activate a license code against the backend and shows the state of their
 * trial. Pressing submit reads the typed code and the stored business id from the "telepos"
 * preferences and posts both. A success flag of 1 records license_purchased and moves on to
 * CreateBusinessActivity. onResume reads the same preferences to show either the trial end time or
 * an expiry notice, but only while no license is recorded. The logout link blanks every session
 * key in that preference file before returning to LoginActivity.
 */
package com.cyvorix.pos.activities.settings;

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
import com.cyvorix.pos.activities.auth.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseLicenseCodeActivity extends BaseActivity {

    EditText editTextLicenseCode;
    /**
     * Progress overlay, shown only while an activation request is in flight; each request callback
     * hides it again.
     */
    CardView cardViewProgress;
    TextView textViewLogout,textViewTrialPeriod;
    /**
     * Root layout, used as the anchor view for the Snackbar error messages.
     */
    RelativeLayout relativeLayout;

    /**
     * Called through BaseActivity in place of onCreate; every findViewById below must come after
     * setContentView, since views cannot be found before the layout is inflated.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_purchase_license_code);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at once so the card appears only after submitCode starts a request.
        cardViewProgress.setVisibility(View.GONE);
        editTextLicenseCode = findViewById(R.id.edit_text_license_code);
        textViewTrialPeriod = findViewById(R.id.text_view_trial_period);
        textViewLogout = findViewById(R.id.text_view_logout);
        textViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first: only the confirm button clears the session,
                // while Exit just closes the dialog.
                new SweetAlertDialog(PurchaseLicenseCodeActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are about to logout")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                                // Every session flag is reset to false and every identity string
                                // to empty, so later screens that read these keys see a logged-out
                                // state; apply updates the in-memory preferences at once and
                                // writes to disk in the background.
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", MODE_PRIVATE).edit();
                                editor.putBoolean("account_verified", false);
                                editor.putBoolean("license_purchased", false);
                                editor.putBoolean("license_trial", false);
                                editor.putBoolean("business_logo", false);
                                editor.putBoolean("is_employee", false);
                                editor.putBoolean("business_created", false);
                                editor.putBoolean("logged_in", false);
                                editor.putString("user_id", "");
                                editor.putString("first_name", "");
                                editor.putString("last_name", "");
                                editor.putString("email", "");
                                editor.putString("employee_role", "");
                                editor.putString("profile_image", "");
                                editor.putString("business_id", "");
                                editor.putString("business_name", "");
                                editor.putString("phone_number", "");
                                editor.putString("customer_id", "");
                                editor.putString("employee_id", "");
                                editor.putString("business_type", "");
                                editor.putString("business_logo", "");
                                editor.putString("license_trial_date", "");
                                editor.apply();

                                Intent intent = new Intent(PurchaseLicenseCodeActivity.this, LoginActivity.class);
                                // With CLEAR_TOP, any activities sitting above an existing
                                // LoginActivity in the task are removed; finish also closes this
                                // screen so Back cannot return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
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

        // The back control only closes the screen and changes no stored state.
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
                submitCode();
            }
        });
    }

    /**
     * Validates the code, then posts it with the business id asynchronously; the outcome is
     * handled entirely in the listener callbacks, which run after this method has returned.
     */
    private void submitCode(){
        String licenseCode = editTextLicenseCode.getText().toString();

        // An empty field gets an error marker and nothing is sent; whitespace-only input is not
        // empty to TextUtils and is sent as typed.
        if(TextUtils.isEmpty(licenseCode)){
            editTextLicenseCode.setError("");
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // When no business id has been stored, the fallback literal "business_id" is sent in its
        // place.
        String businessId = sharedPreferences.getString("business_id", "business_id");

        // Shown before the request starts; both onResponse and onError hide it, so each path must
        // keep that call.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-backend.example/api/v1/business-activate-license")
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
                            // getInt throws JSONException when "success" is missing or not
                            // numeric, which goes to the catch below rather than the failure
                            // toast; any number other than 1 counts as failure.
                            if (response.getInt("success") ==1) {

                                // Only the purchased flag is set and the trial keys stay as they
                                // are; once this is true, onResume no longer shows any trial text.
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", MODE_PRIVATE).edit();
                                editor.putBoolean("license_purchased", true);
                                editor.apply();

                                Toast.makeText(PurchaseLicenseCodeActivity.this, "License has been activated" , Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(PurchaseLicenseCodeActivity.this, CreateBusinessActivity.class);
                                startActivity(intent);
                                // finish removes this screen, so Back from business creation does
                                // not return to license entry.
                                finish();

                            }else {
                                Toast.makeText(PurchaseLicenseCodeActivity.this, "Failed to activate license" , Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // An indefinite Snackbar stays on screen until the user acts on it.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network and HTTP failures arrive here; hiding the card lets the user
                        // submit again.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("LICENSE ERROR", error.toString());
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                });
    }

    /**
     * Runs on every return to the screen, so the trial message is worked out against the current
     * clock each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean license_purchased = sharedPreferences.getBoolean("license_purchased", false);
        boolean license_trial = sharedPreferences.getBoolean("license_trial", false);
        // The key name itself is the fallback, so a missing trial date can be told apart from a
        // stored one; the literal "null" is also treated as absent.
        String license_trial_date = sharedPreferences.getString("license_trial_date", "license_trial_date");
        if(!license_purchased){
            if(license_trial){
                if(!license_trial_date.equalsIgnoreCase("license_trial_date") && !license_trial_date.equalsIgnoreCase("null")){

                    // The stored trial date must match the seconds pattern to parse; the minutes
                    // pattern is used only to display the end time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Formatting and then parsing the current time drops milliseconds, so both
                    // dates are compared at second precision.
                    String stringCurrentDate = dateFormat.format(new Date());
                    Date dateLicense = null;
                    Date dateCurrentDate = null;
                    try {
                        dateCurrentDate = dateFormat.parse(stringCurrentDate);
                        dateLicense = dateFormat.parse(license_trial_date);

                        // trial lasts seven days from the stored trial date
                        Calendar c = Calendar.getInstance();
                        c.setTime(dateLicense);
                        // Example: a stored day D at 10:00:00 gives day D+7 at 10:00:00. Before
                        // that moment the screen shows "Trial ends on" with D+7 10:00. From that
                        // exact second on it shows the expired text, because an equal time is not
                        // greater.
                        c.add(Calendar.DATE, 7);
                        Date currentDatePlusSeven = c.getTime();


                        if( currentDatePlusSeven.compareTo(dateCurrentDate) >0 ){
                            textViewTrialPeriod.setVisibility(View.VISIBLE);
                            textViewTrialPeriod.setText("Trial ends on "+dateFormat2.format(currentDatePlusSeven));
                        }else {
                            textViewTrialPeriod.setVisibility(View.VISIBLE);
                            textViewTrialPeriod.setText("Trial period expired");
                        }


                    } catch (ParseException e) {
                        // A stored date that cannot be parsed leaves the trial text view
                        // untouched, so no trial message is shown.
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
