/*
 * Home screen for the inventory side that shows the saved user's first name and profile picture
 * and links to reports, the inventory menu, settings and profile. On every resume it runs two
 * network checks. The license check posts the saved business id, stores the license and trial
 * flags in the same preferences file, and sends the user to the contact-administrator screen when
 * the account is suspended or an unpaid trial is more than 30 days old. The update check compares
 * the installed version name with the server's and shows a non-cancelable update dialog when they
 * differ.
 */
package com.cyvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.cyvorix.pos.activities.inventory.InventoryMenuActivity;
import com.cyvorix.pos.activities.reports.ReportActivity;
import com.cyvorix.pos.activities.settings.ProfileActivity;
import com.cyvorix.pos.activities.settings.SettingsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryHomeActivity extends BaseActivity {

    /**
     * Kept as a field so onResume can reset the highlighted tab to the first item.
     */
    BubbleNavigationConstraintView bubbleNavigationConstraintView;
    TextView textViewCurrentUser;
    ImageView imageViewProfile;


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // Runs from BaseActivity.onCreate, before onResume, so the navigation view is already set
        // when onResume uses it.
        setContentView(R.layout.activity_inventory_home);

        textViewCurrentUser = findViewById(R.id.text_view_current_user);
        imageViewProfile = findViewById(R.id.image_view_profile);
        // Each default equals its key name, so a missing entry can be recognised by comparing it
        // with that name.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String businessName = sharedPreferences.getString("business_name", "business_name");
        String firstName = sharedPreferences.getString("first_name", "first_name");
        String profileImage = sharedPreferences.getString("profile_image", "profile_image");

        // The image loads only when the stored value is not the literal text null, not the
        // key-name default and not empty; otherwise the layout's own image stays.
        if (!profileImage.equalsIgnoreCase("null") && !profileImage.equalsIgnoreCase("profile_image") && !profileImage.isEmpty()) {
            Glide.with(this).load(profileImage).apply(RequestOptions.circleCropTransform()).into(imageViewProfile);
        }

        textViewCurrentUser.setText(firstName);

        CardView cardViewReport = findViewById(R.id.card_view_reports);
        cardViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InventoryHomeActivity.this, ReportActivity.class);
                startActivity(intent);
            }
        });

        CardView cardViewInventory = findViewById(R.id.card_view_items);
        cardViewInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InventoryHomeActivity.this, InventoryMenuActivity.class);
                startActivity(intent);
            }
        });

        bubbleNavigationConstraintView = findViewById(R.id.top_navigation_constraint);
        bubbleNavigationConstraintView.setNavigationChangeListener(new BubbleNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                // Tab 0 is this screen, so it relaunches itself and finishes the old instance
                // instead of stacking a copy; tabs 1 and 2 open on top and keep this screen
                // underneath.
                if (position == 0) {
                    Intent intent = new Intent(InventoryHomeActivity.this, InventoryHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else if (position == 1) {
                    Intent intent = new Intent(InventoryHomeActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(InventoryHomeActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Fetches the latest published version and shows the update dialog when it differs from the
     * installed one. The result arrives asynchronously on the listener, and JSON or package lookup
     * failures are only printed.
     */
    private void checkUpdates(){
        AndroidNetworking.get("https://pos-vendor.example/api/v1/latest-app-version").setTag("app-version").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Results", response.toString());
                try {
                    String version = response.getString("version");
                    String android_link = response.getString("android_link");
                    PackageManager packageManager = getPackageManager();

                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                        String versionName = String.valueOf(packageInfo.versionName);

                        // Any case-insensitive mismatch shows the dialog, whichever side is newer;
                        // for example, an installed 1.4.0 against a server 1.3.9 still prompts.
                        if (!versionName.equalsIgnoreCase(version)) {
                            final AlertDialog dialog = new AlertDialog.Builder(InventoryHomeActivity.this).create();
                            View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
                            TextView textViewUrl = view.findViewById(R.id.text_view_update_link);
                            // The link text opens the server-supplied android_link, while the
                            // update button below opens a fixed store page instead.
                            textViewUrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Uri uri = Uri.parse(android_link);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // Verify that the intent will resolve to an activity
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                }
                            });
                            TextView textViewUpdateText = view.findViewById(R.id.text_view_update_text);
                            textViewUpdateText.setText("New update available (" + version + ")");

                            Button buttonUpdate = view.findViewById(R.id.button_update);
                            buttonUpdate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismissed before launching so the dialog is gone when the
                                    // user comes back from the store.
                                    dialog.dismiss();
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.cyvorix.pos&hl=en&gl=US");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // Verify that the intent will resolve to an activity
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    }
                                }
                            });

                            Button buttonSkip = view.findViewById(R.id.button_skip);
                            buttonSkip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            // Non-cancelable, so Back and outside taps do not close it; the skip
                            // and update buttons are the two places that dismiss it.
                            dialog.setCancelable(false);
                            dialog.setView(view);
                            dialog.show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                Log.d("VERSION ERROR", anError.toString());
            }
        });
    }

    /**
     * Posts the saved business id to the license service and acts on its answer. All four response
     * fields must be present, or the JSONException path skips both saving and redirecting; a
     * network error only logs.
     */
    public void checkLicenseCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-vendor.example/api/v1/check-license-code").addBodyParameter("business_id", businessId).setTag("check-license").setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Results", response.toString());
                try {
                    String licensePurchased = response.getString("license_purchased");
                    String trialVersion = response.getString("trial_version");
                    String trialVersionDate = response.getString("trial_version_date");
                    String suspendedStatus = response.getString("suspended_status");

                    SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The trial date is saved as received, including the text null when the JSON
                    // value is null.
                    editor.putString("license_trial_date", trialVersionDate);

                    // A flag is true only for the exact string 1; any other value, such as 0 or
                    // true, stores false.
                    if (licensePurchased.equalsIgnoreCase("1")) {
                        editor.putBoolean("license_purchased", true);
                    } else {
                        editor.putBoolean("license_purchased", false);
                    }

                    if (trialVersion.equalsIgnoreCase("1")) {
                        editor.putBoolean("license_trial", true);
                    } else {
                        editor.putBoolean("license_trial", false);
                    }
                    // apply() updates the in-memory preferences at once, so the reads below
                    // already see these values even though the disk write happens later.
                    editor.apply();

                    // A suspended account is sent away whatever its license or trial state;
                    // CLEAR_TOP, NEW_TASK and finish() keep Back from returning here.
                    if (suspendedStatus.equalsIgnoreCase("1")) {
                        Intent intent = new Intent(InventoryHomeActivity.this, ContactAdministratorActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        boolean checkLicensePurchased = sharedPreferences.getBoolean("license_purchased", false);
                        boolean checkLicenseTrial = sharedPreferences.getBoolean("license_trial", false);
                        String checkTrialDate = sharedPreferences.getString("license_trial_date", "license_trial_date");

                        // The expiry check runs only for an unpurchased trial with a real saved
                        // date, meaning neither the key-name default nor the text null.
                        if (!checkLicensePurchased && checkLicenseTrial && !checkTrialDate.equalsIgnoreCase("license_trial_date") && !checkTrialDate.equalsIgnoreCase("null")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            try {
                                // Formatting and parsing again drops the milliseconds, so both
                                // dates have the same one-second precision.
                                Date currentDateTime = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                                Date dateTrialVersion = simpleDateFormat.parse(checkTrialDate);

                                // Trial ends 30 days after its start date
                                Calendar c = Calendar.getInstance();
                                c.setTime(dateTrialVersion);
                                // Example: a trial that started 31 days ago ended one day ago, so
                                // compareTo gives a negative value and the user is redirected; one
                                // that started 29 days ago leaves the user here.
                                c.add(Calendar.DATE, 30);
                                Date newDate = c.getTime();

                                if (newDate.compareTo(currentDateTime) < 0) {
                                    Intent intent = new Intent(InventoryHomeActivity.this, ContactAdministratorActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                Log.d("VERSION ERROR", anError.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the highlighted tab so that coming back from settings or profile shows the home
        // tab as active.
        bubbleNavigationConstraintView.setCurrentActiveItem(0);

        // Both checks run on every resume, not only the first start, so each return to this screen
        // sends two requests.
        checkLicenseCode();
        checkUpdates();
    }
}
