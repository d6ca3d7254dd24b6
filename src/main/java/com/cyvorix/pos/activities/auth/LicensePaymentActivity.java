/*
 * Shows the license payment screen, whose only wired action is logging out. Tapping the logout
 * text opens a confirmation dialog, and confirming resets the session keys in the shared
 * preferences file, then opens LoginActivity on a cleared stack. Because license_purchased,
 * license_trial and is_employee become false, the routing in LicenseCodeActivity.onResume no
 * longer forwards to any home screen until those flags are written again.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cyvorix.pos.R;

public class LicensePaymentActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_payment);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Nothing in this class shows the progress card, so it stays hidden for the life of the
        // screen.
        cardViewProgress.setVisibility(View.GONE);

        TextView textViewLogout = findViewById(R.id.text_view_logout);
        textViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show warning dialog
                new SweetAlertDialog(LicensePaymentActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are about to logout")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // sign out from account
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", 0).edit();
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
                                // apply() changes the in-memory values at once, so LoginActivity
                                // already sees the cleared session even before the disk write
                                // finishes.
                                editor.apply();

                                Intent intent = new Intent(LicensePaymentActivity.this, LoginActivity.class);
                                // CLEAR_TOP removes any activities above an existing LoginActivity
                                // in the stack. Together with finish(), this means back navigation
                                // cannot reach this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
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
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
