/*
 * Settings menu where each row opens one settings screen with no extras and the back row closes
 * the menu. The paper-size spinner pairs a label list with a values array by index; the stored
 * "paper_size" picks the starting row, and choosing a different row writes that row's value. The
 * listener reads the preference again on every call so that the selection the spinner reports on
 * first layout does not rewrite an unchanged value or show the toast.
 */
package com.cyvorix.pos.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.auth.LicensePaymentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu opened from the home screens' navigation. Each row opens one settings screen, and
 * the spinner stores the receipt paper size in the "paper_size" preference read by the receipt
 * screens ("80", "58_orange", anything else prints as 48 mm).
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Paper-size picker; row 0 is the prompt and rows 1 to 3 are sizes.
     */
    Spinner spinnerPaperSize;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);

        // Every row below starts its screen on top of this one, so going back from it returns
        // here.
        LinearLayout linearLayoutBusiness = findViewById(R.id.linear_layout_business);
        linearLayoutBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, BusinessEditActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutEmployees = findViewById(R.id.linear_layout_employees);
        linearLayoutEmployees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, EmployeeActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutCreditManagement = findViewById(R.id.linear_layout_credit_management);
        linearLayoutCreditManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, CreditManagementActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutChangePassword = findViewById(R.id.linear_layout_change_password);
        linearLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutResetPin = findViewById(R.id.linear_layout_reset_pin);
        linearLayoutResetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ResetPinActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutLicense = findViewById(R.id.linear_layout_license);
        linearLayoutLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, PurchaseLicenseCodeActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutLicensePayment = findViewById(R.id.linear_layout_license_payment);
        linearLayoutLicensePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, LicensePaymentActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen, returning to the screen that opened it.
                finish();
            }
        });

        // Position 0 is a prompt; positions 1 to 3 map to the values the receipt screens compare.
        List<String> sizes = new ArrayList<>();
        sizes.add("Select Paper Size");
        sizes.add("80 mm");
        sizes.add("58 mm");
        sizes.add("48 mm");
        // Index-parallel to sizes: row 2, shown as "58 mm", stores "58_orange". Both lists must
        // keep the same order and length, or a selection would store the wrong value.
        final String[] values = {"", "80", "58_orange", "48"};

        final SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // The fallback "paper_size" matches none of values 1 to 3, so with no stored size the
        // spinner stays on the prompt row.
        String paper_size = sharedPreferences.getString("paper_size", "paper_size");

        spinnerPaperSize = findViewById(R.id.spinner_paper_size);
        // Closed spinner uses spinner_item_black; the open list uses the platform dropdown row.
        ArrayAdapter<String> paperSizeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_black, sizes);
        paperSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaperSize.setAdapter(paperSizeAdapter);

        // Show the stored size
        for (int i = 1; i < values.length; i++) {
            // Starts at 1 so the prompt can never be matched, and ignores case; a stored
            // "58_orange" selects row 2, "58 mm".
            if (values[i].equalsIgnoreCase(paper_size)) {
                // Set before the listener is attached, but the spinner still reports this row once
                // laid out, which is why the listener compares with the stored value.
                spinnerPaperSize.setSelection(i);
            }
        }

        spinnerPaperSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the prompt keeps whatever size is already stored.
                if (i == 0) {
                    return;
                }
                // The spinner also reports the shown selection when laid out; only a change is
                // saved.
                String stored = sharedPreferences.getString("paper_size", "paper_size");
                // This check is case-sensitive, unlike the loop above: stored "80" with "80 mm"
                // selected writes nothing, while a stored value in other case is selected by the
                // loop and then rewritten here in the listed form. Picking "48 mm" with "80"
                // stored writes "48" and shows the toast once.
                if (!values[i].equals(stored)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("paper_size", values[i]);
                    // apply saves in the background; the receipt screens read the key when they
                    // print.
                    editor.apply();

                    Toast.makeText(SettingsActivity.this, "Paper size has been saved", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
