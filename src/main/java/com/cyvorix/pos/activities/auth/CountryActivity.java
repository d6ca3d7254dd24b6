/*
 * Loads the list of countries from the server into a spinner and registers a new account from the
 * spinner choice and the form fields. onCreate fills the spinner with just the prompt, then starts
 * getCountries, which refills the parallel countryNames and countryIds lists and calls
 * setCountries again. register validates the form in order, stopping at the first problem, maps
 * the spinner position to a country id and posts the account. On success the activity finishes, so
 * the screen below comes back. The progress card is shown during each request and hidden when its
 * reply or error arrives.
 */
package com.cyvorix.pos.activities.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration: pick a country, enter the sign-up details and create the account. Back to the
 * login screen on success.
 */
public class CountryActivity extends AppCompatActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    Spinner spinnerCountry;
    EditText editTextFirstName;
    EditText editTextLastName;
    EditText editTextEmail;
    EditText editTextPhoneNumber;
    EditText editTextPassword;
    EditText editTextConfirmPassword;

    // Index 0 of the spinner is a prompt; countryIds.get(i) belongs to spinner position i + 1
    List<String> countryNames = new ArrayList<>();
    /**
     * Filled in step with countryNames: an entry is added to both lists or to neither, so equal
     * indexes always refer to the same country.
     */
    List<String> countryIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        spinnerCountry = findViewById(R.id.spinner_country);
        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextEmail = findViewById(R.id.edit_text_email);
        editTextPhoneNumber = findViewById(R.id.edit_text_phone_number);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextConfirmPassword = findViewById(R.id.edit_text_confirm_password);

        // The spinner is filled with the prompt alone, so it is usable before the countries
        // arrive.
        setCountries();

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The request starts after the submit button is wired; a submit before the list arrives is
        // rejected by the position check in register.
        getCountries();
    }

    private void setCountries() {
        List<String> list = new ArrayList<>();
        list.add("Select country");
        // The prompt comes first, then the names in server order, which gives the offset of one
        // between spinner position and list index.
        list.addAll(countryNames);

        // A new adapter replaces the old one on each call, which also resets the selection to the
        // prompt.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_black, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(dataAdapter);
    }

    private void getCountries() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.get("https://pos-backend.example/api/get-countries")
                .setTag("countries")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Countries", response.toString());

                        // Both lists are cleared before refilling, so a retry does not append a
                        // second copy.
                        countryNames.clear();
                        countryIds.clear();

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonobject = response.getJSONObject(i);

                                // Both fields are read before either add, so an entry missing its
                                // id or name throws before touching the lists, and the two stay
                                // aligned.
                                String id = jsonobject.getString("id");
                                String name = jsonobject.getString("name");

                                countryIds.add(id);
                                countryNames.add(name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Rebuilds the spinner from the fresh names. For a response of two
                        // countries with ids "7" and "9", the spinner reads prompt, first name,
                        // second name, and position 2 later maps to id "9".
                        setCountries();
                    }

                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("COUNTRIES ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry reruns the whole fetch, which clears and refills
                                        // the lists again.
                                        getCountries();
                                    }
                                }).show();
                    }
                });
    }

    private void register() {
        int position = spinnerCountry.getSelectedItemPosition();
        String first_name = editTextFirstName.getText().toString();
        String last_name = editTextLastName.getText().toString();
        String email = editTextEmail.getText().toString();
        String phone_number = editTextPhoneNumber.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirm_password = editTextConfirmPassword.getText().toString();

        // Position 0 is the prompt; the upper bound keeps countryIds.get(position - 1) in range
        // whatever the spinner holds.
        if (position < 1 || position > countryIds.size()) {
            Toast.makeText(CountryActivity.this, "Select country", Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in form order and return at the first empty field, so only one error
        // shows at a time.
        if (TextUtils.isEmpty(first_name)) {
            editTextFirstName.setError("Enter first name");
            return;
        }
        if (TextUtils.isEmpty(last_name)) {
            editTextLastName.setError("Enter last name");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError("Enter email");
            return;
        }
        if (TextUtils.isEmpty(phone_number)) {
            editTextPhoneNumber.setError("Enter phone number");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            editTextPassword.setError("Enter password");
            return;
        }
        if (TextUtils.isEmpty(confirm_password)) {
            editTextConfirmPassword.setError("Enter confirm password");
            return;
        }
        // The passwords are compared only after both are known to be non-empty; the confirmation
        // itself is never sent.
        if (!password.equals(confirm_password)) {
            Toast.makeText(CountryActivity.this, "Password don't match", Toast.LENGTH_SHORT).show();
            return;
        }

        // The index is shifted by one for the prompt: position 1 gives countryIds.get(0).
        String country_id = countryIds.get(position - 1);

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/register-user")
                .addBodyParameter("country_id", country_id)
                .addBodyParameter("first_name", first_name)
                .addBodyParameter("last_name", last_name)
                .addBodyParameter("email", email)
                .addBodyParameter("phone_number", phone_number)
                .addBodyParameter("password", password)
                .setTag("register")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Register", "Result " + response.toString());

                        try {
                            // Only a success value of 1 counts as created, and any other number
                            // shows the server's message. A missing or non-numeric success, or a
                            // missing message, ends in the catch below.
                            int result = response.getInt("success");

                            if (result == 1) {
                                // The toast outlives finish, so the user sees it on the screen
                                // below.
                                Toast.makeText(CountryActivity.this, "Account has been created", Toast.LENGTH_LONG).show();
                                // back to the login screen below
                                finish();
                            } else {
                                final String message = response.getString("message");

                                Snackbar.make(relativeLayout, message, Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Retry", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Retry re-reads and re-validates the form, so the
                                                // user can correct a field before tapping it.
                                                register();
                                            }
                                        }).show();
                            }
                        } catch (JSONException e) {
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
                        // On a network or HTTP failure the progress card is hidden and the form
                        // keeps its input, so the user can submit again.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("REGISTER ERROR", error.toString());

                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }
}
