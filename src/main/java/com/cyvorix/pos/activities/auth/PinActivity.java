/*
 * Unlocks a stored session with a PIN typed on an on-screen keypad, and offers logout and
 * forgot-PIN routes. Keypad taps and the delete icon edit the pin_code buffer and mirror it into
 * editTextPin. Submit reads the field, and checkUserPin posts the PIN with the cached business_id;
 * on success it rewrites the same "telepos" profile keys that LoginActivity writes and opens
 * VerificationActivity. onResume sends away a session that has no business: an employee's session
 * is wiped and returned to login, while an owner goes to BusinessActivity.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;

    CardView cardViewProgress;

    EditText editTextPin;

    ImageView imageViewDelete;

    TextView textView0;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView6;
    TextView textView7;
    TextView textView8;
    TextView textView9;

    /**
     * Working copy of the entered PIN, shared by the keypad, delete and submit handlers. It is put
     * back in step with editTextPin after each change and reset to "" after a rejected PIN.
     */
    String pin_code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextPin = findViewById(R.id.edit_text_pin);

        // Each digit key appends its own digit through updateEditText; the ten listeners differ
        // only in the string they pass.
        textView1 = findViewById(R.id.text_view_1);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("1");
            }
        });

        textView2 = findViewById(R.id.text_view_2);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("2");
            }
        });

        textView3 = findViewById(R.id.text_view_3);
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("3");
            }
        });

        textView4 = findViewById(R.id.text_view_4);
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("4");
            }
        });

        textView5 = findViewById(R.id.text_view_5);
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("5");
            }
        });

        textView6 = findViewById(R.id.text_view_6);
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("6");
            }
        });

        textView7 = findViewById(R.id.text_view_7);
        textView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("7");
            }
        });

        textView8 = findViewById(R.id.text_view_8);
        textView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("8");
            }
        });

        textView9 = findViewById(R.id.text_view_9);
        textView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("9");
            }
        });

        textView0 = findViewById(R.id.text_view_0);
        textView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditText("0");
            }
        });

        // The delete icon trims the pin_code buffer rather than the field's text; see
        // deleteEditText.
        imageViewDelete = findViewById(R.id.image_view_delete);
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEditText();
            }
        });

        ((TextView) findViewById(R.id.text_view_forgot_pin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PinActivity.this, ForgotPinActivity.class);
                startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.button_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text, not the buffer, is taken as the PIN, and it also refreshes
                // pin_code for checkUserPin to send. An empty field only shows a toast and sends
                // nothing.
                pin_code = editTextPin.getText().toString();

                if (TextUtils.isEmpty(pin_code)) {
                    Toast.makeText(PinActivity.this, "Enter pin code", Toast.LENGTH_SHORT).show();
                } else {
                    checkUserPin();
                }
            }
        });

        ((TextView) findViewById(R.id.text_view_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first. Only the confirm button touches preferences;
                // Exit just dismisses the dialog.
                new SweetAlertDialog(PinActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are about to logout")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                                // Resets the keys that LoginActivity and checkUserPin write, plus
                                // customer_id, employee_id and paper_size, to false or empty
                                // strings instead of removing them. onResume below repeats the
                                // same list for employees without a business.
                                SharedPreferences.Editor editor = getSharedPreferences("telepos", Context.MODE_PRIVATE).edit();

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
                                // business_logo gets a boolean above and a string here; within one
                                // edit the later put replaces the earlier one, so the stored value
                                // ends up as the empty string.
                                editor.putString("business_logo", "");
                                editor.putString("license_trial_date", "");
                                editor.putString("paper_size", "");

                                editor.putBoolean("first_login", false);

                                editor.apply();

                                // With logged_in now false, LoginActivity's onResume stays on the
                                // form instead of coming straight back here. CLEAR_TOP with
                                // NEW_TASK closes any activities above an existing LoginActivity
                                // in its task.
                                Intent intent = new Intent(PinActivity.this, LoginActivity.class);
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
    }

    /**
     * Removes the last character of pin_code and shows the result with the cursor at the end; for
     * example "4071" becomes "407". It works from the buffer, which updateEditText and the submit
     * handler refresh from the field. With an empty buffer it only shows a toast.
     */
    private void deleteEditText() {
        if(pin_code.length() > 0) {
            StringBuffer buffer = new StringBuffer(pin_code);

            buffer.deleteCharAt(buffer.length()-1);

            pin_code = String.valueOf(buffer);

            editTextPin.setText(pin_code);
            editTextPin.setSelection(editTextPin.getText().length());
        } else {
            Toast.makeText(PinActivity.this, "Nothing to delete!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the field before appending, so the buffer starts from what is on screen. It then
     * adds one digit and moves the cursor to the end; for example "40" plus "7" gives "407".
     */
    private void updateEditText(String number) {
        pin_code = editTextPin.getText().toString();
        pin_code = pin_code.concat(number);

        editTextPin.setText(pin_code);
        editTextPin.setSelection(editTextPin.getText().length());
    }

    /**
     * Posts the PIN with the cached business_id; if that key was never stored, the read default
     * "business_id" is sent as the value. Success rewrites the profile and moves on, and any other
     * result clears the entry.
     */
    private void checkUserPin() {
        final SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String business_id = sharedPreferences.getString("business_id", "business_id");
        final String user_id = sharedPreferences.getString("user_id", "user_id");

        // Shown while the request runs; both callbacks hide it.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/login-user-pin")
                .addBodyParameter("pin", pin_code)
                .addBodyParameter("business_id", business_id)
                .setTag("phone_number")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Verification", "Result " + response.toString());

                        try {
                            // A missing or non-numeric "success" field throws into the catch block
                            // below.
                            int result = response.getInt("success");

                            // Only result 1 unlocks. Every other value is treated as a wrong PIN,
                            // and unlike LoginActivity no "message" field is read.
                            if(result == 1) {
                                // The returned profile replaces the cached one key by key. All
                                // fields are read before the editor is opened, so a missing key
                                // throws and leaves preferences unchanged.
                                final String user_id = response.getString("user_id");
                                final String first_name = response.getString("first_name");
                                final String last_name = response.getString("last_name");
                                final String email = response.getString("email");
                                final String phone_number = response.getString("phone_number");
                                final String account_verified = response.getString("account_verified");
                                final String is_employee = response.getString("is_employee");
                                final String employee_role = response.getString("employee_role");
                                final String business_id = response.getString("business_id");
                                final String business_name = response.getString("business_name");
                                final String business_type = response.getString("business_type");
                                final String business_logo = response.getString("business_logo");
                                final String tax_obligation = response.getString("tax_obligation");
                                final String license_purchased = response.getString("license_purchased");
                                final String trial_version = response.getString("trial_version");
                                final String trial_version_date = response.getString("trial_version_date");
                                final String business = response.getString("business");
                                final String profile_image = response.getString("profile_image");

                                SharedPreferences.Editor editor = getSharedPreferences("telepos", Context.MODE_PRIVATE).edit();

                                // Uses the same key set and "1"-to-true conversion as
                                // LoginActivity's success path, so the two must change together to
                                // keep the stored session consistent.
                                editor.putBoolean("logged_in", true);
                                editor.putString("user_id", user_id);
                                editor.putString("first_name", first_name);
                                editor.putString("last_name", last_name);
                                editor.putString("email", email);
                                editor.putString("phone_number", phone_number);
                                editor.putString("employee_role", employee_role);
                                editor.putString("business_id", business_id);
                                editor.putString("business_name", business_name);
                                editor.putString("business_type", business_type);
                                editor.putString("business_logo", business_logo);
                                editor.putString("profile_image", profile_image);

                                editor.putString("license_trial_date", trial_version_date);

                                editor.putBoolean("first_login", false);

                                if (account_verified.equalsIgnoreCase("1")) {
                                    editor.putBoolean("account_verified", true);
                                } else {
                                    editor.putBoolean("account_verified", false);
                                }

                                if (license_purchased.equalsIgnoreCase("1")) {
                                    editor.putBoolean("license_purchased", true);
                                } else {
                                    editor.putBoolean("license_purchased", false);
                                }

                                if (trial_version.equalsIgnoreCase("1")) {
                                    editor.putBoolean("license_trial", true);
                                } else {
                                    editor.putBoolean("license_trial", false);
                                }

                                if (is_employee.equalsIgnoreCase("1")) {
                                    editor.putBoolean("is_employee", true);
                                } else {
                                    editor.putBoolean("is_employee", false);
                                }

                                if (business.equalsIgnoreCase("1")) {
                                    editor.putBoolean("business_created", true);
                                } else {
                                    editor.putBoolean("business_created", false);
                                }

                                // The tax obligation flag is stored under the "business_logo" key
                                if (tax_obligation.equalsIgnoreCase("1")) {
                                    editor.putBoolean("business_logo", true);
                                } else {
                                    editor.putBoolean("business_logo", false);
                                }

                                editor.apply();

                                // VerificationActivity follows both the password login and the PIN
                                // unlock. finish drops the PIN screen from the back stack.
                                Intent intent = new Intent(PinActivity.this, VerificationActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // The field and pin_code are both cleared, so Delete starts empty.
                                pin_code = "";
                                editTextPin.setText("");

                                // The action's listener is empty; tapping it only dismisses the
                                // bar, and the user re-enters the PIN on the cleared keypad.
                                Snackbar.make(relativeLayout, "Incorrect pin", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Try again!"
                                                , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();
                            }
                        } catch (JSONException e) {
                            // Covers any JSONException in the reply, including a missing profile
                            // key on success. The entered PIN stays in the field for another
                            // attempt.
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
                        // Network and HTTP failures land here; the PIN is left in the field so the
                        // user can submit it again.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("AUTHENTICATION ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        // Runs on every visit, including right after LoginActivity redirects here. In both
        // branches below, a business_id of "null", the read default "business_id" or an empty
        // string counts as having no business.
        super.onResume();

        final SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);

        final boolean is_employee = sharedPreferences.getBoolean("is_employee", false);

        final String business_id = sharedPreferences.getString("business_id", "business_id");
        final String user_id = sharedPreferences.getString("user_id", "user_id");

        Log.d("BUSINESS ID", business_id);
        Log.d("USER ID", user_id);

        // An employee session without a business is reset with the same keys as logout and sent to
        // LoginActivity, whose onResume then keeps the form because logged_in is now false. An
        // employee with a valid business_id stays on the keypad.
        if(is_employee) {
            if(business_id.equalsIgnoreCase("null")
                    || business_id.equalsIgnoreCase("business_id")
                    || business_id.isEmpty()) {

                SharedPreferences.Editor editor = sharedPreferences.edit();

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
                editor.putString("paper_size", "");

                editor.putBoolean("first_login", false);

                editor.apply();

                // finish keeps this screen from staying under the login form.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else {
            // An owner without a business keeps the session and is sent to BusinessActivity. With
            // a valid business_id nothing happens and the keypad stays.
            if(business_id.equalsIgnoreCase("null")
                    || business_id.equalsIgnoreCase("business_id")
                    || business_id.isEmpty()) {
                startActivity(new Intent(this, BusinessActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, unlike LoginActivity, which also closes the activities
        // below it that share its affinity.
        finish();
    }
}
