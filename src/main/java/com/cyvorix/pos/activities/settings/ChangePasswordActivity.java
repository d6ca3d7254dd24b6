/*
 * Lets a signed-in user change their password. changePassword runs when Submit is tapped: it
 * checks that all three fields are filled and that the new password matches its confirmation. It
 * then posts the current and new passwords with the stored user id and acts on the reply's success
 * code. Only success code 1 closes the screen; every other outcome keeps the form so the user can
 * try again.
 */
package com.cyvorix.pos.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    EditText editTextCurrentPassword, editTextNewPassword, editTextConfirmPassword;

    CardView cardViewProgress;
    RelativeLayout relativeLayout;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_password);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card is hidden until a request starts, and both callbacks hide it again.
        cardViewProgress.setVisibility(View.GONE);

        relativeLayout = findViewById(R.id.relative_layout);

        editTextCurrentPassword = findViewById(R.id.edit_text_current_password);
        editTextNewPassword = findViewById(R.id.edit_text_new_password);
        editTextConfirmPassword = findViewById(R.id.edit_text_confirm_password);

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
                changePassword();
            }
        });
    }

    /**
     * Fields are checked top to bottom, and the first empty one gets an error mark and stops the
     * submission.
     */
    private void changePassword() {
        String current_password = editTextCurrentPassword.getText().toString();
        if (TextUtils.isEmpty(current_password)) {
            editTextCurrentPassword.setError("Enter current password");
            return;
        }

        String new_password = editTextNewPassword.getText().toString();
        if (TextUtils.isEmpty(new_password)) {
            editTextNewPassword.setError("Enter new password");
            return;
        }

        String confirm_password = editTextConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(confirm_password)) {
            editTextConfirmPassword.setError("Enter confirm password");
            return;
        }

        // The comparison is exact and case-sensitive. The confirmation is checked only here and is
        // never sent to the server.
        if (!new_password.equals(confirm_password)) {
            Toast.makeText(ChangePasswordActivity.this, "Password don't match", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = getSharedPreferences("telepos", MODE_PRIVATE);
        // If no user id is stored, the literal string "user_id" is sent in its place.
        String user_id = prefs.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/profile-update-password")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("current_password", current_password)
                .addBodyParameter("password", new_password)
                .setTag("change-password")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("PASSWORD", "Result " + result.toString());

                        try {
                            // Success code 1 means the password changed. Code 2 carries a server
                            // message, which is shown as is. Any other code gets a generic failure
                            // toast.
                            int success = result.getInt("success");
                            if (success == 1) {
                                Toast.makeText(ChangePasswordActivity.this, "Password has been changed", Toast.LENGTH_LONG).show();
                                // Closes the screen only after a confirmed change.
                                finish();
                            } else if (success == 2) {
                                String message = result.getString("message");
                                Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ChangePasswordActivity.this, "Failed to update password", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when "success" is missing or not an int, or when a code 2
                            // reply has no "message".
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
                        // A network or HTTP failure leaves the typed fields in place so the user
                        // can resubmit.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("PASSWORD ERROR", anError.toString());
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
