/*
 * Runs the manager's home screen: it fills a header from saved preferences, wires each card and
 * bubble to the screen it opens, and shows a production section only for one business type. Every
 * time the screen resumes, two requests run in parallel. One refreshes the stored license state
 * and may send the user to a blocking screen and finish this one. The other compares the installed
 * version name with the server's and may show an update dialog. Both read and write the same
 * private preferences file, using each key's own name as its default value.
 */
package com.cyvorix.pos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;
import com.cyvorix.pos.activities.auth.ContactAdministratorActivity;
import com.cyvorix.pos.activities.customer.CustomerActivity;
import com.cyvorix.pos.activities.expenses.ExpensesActivity;
import com.cyvorix.pos.activities.inputs.InputsActivity;
import com.cyvorix.pos.activities.inventory.InventoryMenuActivity;
import com.cyvorix.pos.activities.reports.ReportActivity;
import com.cyvorix.pos.activities.sales.SaleHistoryActivity;
import com.cyvorix.pos.activities.sales.SaleMenuActivity;
import com.cyvorix.pos.activities.settings.ProfileActivity;
import com.cyvorix.pos.activities.settings.SettingsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open for extension: expiredTrialScreen is protected, and the home bubble relaunches getClass(),
 * so a subclass keeps its own screen on both paths.
 */
public class ManagerHomeActivity extends BaseActivity {

    TextView textViewCurrentUser;
    ImageView imageViewProfile;


    /**
     * Kept as a field because onResume resets its active item; it is assigned in myCustomOnCreate,
     * which must run before onResume or that call hits null.
     */
    BubbleNavigationConstraintView bubbleNavigationConstraintView;
    /**
     * Holds the production entries, which are hidden unless the stored business type is 3.
     */
    LinearLayout linearLayoutProduction;


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_manager_home);

        textViewCurrentUser = findViewById(R.id.text_view_current_user);
        imageViewProfile = findViewById(R.id.image_view_profile);
        linearLayoutProduction = findViewById(R.id.linear_layout_production);

        // Hidden first so that every business type other than 3 ends up without the section; the
        // check below is the only place that shows it.
        linearLayoutProduction.setVisibility(View.GONE);
        // Each read uses the key's own name as its default, so a missing entry is recognised by
        // comparing against that name, as the image check here and the trial-date check later do.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        sharedPreferences.getString("business_name", "business_name");
        String business_type = sharedPreferences.getString("business_type", "business_type");
        String first_name = sharedPreferences.getString("first_name", "first_name");
        String profile_image = sharedPreferences.getString("profile_image", "profile_image");

        // Loads the photo only for a real value: the key's name means nothing was stored, the text
        // null is how an absent server value ends up saved, and an empty string has nothing to
        // load. Otherwise the image view keeps what the layout gives it.
        if(!profile_image.equalsIgnoreCase("null") && !profile_image.equalsIgnoreCase("profile_image") && !profile_image.isEmpty()){
            // Glide fetches the image off the main thread and crops it to a circle before placing
            // it in the view.
            Glide.with(this).load(profile_image)
                    .apply(RequestOptions.circleCropTransform())
                    .into(imageViewProfile);
        }

        // Compared as text, ignoring case; a missing entry holds the key's name and so keeps the
        // section hidden.
        if(business_type.equalsIgnoreCase("3")){
            linearLayoutProduction.setVisibility(View.VISIBLE);
        }

        // With no stored name the header shows the default text first_name.
        textViewCurrentUser.setText(first_name);

        // Each card only starts its screen and leaves this one on the back stack, so Back comes
        // back here.
        CardView cardViewAddSale = findViewById(R.id.card_view_add_sale);
        cardViewAddSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, SaleMenuActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewSaleHistory = findViewById(R.id.card_view_sale_history);
        cardViewSaleHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, SaleHistoryActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewCustomers = findViewById(R.id.card_view_customers);
        cardViewCustomers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, CustomerActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewReport = findViewById(R.id.card_view_reports);
        cardViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, ReportActivity.class);
                startActivity(intent);
            }
        });


        CardView cardViewItems = findViewById(R.id.card_view_items);
        cardViewItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, InventoryMenuActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewExpenses = findViewById(R.id.card_view_expenses);
        cardViewExpenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, ExpensesActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewInputs = findViewById(R.id.card_view_inputs);
        cardViewInputs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagerHomeActivity.this, InputsActivity.class);
                startActivity(intent);
            }
        });

        //Bubble navigation
        bubbleNavigationConstraintView = findViewById(R.id.top_navigation_constraint);

        // Positions follow the bubbles' order in the layout. Position 0 starts a fresh copy of
        // this screen and finishes the current one, so only one copy stays on the stack; 1 to 3
        // push another screen on top; any other position does nothing.
        bubbleNavigationConstraintView.setNavigationChangeListener(new BubbleNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                //navigate method to call when new bubble is active
                if (position == 0) {
                    // getClass() is the runtime class, so a subclass restarts itself and not this
                    // base screen.
                    Intent intent = new Intent(ManagerHomeActivity.this, ManagerHomeActivity.this.getClass());
                    startActivity(intent);
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent(ManagerHomeActivity.this, SaleMenuActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(ManagerHomeActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(ManagerHomeActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the highlight back on the home bubble whenever the screen returns, whichever bubble
        // was tapped to leave it.
        bubbleNavigationConstraintView.setCurrentActiveItem(0);

        // Both checks run on every resume, not only the first. Each sends its own request and
        // neither waits for the other, so their replies can come back in either order.
        checkLicenseCode();
        checkUpdates();

    }


    /**
     * Asks the server for the latest version and, when it differs from the installed version name,
     * shows a dialog that cannot be dismissed except through its buttons. Errors at any step are
     * logged and leave the screen as it was.
     */
    private void checkUpdates(){
        AndroidNetworking.get("https://api.pos-vendor.example/api/v1/latest-app-version")
                .setTag("app-version")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Results", response.toString());

                        try {
                            // A reply lacking either key throws JSONException, caught below, and
                            // no dialog appears.
                            String version = response.getString("version");
                            String android_link = response.getString("android_link");

                            PackageManager pm = getPackageManager();

                            try {
                                PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
                                // String.valueOf turns a missing versionName into the text null,
                                // so the comparison below still has a string to work with.
                                String currentVersion = String.valueOf(pInfo.versionName);
                                // A text comparison ignoring case, not an ordering: any
                                // difference, older or newer, shows the dialog. With 1.4.0
                                // installed and 1.4.1 reported, the dialog reads New update
                                // available (1.4.1); with 1.4.1 on both sides nothing appears.
                                if (!currentVersion.equalsIgnoreCase(version)){
                                    final AlertDialog dialogBuilder = new AlertDialog.Builder(ManagerHomeActivity.this).create();
                                    LayoutInflater inflater = getLayoutInflater();
                                    // Inflated without a parent because the dialog becomes its
                                    // parent through setView below.
                                    final View dialogView = inflater.inflate(R.layout.dialog_update, null);

                                    TextView textViewUpdateText = dialogView.findViewById(R.id.text_view_update_text);
                                    textViewUpdateText.setText("New update available (" + version + ")");

                                    TextView textViewUpdateLink = dialogView.findViewById(R.id.text_view_update_link);
                                    // Opens the server-supplied android_link; unlike the two
                                    // buttons, it leaves the dialog open.
                                    textViewUpdateLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Uri webpage = Uri.parse(android_link);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                            // resolveActivity is null when no installed app can
                                            // view the link; the tap then does nothing, where
                                            // startActivity would otherwise throw
                                            // ActivityNotFoundException.
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    Button buttonUpdate = dialogView.findViewById(R.id.button_update);
                                    buttonUpdate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dismissed before leaving, so the dialog is gone when
                                            // the user comes back.
                                            dialogBuilder.dismiss();
                                            Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.cyvorix.pos&hl=en&gl=US");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    Button buttonSkip = dialogView.findViewById(R.id.button_skip);
                                    buttonSkip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogBuilder.dismiss();
                                        }
                                    });

                                    // Not cancelable, so Back and taps outside leave it open; only
                                    // Update and Skip close it.
                                    dialogBuilder.setCancelable(false);
                                    dialogBuilder.setView(dialogView);
                                    dialogBuilder.show();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // Raised if this app's own package can't be looked up; the check
                                // then ends without a dialog.
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Network and server failures are only logged, and no dialog is shown.
                        Log.d("VERSION ERROR", error.toString());
                    }
                });
    }


    /**
     * Sends the stored business id to the server and saves the returned license state. The reply
     * then decides the screen: a suspended business is always sent to the contact screen, and an
     * unpurchased trial older than 30 days is sent to expiredTrialScreen. Each redirect clears
     * this screen. Any other reply, or a failed request, leaves the user here.
     */
    public void checkLicenseCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos",
                MODE_PRIVATE);
        // With no stored id, the default text business_id is posted as is.
        String business_id = sharedPreferences.getString("business_id",
                "business_id");

        AndroidNetworking.post("https://api.pos-vendor.example/api/v1/check-license-code")
                .addBodyParameter("business_id", business_id)
                .setTag("check-license")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Results", response.toString());
                        try {
                            // All four fields are read before anything is saved, so a reply
                            // missing any of them stores nothing and redirects nowhere. A JSON
                            // null comes back from getString as the text null.
                            String licensePurchasedValue = response.getString("license_purchased");
                            String trialVersionValue = response.getString("trial_version");
                            String trialVersionDateValue = response.getString("trial_version_date");
                            String suspendedStatusValue = response.getString("suspended_status");

                            SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The date is stored exactly as received, including the text null,
                            // which the expiry check below skips.
                            editor.putString("license_trial_date", trialVersionDateValue);

                            // Only "1" counts as true; "0", an empty string or any other value
                            // stores false. The trial flag follows the same rule.
                            if(licensePurchasedValue.equalsIgnoreCase("1")){
                                editor.putBoolean("license_purchased", true);
                            } else {
                                editor.putBoolean("license_purchased", false);
                            }

                            if(trialVersionValue.equalsIgnoreCase("1")){
                                editor.putBoolean("license_trial", true);
                            } else {
                                editor.putBoolean("license_trial", false);
                            }
                            // apply writes to disk in the background but updates the in-memory
                            // values at once, so the reads further down already see this reply.
                            editor.apply();

                            // Suspension comes first: the license and trial flags are not
                            // consulted in this branch.
                            if(suspendedStatusValue.equalsIgnoreCase("1")){
                                Intent intent = new Intent(ManagerHomeActivity.this,
                                        ContactAdministratorActivity.class);
                                // NEW_TASK with CLEAR_TOP, together with finish, removes this
                                // screen, so Back can't return to it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                boolean licensePurchased = sharedPreferences.getBoolean("license_purchased", false);
                                boolean trialVersion = sharedPreferences.getBoolean("license_trial", false);
                                String trialVersionDate = sharedPreferences.getString("license_trial_date",
                                        "license_trial_date");

                                // A redirect needs all three: license not purchased, trial on, and
                                // a usable start date. A purchased license, or an unpurchased one
                                // with no trial, leaves the user here.
                                if(!licensePurchased) {
                                    if(trialVersion) {
                                        if (!trialVersionDate.equalsIgnoreCase("license_trial_date") && !trialVersionDate.equalsIgnoreCase("null")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            try {
                                                // Formatting the current time and parsing it back
                                                // drops the milliseconds, so both dates are whole
                                                // seconds in the same pattern.
                                                Date currentTimeDate = sdf.parse(sdf.format(new Date()));
                                                // A date not in yyyy-MM-dd HH:mm:ss form throws
                                                // ParseException, caught below, and no redirect
                                                // happens.
                                                Date trialVersionDateFinal = sdf.parse(trialVersionDate);

                                                // The trial runs for 30 days from its start date
                                                Calendar c = Calendar.getInstance();
                                                c.setTime(trialVersionDateFinal);
                                                // Calendar.DATE adds calendar days in the device's
                                                // default time zone.
                                                c.add(Calendar.DATE, 30);
                                                Date givenDateString = c.getTime();
                                                // compareTo gives a negative number, 0 or a positive
                                                // number as the expiry falls before, at or after
                                                // now.
                                                long diff = givenDateString.compareTo(currentTimeDate);

                                                // Expired only once the expiry is strictly before
                                                // now. A start of 10:00:00 on day D gives an expiry
                                                // of 10:00:00 on day D+30: at exactly that second
                                                // compareTo is 0 and the user stays; one second
                                                // later it is negative and they are sent on.
                                                if (!(diff >= 0)) {
                                                    // The target comes from expiredTrialScreen, so a
                                                    // subclass can pick a different screen without
                                                    // touching this logic.
                                                    Intent intent = new Intent(ManagerHomeActivity.this,
                                                            expiredTrialScreen());
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Failures are only logged, and the stored values are not checked, so the
                        // screen stays usable while the server can't be reached.
                        Log.d("VERSION ERROR", error.toString());
                    }


                });
    }

    /** Where a trial that has run out leads: an employee can only contact the administrator. */
    protected Class<?> expiredTrialScreen() {
        // Used only by the trial-expiry redirect; suspension always goes to the contact screen
        // whatever this returns.
        return ContactAdministratorActivity.class;
    }

}
