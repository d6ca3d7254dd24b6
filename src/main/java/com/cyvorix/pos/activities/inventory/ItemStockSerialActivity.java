/*
 * Records a one-unit stock movement for a serialised item by scanning its serial number with the
 * camera and posting it to the backend. The item id and current stock come from intent extras, and
 * the spinner sets a transaction type code. The submit button checks camera permission and then
 * reveals the scanner panel. A decoded code is stored as the serial, the scanner is hidden and
 * released, and editStock runs; it checks stock for some types and sends the update. The lifecycle
 * methods release the camera on pause and restart the preview on resume only while the panel is
 * showing.
 */
package com.cyvorix.pos.activities.inventory;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemStockSerialActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    LinearLayout linearLayoutScanner;
    LinearLayout linearLayoutCloseScanner;
    EditText editTextCurrentStock;
    private CodeScanner mCodeScanner;

    /**
     * Filled from intent extras in myCustomOnCreate; editStock parses stock as a number for
     * several types, so it must hold numeric text.
     */
    String id = "";
    String stock = "";
    /**
     * Holds the literal text "null" until a transaction is chosen; the submit handler compares
     * against that text, not against a Java null.
     */
    String selected_type = "null";
    /**
     * Set only by the scanner's decode callback and read by editStock.
     */
    String serial_no = "";

    Spinner spinnerType;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_stock_serial);

        Intent intent = getIntent();
        if (intent!=null){
            id = intent.getStringExtra("id");
            stock = intent.getStringExtra("stock");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card and both scanner panels start hidden; the panels appear only after
        // camera permission is granted on submit.
        cardViewProgress.setVisibility(View.GONE);
        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        linearLayoutScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
                // Releasing the camera here pairs with the release in onPause, so closing the
                // panel frees the camera at once.
                mCodeScanner.releaseResources();
            }
        });
        editTextCurrentStock = findViewById(R.id.edit_text_current_stock);
        // Shows the stock passed in; it is never refreshed here, because a successful update
        // finishes the activity.
        editTextCurrentStock.setText("Current Stock: "+stock);
        spinnerType = findViewById(R.id.spinner_type);
        // Order matters: onItemSelected maps list positions, not labels, to the type codes sent to
        // the server.
        List<String> categories_spinner = new ArrayList<String>();
        categories_spinner.add("Select Transaction");
        categories_spinner.add("Purchase");
        categories_spinner.add("Issue");
        categories_spinner.add("Damage");
        categories_spinner.add("Stolen / Lost");
        categories_spinner.add("Purchase Void");
        categories_spinner.add("Expiry");
        categories_spinner.add("Stock Loan");
        categories_spinner.add("Stock Loan Repayment");
        ArrayAdapter<String> category_spinner = new ArrayAdapter<String>(this,R.layout.spinner_item_black,categories_spinner);
        category_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(category_spinner);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and resets the type to "null". The other positions map
                // to codes that skip 2 and 7: "Issue" at position 2 sends "3", and "Stock Loan
                // Repayment" at position 8 sends "10".
                if (position==0){
                    selected_type = "null";
                }
                else if (position==1){
                    selected_type = "1";
                }
                else if (position==2){
                    selected_type = "3";
                }
                else if (position==3){
                    selected_type = "4";
                }
                else if (position==4){
                    selected_type = "5";
                }
                else if (position==5){
                    selected_type = "6";
                }
                else if (position==6){
                    selected_type = "8";
                }
                else if (position==7){
                    selected_type = "9";
                }
                else if (position==8){
                    selected_type = "10";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // The decode callback may arrive off the main thread, so view changes and the
                // network call are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each successful decode submits at once with quantity one; the scanner is
                        // released first, so no further decodes arrive while the request runs.
                        serial_no = result.getText();
                        Toast.makeText(ItemStockSerialActivity.this, serial_no, Toast.LENGTH_SHORT).show();
                        linearLayoutCloseScanner.setVisibility(View.GONE);
                        linearLayoutScanner.setVisibility(View.GONE);
                        mCodeScanner.releaseResources();
                        editStock();
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview starts only on a tap here or in onResume while the panel is visible;
                // making the panel visible does not start it.
                mCodeScanner.startPreview();
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type must be chosen before scanning, because editStock sends selected_type
                // unchanged and uses it to pick the stock check.
                if (selected_type.equalsIgnoreCase("null")){
                    Toast.makeText(ItemStockSerialActivity.this, "Select Type", Toast.LENGTH_SHORT).show();
                }else {
                    Dexter.withActivity(ItemStockSerialActivity.this)
                            .withPermissions(
                                    Manifest.permission.CAMERA)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // Granting permission only reveals the panels; the user then
                                    // taps the scanner view to begin the preview.
                                    if (report.areAllPermissionsGranted()) {
                                        linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                                        linearLayoutScanner.setVisibility(View.VISIBLE);
                                    }
                                    // Permanent denial means the system prompt will no longer
                                    // appear, so the only route left is the app's settings page.
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                        // show alert dialog navigating to Settings
                                        showSettingsDialog();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continuing without showing a rationale lets the system
                                    // prompt appear again after an earlier denial.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility check keeps the camera off when the user has not reached the scanning
        // step.
        if (mCodeScanner != null && linearLayoutScanner.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera whenever the activity leaves the foreground, including
        // while the settings page opened by openSettings is showing.
        if (mCodeScanner != null) {
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }

    /**
     * Checks that a serial was captured and, for most types, that at least one unit is in stock.
     * It then posts a one-unit update and reacts to the server's success code.
     */
    private void editStock(){
        if (serial_no.equalsIgnoreCase("") || serial_no.isEmpty()){
            Toast.makeText(this, "Scan serial to continue", Toast.LENGTH_SHORT).show();
        }else {
            // Types 3, 4, 5, 6, 8 and 10 are checked against stock; types 1 and 9 are sent without
            // a check. For example, stock "0.5" with type "4" gives 1 > 0.5, so the toast shows
            // and nothing is sent; stock "1" passes.
            if (selected_type.equalsIgnoreCase("3")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if (selected_type.equalsIgnoreCase("4")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if (selected_type.equalsIgnoreCase("5")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if (selected_type.equalsIgnoreCase("6")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if (selected_type.equalsIgnoreCase("8")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if (selected_type.equalsIgnoreCase("10")){
                if (Double.parseDouble("1")>Double.parseDouble(stock)){
                    Toast.makeText(this, "Quantity larger than available stock", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            SharedPreferences sharedPreferences = getSharedPreferences("telepos",MODE_PRIVATE);
            // When nothing is stored, both ids fall back to their own key names as values, and
            // that text is then sent unchanged.
            String businessId = sharedPreferences.getString("business_id","business_id");
            String userId = sharedPreferences.getString("user_id","user_id");
            Log.d("item_id",id);
            Log.d("business_id",businessId);
            Log.d("user_id",userId);
            Log.d("quantity","1");
            Log.d("type",selected_type);
            Log.d("serial_no",serial_no);
            // The progress card is hidden again in both onResponse and onError.
            cardViewProgress.setVisibility(View.VISIBLE);
            AndroidNetworking.post("https://pos-backend.example/api/v1/item-stock-update-serial")
                    .addBodyParameter("item_id",id)
                    .addBodyParameter("business_id",businessId)
                    .addBodyParameter("user_id",userId)
                    .addBodyParameter("quantity","1")
                    .addBodyParameter("type",selected_type)
                    .addBodyParameter("serial_no",serial_no)
                    .setTag("update-stock")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Stock Update","Result "+response.toString());
                            try {
                                // Success code 1 finishes the activity, 2 shows the server's
                                // message, and any other number shows a generic failure. A
                                // response without an integer success field lands in the catch.
                                int success = response.getInt("success");
                                if (success==1){
                                    Toast.makeText(ItemStockSerialActivity.this, "Stock has been updated", Toast.LENGTH_LONG).show();
                                    finish();
                                }else if (success==2){
                                    String message = response.getString("message");
                                    Toast.makeText(ItemStockSerialActivity.this, "Failed: "+message, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(ItemStockSerialActivity.this, "Failed to update stock", Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (JSONException e) {
                                Snackbar.make(relativeLayout,"Something went wrong..",Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            cardViewProgress.setVisibility(View.GONE);
                            // After a network or HTTP failure the chosen type is kept, so pressing
                            // submit and scanning again resends with the same type.
                            Log.d("STOCK ERROR",error.toString());
                            Snackbar.make(relativeLayout,"An error occured. Please try again.",Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    });
        }
    }

    /**
     * Opens a dialog whose positive button leads to openSettings; both buttons cancel the dialog
     * first.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(com.cyvorix.pos.R.string.dialog_permission_title));
        builder.setMessage(getString(com.cyvorix.pos.R.string.dialog_permission_message));
        builder.setPositiveButton(getString(com.cyvorix.pos.R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI built from this app's package name makes the system open this
        // app's own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
}
