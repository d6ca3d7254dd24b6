/*
 * Shows one inventory item for editing, loads its stored values from the backend, and posts the
 * edited values back, optionally with a new image and a scanned barcode, or deletes the item.
 * Setup wires every view and listener, then starts a chain of requests: categories, then
 * employees, then item details, so the details can be matched against spinner lists that are
 * already filled. Form state lives in string fields that hold the literal values the server
 * exchanges, such as "0"/"1" flags and the marker "null". Both the UI listeners and getDetails
 * write these fields. Which price, stock, tax and action controls are visible depends on the item
 * type, the inventory switches and the employee role stored in the app's private preferences.
 */
package com.cyvorix.pos.activities.inventory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Category;
import com.cyvorix.pos.models.Employee;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its screen in myCustomOnCreate rather than onCreate. It expects the item's server id as
 * the string extra "id" on the launching intent.
 */
public class ItemEditActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    /**
     * Progress card shown while a request started by this screen is running; each response and
     * error callback hides it again, except in getUsers, which never touches it.
     */
    CardView cardViewProgress;

    TextView textViewQuantity,textViewLowStockCount, textViewEnableTax, textViewBarcode, textViewItemSerialized;
    LinearLayout linearLayoutScanner, linearLayoutCloseScanner, linearLayoutImage, linearLayoutAddImage,linearLayoutAddBarcode,linearLayoutTrackInventory,linearLayoutSerializedInventory;
    ImageView imageViewItem;
    Switch switchTrackInventory,switchSerializedInventory,switchEnabled, switchEnableTax;

    EditText editTextName, editTextPurchasePrice, editTextSellingPrice, editTextQuantity, editTextLowStockQuantity, editTextSku;

    //Spinner
    Spinner spinnerCategory, spinnerItemType, spinnerUser;
    LinearLayout linearLayoutEnableTax;

    /**
     * Switch states are kept as the strings "0" or "1" because they are sent unchanged as form
     * values; getDetails overwrites both with whatever the server returns.
     */
    String track_inventory = "0";
    /**
     * Starts as "0" even though switchEnabled is checked during setup, because that check happens
     * before the listener is attached; it only becomes "1" through a toggle or getDetails.
     */
    String enabled = "0";

    /**
     * The literal string "null" means no category, matches spinner position 0, and is sent to the
     * server as-is.
     */
    String selected_category = "null";
    /**
     * Holds the scanned or loaded barcode; the string "null" means none, and getDetails leaves
     * textViewBarcode unchanged in that case.
     */
    String barcode = "null";
    /**
     * "null" until a type is chosen, then "0" for physical products and "1" for services,
     * mirroring positions 1 and 2 of spinnerItemType; createItem refuses to submit while it is
     * "null".
     */
    String item_type = "null";
    /**
     * "all" means no specific employee and matches position 0 of the employee spinner.
     */
    String selected_user = "all";
    String enable_tax = "0";
    /**
     * When "1", the manage-stock button opens ItemStockSerialActivity, and the serialized switch
     * forces the quantity box to "0".
     */
    String serialized_inventory="0";

    /**
     * Compressed image picked from the gallery. While it is null, createItem sends a plain form
     * post; otherwise it sends a multipart upload carrying this file.
     */
    File imageFile = null;

    /**
     * Set by onActivityResult for the gallery request, so that the onResume that follows skips
     * getDetails and does not overwrite the picked image and unsaved edits; onResume clears it
     * after one use.
     */
    boolean skipDetailsReload = false;

    /**
     * Runs parallel to the category spinner with an offset of one: spinner position p maps to
     * categoryList.get(p - 1), because position 0 is the placeholder.
     */
    private List<Category> categoryList = new ArrayList<Category>();
    /**
     * Same offset rule for the employee spinner: position p maps to userList.get(p - 1).
     */
    private List<Employee> userList = new ArrayList<Employee>();



    /**
     * Request code for the gallery picker. openSettings uses 101 instead, so returning from the
     * settings page does not set skipDetailsReload.
     */
    static final int REQUEST_GALLERY_IMAGE = 100;

    /**
     * Bound to scannerView. Its preview starts on a tap or in onResume, and its camera resources
     * are released in onPause.
     */
    private CodeScanner mCodeScanner;

    /**
     * Server id of the item being edited, sent with every details, edit and delete request and
     * forwarded to the stock screens.
     */
    String id = "";
    /**
     * Stock quantity as last returned by getDetails. The manage-stock button forwards this value,
     * not the text currently in editTextQuantity.
     */
    String quantity = "";

    Button buttonManageStock;

    /**
     * Sets up views and listeners, applies visibility by role, and finally starts the categories,
     * employees and details request chain. The role block runs while item_type still holds its
     * initial "null", so buttonManageStock starts hidden even for managers, inventory staff and
     * owners. The item-type listener and getDetails show it again once the type is known.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_item_edit);

        Intent intent = getIntent();
        if (intent != null) {
            // id keeps whatever getStringExtra returns, which is null when the launcher did not
            // supply the extra.
            id = intent.getStringExtra("id");
        }

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; each request method shows it before calling the server.
        cardViewProgress.setVisibility(View.GONE);

        textViewBarcode = findViewById(R.id.text_view_barcode);
        textViewEnableTax = findViewById(R.id.text_view_enable_tax);

        textViewQuantity = findViewById(R.id.text_view_quantity);
        textViewLowStockCount = findViewById(R.id.text_view_low_stock);
        textViewItemSerialized = findViewById(R.id.text_view_serialized_inventory);

        editTextName = findViewById(R.id.edit_text_name);
        editTextPurchasePrice = findViewById(R.id.edit_text_purchase_price);
        editTextSellingPrice = findViewById(R.id.edit_text_selling_price);
        editTextSku = findViewById(R.id.edit_text_sku);
        editTextQuantity = findViewById(R.id.edit_text_quantity);

        //Always disable
        editTextQuantity.setEnabled(false);

        // Stock, tax, tracking and serialized rows all start hidden. The item-type listener and
        // the track-inventory switch decide when they appear.
        editTextLowStockQuantity = findViewById(R.id.edit_text_low_stock_count);
        editTextLowStockQuantity.setVisibility(View.GONE);

        spinnerCategory = findViewById(R.id.spinner_category);
        spinnerItemType = findViewById(R.id.spinner_item_type);
        spinnerUser = findViewById(R.id.spinner_user);

        linearLayoutEnableTax = findViewById(R.id.linear_layout_enable_tax);
        linearLayoutEnableTax.setVisibility(View.GONE);

        linearLayoutTrackInventory = findViewById(R.id.linear_layout_track_inventory);
        linearLayoutTrackInventory.setVisibility(View.GONE);

        //Text View
        textViewItemSerialized.setVisibility(View.GONE);

        linearLayoutSerializedInventory = findViewById(R.id.linear_layout_serialized_inventory);
        linearLayoutSerializedInventory.setVisibility(View.GONE);

        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        linearLayoutScanner.setVisibility(View.GONE);

        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        // Closing only hides the two panels; the camera itself is released in onPause, not here.
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
            }
        });

        linearLayoutAddBarcode = findViewById(R.id.linear_layout_add_barcode);
        linearLayoutAddBarcode.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {

                // Camera permission is checked through Dexter on every tap. When it is granted,
                // the scanner panel and its close button appear. When it is permanently denied,
                // showSettingsDialog offers the app settings, because the system prompt will no
                // longer show.
                Dexter.withActivity(ItemEditActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                            linearLayoutScanner.setVisibility(View.VISIBLE);

                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system prompt appear again without a
                        // custom rationale screen.
                        token.continuePermissionRequest();
                    }
                })
                        .check();

            }
        });
        linearLayoutImage = findViewById(R.id.linear_layout_image);
        linearLayoutAddImage = findViewById(R.id.linear_layout_add_image);
        linearLayoutAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gallery access is gated on the storage permission. The picker starts only when
                // it is granted, and its result comes back in onActivityResult under
                // REQUEST_GALLERY_IMAGE.
                Dexter.withActivity(ItemEditActivity.this)
                        .withPermissions(
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galleryIntent, REQUEST_GALLERY_IMAGE);

                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                        .check();

            }
        });

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        // The decode callback can run off the main thread, so the field and view updates are
        // posted with runOnUiThread. A decoded code replaces barcode and its label and closes the
        // scanner panel; it only reaches the server on the next createItem.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String scanned_barcode = result.getText();
                        Toast.makeText(ItemEditActivity.this, scanned_barcode, Toast.LENGTH_SHORT).show();
                        barcode = scanned_barcode;
                        textViewBarcode.setText(barcode);

                        linearLayoutCloseScanner.setVisibility(View.GONE);
                        linearLayoutScanner.setVisibility(View.GONE);
                    }
                });
            }
        });
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping restarts the preview, so the user can scan again after a decode has
                // closed or stopped it.
                mCodeScanner.startPreview();
            }
        });

        imageViewItem = findViewById(R.id.image_view);
        imageViewItem.setVisibility(View.GONE);

        //Track Inventory
        switchTrackInventory = findViewById(R.id.switch_track_inventory);
        // Turning tracking on sets track_inventory to "1" and reveals the quantity, low-stock and
        // serialized rows; turning it off sets "0" and hides them. createItem validates the
        // quantity and low-stock boxes only while the flag is "1".
        switchTrackInventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    track_inventory = "1";

                    editTextQuantity.setVisibility(View.VISIBLE);
                    editTextLowStockQuantity.setVisibility(View.VISIBLE);
                    textViewLowStockCount.setVisibility(View.VISIBLE);

                    //Track quantity
                    textViewQuantity.setVisibility(View.VISIBLE);

                    linearLayoutSerializedInventory.setVisibility(View.VISIBLE);

                    //Text View
                    textViewItemSerialized.setVisibility(View.VISIBLE);

                } else {
                    track_inventory = "0";

                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    textViewLowStockCount.setVisibility(View.GONE);

                    //Hide quantity
                    textViewQuantity.setVisibility(View.GONE);

                    linearLayoutSerializedInventory.setVisibility(View.GONE);

                    //Text View
                    textViewItemSerialized.setVisibility(View.GONE);

                }
            }
        });

        //Serialized Inventory
        switchSerializedInventory = findViewById(R.id.switch_serialized_inventory);
        // When on, the quantity box is locked and set to "0"; when off, the box becomes editable
        // again, even though setup disabled it.
        switchSerializedInventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    serialized_inventory = "1";

                    editTextQuantity.setEnabled(false);
                    editTextQuantity.setText("0");

                } else {
                    serialized_inventory = "0";

                    editTextQuantity.setEnabled(true);

                }
            }
        });

        //Enabled
        switchEnabled = findViewById(R.id.switch_enabled);
        // Checked before the listener below exists, so this does not change the enabled field.
        switchEnabled.setChecked(true);
        switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabledChecked) {

                if (enabledChecked) {
                    enabled = "1";

                } else {
                    enabled = "0";
                }
            }
        });

        //Enabled TAX
        switchEnableTax = findViewById(R.id.switch_enable_tax);

        // Mirrors the tax switch into enable_tax. The row holding the switch is visible only when
        // the stored business_logo preference is true.
        switchEnableTax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabledChecked) {

                if (enabledChecked) {
                    enable_tax = "1";

                } else {
                    enable_tax = "0";
                }
            }
        });

        //Spinner
        List<String> itemTypes = new ArrayList<>();
        // Positions 0, 1 and 2 map to item_type "null", "0" and "1" in the listener below and in
        // the setSelection calls in getDetails, so reordering these entries changes the stored
        // type.
        itemTypes.add("Select Item Type");
        itemTypes.add("Physical Products");
        itemTypes.add("Services");
        ArrayAdapter<String> dataAdapterCategory = new ArrayAdapter(this, R.layout.spinner_item_black, itemTypes);
        dataAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerItemType.setAdapter(dataAdapterCategory);
        // This listener reads buttonManageStock, which is assigned further down in setup, so that
        // assignment must happen before the first selection callback arrives.
        spinnerItemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Placeholder selected: every row that depends on the type is hidden, including
                // the stock button.
                if (i == 0) {
                    item_type = "null";

                    linearLayoutTrackInventory.setVisibility(View.GONE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    textViewItemSerialized.setVisibility(View.GONE);

                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.GONE);
                    editTextPurchasePrice.setVisibility(View.GONE);
                    editTextSellingPrice.setVisibility(View.GONE);
                    linearLayoutEnableTax.setVisibility(View.GONE);
                    buttonManageStock.setVisibility(View.GONE);

                } else if (i == 1) { // Physical product
                    // Physical product: purchase price, SKU and the tracking switch show, while
                    // the quantity rows stay hidden until tracking is switched on. The stock
                    // button follows the role: shown for managers, inventory staff and
                    // non-employees, hidden for sales, and left as it was for any other role.
                    item_type = "0";

                    linearLayoutTrackInventory.setVisibility(View.VISIBLE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    textViewItemSerialized.setVisibility(View.GONE);

                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.VISIBLE);
                    editTextPurchasePrice.setVisibility(View.VISIBLE);
                    editTextSellingPrice.setVisibility(View.VISIBLE);

                    //Shared Preference
                    SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                    Boolean business_logo = sharedPref.getBoolean("business_logo", false);

                    if (business_logo) {
                        linearLayoutEnableTax.setVisibility(View.VISIBLE);

                    } else {
                        linearLayoutEnableTax.setVisibility(View.GONE);

                    }

                    Boolean is_employee = sharedPref.getBoolean("is_employee", false);
                    String role = sharedPref.getString("employee_role", "employee_role");

                    if (is_employee) {
                        if (role.equalsIgnoreCase("manager")) {
                            buttonManageStock.setVisibility(View.VISIBLE);
                        } else if (role.equalsIgnoreCase("sales")) {
                            buttonManageStock.setVisibility(View.GONE);
                        } else if (role.equalsIgnoreCase("inventory")) {
                            buttonManageStock.setVisibility(View.VISIBLE);
                        }
                    } else {
                        buttonManageStock.setVisibility(View.VISIBLE);
                    }

                } else if (i == 2) { // Service
                    // Service: only selling price and, depending on business_logo, the tax row
                    // stay visible. Services have no purchase price, SKU or stock.
                    item_type = "1";


                    linearLayoutTrackInventory.setVisibility(View.GONE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    textViewItemSerialized.setVisibility(View.GONE);

                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.GONE);
                    editTextPurchasePrice.setVisibility(View.GONE);
                    editTextSellingPrice.setVisibility(View.VISIBLE);

                    // Hidden for every role, since stock is managed only for physical products.
                    buttonManageStock.setVisibility(View.GONE);

                    //Shared Preference
                    SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                    Boolean business_logo = sharedPref.getBoolean("business_logo", false);

                    if (business_logo) {
                        linearLayoutEnableTax.setVisibility(View.VISIBLE);

                    } else {
                        linearLayoutEnableTax.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Default settings
        editTextQuantity.setVisibility(View.GONE);
        editTextLowStockQuantity.setVisibility(View.GONE);
        editTextSku.setVisibility(View.GONE);
        editTextPurchasePrice.setVisibility(View.GONE);
        editTextSellingPrice.setVisibility(View.GONE);
        linearLayoutEnableTax.setVisibility(View.GONE);

        // Must stay ahead of any selection callback from spinnerItemType, which toggles this
        // button.
        buttonManageStock = findViewById(R.id.button_manage_stock);

        //Back Button
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // This is the save button despite its variable name; it runs createItem, which validates
        // the form and submits it.
        Button buttonOrderHistory = findViewById(R.id.button_submit);
        buttonOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createItem();

            }
        });

        buttonManageStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Serialized items open the per-serial stock screen and other items the plain
                // count screen. Both receive the item id and the quantity from the last
                // getDetails.
                if(serialized_inventory.equalsIgnoreCase("0")){

                    Intent intent = new Intent(ItemEditActivity.this, ItemStockActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("stock", quantity);
                    startActivity(intent);

                }else {


                    Intent intent = new Intent(ItemEditActivity.this, ItemStockSerialActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("stock", quantity);

                    startActivity(intent);

                }

            }
        });

        TextView textViewDelete = findViewById(R.id.text_view_delete);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletion waits for confirmation. Only the confirm button calls deleteDetails,
                // after dismissing the dialog.
                new SweetAlertDialog(ItemEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are delete item details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                                deleteDetails();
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

        //Shared Preference
        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Owners (non-employees) can save, delete, add images and add barcodes. Managers can do
        // all of these except delete. Inventory staff can add images and barcodes but cannot save
        // or delete. Sales staff can do none of these. An employee with any other role, including
        // the default "employee_role", keeps the layout's initial state.
        Boolean is_employee = sharedPref.getBoolean("is_employee", false);
        String role = sharedPref.getString("employee_role", "employee_role");

        if (is_employee) {
            if (role.equalsIgnoreCase("manager")) {

                buttonOrderHistory.setVisibility(View.VISIBLE);
                textViewDelete.setVisibility(View.GONE);

                linearLayoutAddImage.setEnabled(true);
                linearLayoutAddBarcode.setEnabled(true);

                // item_type is always still "null" at this point because no details have loaded
                // yet, so the button is hidden until a type is selected.
                if(item_type.equalsIgnoreCase("0")){
                    buttonManageStock.setVisibility(View.VISIBLE);

                }else {
                    buttonManageStock.setVisibility(View.GONE);

                }

            } else if (role.equalsIgnoreCase("sales")) {

                buttonOrderHistory.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);

                linearLayoutAddImage.setEnabled(false);
                linearLayoutAddBarcode.setEnabled(false);

                buttonManageStock.setVisibility(View.GONE);

            } else if (role.equalsIgnoreCase("inventory")) {

                buttonOrderHistory.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);

                linearLayoutAddImage.setEnabled(true);
                linearLayoutAddBarcode.setEnabled(true);

                if(item_type.equalsIgnoreCase("0")){
                    buttonManageStock.setVisibility(View.VISIBLE);

                }else {
                    buttonManageStock.setVisibility(View.GONE);

                }

            }
        } else {

            buttonOrderHistory.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);

            linearLayoutAddImage.setEnabled(true);
            linearLayoutAddBarcode.setEnabled(true);

            if(item_type.equalsIgnoreCase("0")){
                buttonManageStock.setVisibility(View.VISIBLE);

            }else {
                buttonManageStock.setVisibility(View.GONE);

            }

        }

        // Starts the request chain: getCategories calls getUsers, which calls getDetails once both
        // spinner lists are filled.
        getCategories();
    }


    /**
     * Validates the form and sends the edit. A missing name, a missing type, or a missing purchase
     * or selling price for a physical item stops the method with an error marker or toast, and
     * nothing is sent. Fields that do not apply get fixed values: a service sends sku "null",
     * purchase_price "0", quantity "0" and low_stock_count "0"; an untracked physical item sends
     * quantity and low stock as "0". Example: a service with selling price 12 and an empty SKU
     * goes out as sku "null", purchase_price "0", quantity "0".
     */
    public void createItem() {

        //Name
        String name = editTextName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // An empty error text still shows the field's error icon; the return stops submission.
            editTextName.setError("");
            return;
        }

        //Item Type
        if (item_type.equalsIgnoreCase("null")) {
            Toast.makeText(ItemEditActivity.this, "Select item type", Toast.LENGTH_SHORT).show();
            return;
        }

        String purchase_price = editTextPurchasePrice.getText().toString();
        String selling_price = editTextSellingPrice.getText().toString();

        // This local quantity shadows the field of the same name, so what is typed here never
        // changes the value the stock button forwards.
        String quantity = editTextQuantity.getText().toString();
        String low_stock_quantity = editTextLowStockQuantity.getText().toString();

        String sku = editTextSku.getText().toString();

        //Physical product
        if (item_type.equalsIgnoreCase("0")) {

            //Purchase Price
            if (TextUtils.isEmpty(purchase_price)) {
                editTextPurchasePrice.setError("");
                return;
            }

            //Selling Price
            if (TextUtils.isEmpty(selling_price)) {
                editTextSellingPrice.setError("");
                return;
            }

            //SKU
            if(sku.equalsIgnoreCase("")){
                // An empty SKU is sent as the string "null", the same marker used for other absent
                // values.
                sku = "null";
            }

            //Check if track inventory is checked
            if (track_inventory.equalsIgnoreCase("1")) {

                //Quantity
                if (TextUtils.isEmpty(quantity)) {
                    editTextQuantity.setError("");
                    return;
                }

                //Low stock quantity
                if (TextUtils.isEmpty(low_stock_quantity)) {
                    editTextLowStockQuantity.setError("");
                    return;
                }

            } else {
                // Untracked stock is reported as zero, whatever the hidden boxes contain.
                quantity = "0";
                low_stock_quantity = "0";
            }


        } else {

            //Selling Price
            if (TextUtils.isEmpty(selling_price)) {
                editTextSellingPrice.setError("");
                return;
            }

            // Services carry no SKU, cost or stock, so these are fixed regardless of what the
            // hidden fields hold.
            sku = "null";
            purchase_price = "0";
            quantity = "0";
            low_stock_quantity = "0";

        }

        // barcode changes only through a scan or getDetails; an empty string from either is mapped
        // to the same "null" marker.
        if(barcode.equalsIgnoreCase("")){
            barcode = "null";
        }


        // With no new image the edit goes as a URL-encoded form post; with one it goes as
        // multipart, so the file can be attached.
        if (imageFile == null) {

            //Shared Preference
            SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
            // If a key is missing from preferences, the default is the key name itself, and that
            // text would be sent as the value.
            String user_id = sharedPref.getString("user_id", "user_id");
            String business_id = sharedPref.getString("business_id", "business_id");

            Log.d("id", id);
            Log.d("user_id", user_id);
            Log.d("business_id", business_id);
            Log.d("item_type", item_type);
            Log.d("enable_tax", enable_tax);
            Log.d("name", name);
            Log.d("purchase_price", purchase_price);
            Log.d("selling_price", selling_price);
            Log.d("track_inventory", track_inventory);
            Log.d("barcode", barcode);
            Log.d("sku", sku);
            Log.d("quantity", quantity);
            Log.d("low_stock_count", low_stock_quantity);
            Log.d("category_id", selected_category);
            Log.d("user_id", selected_user);
            Log.d("enabled", enabled);

            cardViewProgress.setVisibility(View.VISIBLE);

            // Two body parameters share the key user_id: the account id read above and
            // selected_user from the employee spinner; which one the server reads is decided on
            // its side.
            AndroidNetworking.post("https://api.pos-backend.example/api/v1/item-edit")
                    .addBodyParameter("id", id)
                    .addBodyParameter("user_id", user_id)
                    .addBodyParameter("business_id", business_id)
                    .addBodyParameter("item_type", item_type)
                    .addBodyParameter("enable_tax", enable_tax)
                    .addBodyParameter("name", name)
                    .addBodyParameter("purchase_price", purchase_price)
                    .addBodyParameter("selling_price", selling_price)
                    .addBodyParameter("track_inventory", track_inventory)
                    .addBodyParameter("barcode", barcode)
                    .addBodyParameter("sku", sku)
                    .addBodyParameter("quantity", quantity)
                    .addBodyParameter("low_stock_count", low_stock_quantity)
                    .addBodyParameter("category_id", selected_category)
                    .addBodyParameter("serialized_inventory", serialized_inventory)
                    .addBodyParameter("user_id", selected_user)

                    .addBodyParameter("enabled", enabled)
                    .setTag("edit-item")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            cardViewProgress.setVisibility(View.GONE);
                            Log.d("Business Create", "Result " + response.toString());

                            try {
                                int success = response.getInt("success");

                                // Only success == 1 closes the screen; any other value keeps the
                                // form open for another attempt. A response without "success"
                                // throws JSONException and shows the snackbar instead.
                                if (success == 1) {

                                    Toast.makeText(ItemEditActivity.this, "Item has been updated", Toast.LENGTH_LONG).show();
                                    finish();

                                } else {

                                    Toast.makeText(ItemEditActivity.this, "Failed to update item", Toast.LENGTH_LONG).show();
                                }

                            } catch (org.json.JSONException e) {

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

                            // Network and HTTP failures end here; the form keeps its values so the
                            // user can submit again.
                            cardViewProgress.setVisibility(View.GONE);

                            Log.d("ITEM ERROR", anError.toString());

                            Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Dismiss", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .show();

                        }
                    });

        } else {

            // An image file of zero length sends nothing at all: no request, no progress card and
            // no message.
            if (imageFile.length() > 0) {

                cardViewProgress.setVisibility(View.VISIBLE);

                SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                String business_id = sharedPref.getString("business_id", "business_id");
                String user_id = sharedPref.getString("user_id", "user_id");

                // Carries the same fields as the form post, plus the image part under the name
                // "image".
                AndroidNetworking.upload("https://api.pos-backend.example/api/v1/item-edit")
                        .addMultipartFile("image", imageFile)
                        .addMultipartParameter("id", id)
                        .addMultipartParameter("user_id", user_id)
                        .addMultipartParameter("business_id", business_id)
                        .addMultipartParameter("item_type", item_type)
                        .addMultipartParameter("enable_tax", enable_tax)
                        .addMultipartParameter("name", name)
                        .addMultipartParameter("purchase_price", purchase_price)
                        .addMultipartParameter("selling_price", selling_price)
                        .addMultipartParameter("track_inventory", track_inventory)
                        .addMultipartParameter("barcode", barcode)
                        .addMultipartParameter("sku", sku)
                        .addMultipartParameter("quantity", quantity)
                        .addMultipartParameter("low_stock_count", low_stock_quantity)
                        .addMultipartParameter("category_id", selected_category)
                        .addMultipartParameter("user_id", selected_user)
                        .addMultipartParameter("enabled", enabled)
                        .addMultipartParameter("serialized_inventory", serialized_inventory)
                        .setTag("create-item")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setUploadProgressListener(new UploadProgressListener() {
                            @Override
                            public void onProgress(long bytesUploaded, long totalBytes) {

                            }
                        })
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                Log.d("RESULTS", response.toString());

                                cardViewProgress.setVisibility(View.GONE);

                                // The catch below takes any Exception, not only JSONException, so
                                // any failure while reading the response leads to the snackbar.
                                try {
                                    int success = response.getInt("success");

                                    // Unlike the form-post branch, success here shows the toast
                                    // and leaves the screen open.
                                    if (success == 1) {

                                        Toast.makeText(ItemEditActivity.this, "Item has been updated", Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(ItemEditActivity.this, "Failed to update item", Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    Log.d("Error", e.toString());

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

                                cardViewProgress.setVisibility(View.GONE);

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

    }


    /**
     * Loads the item and fills the form. It also overwrites the fields item_type, track_inventory,
     * quantity, barcode, enable_tax, enabled and serialized_inventory with the server's strings.
     * It is called from onResume and at the end of getUsers. Every key is read with getString, so
     * one missing key throws JSONException, stops the fill at that point, and leaves every view
     * after it unchanged.
     */
    private void getDetails() {

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.pos-backend.example/api/v1/item-details")
                .addBodyParameter("id", id)
                .setTag("item-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results", response.toString());

                        try {
                            item_type = response.getString("item_type");
                            String name = response.getString("name");
                            String category_id = response.getString("category_id");
                            String user_id = response.getString("user_id");
                            String purchase_price = response.getString("purchase_price");
                            String selling_price = response.getString("selling_price");
                            String image = response.getString("image");
                            track_inventory = response.getString("track_inventory");
                            String sku = response.getString("sku");
                            quantity = response.getString("quantity");
                            String low_stock_count = response.getString("low_stock_count");
                            barcode = response.getString("barcode");
                            enable_tax = response.getString("enable_tax");
                            enabled = response.getString("enabled");

                            serialized_inventory = response.getString("serialized_inventory");

                            // These values are read and then dropped. They still have to be
                            // present, or the JSONException skips everything below.
                            response.getString("created_at");
                            response.getString("updated_at");

                            editTextName.setText(name);
                            // The server's "null" marker leaves the barcode label as it is.
                            if(!barcode.equalsIgnoreCase("null")){
                                textViewBarcode.setText(barcode);
                            }

                            editTextSellingPrice.setText(selling_price);

                            if (item_type.equalsIgnoreCase("0")) { //Physical Product

                                editTextPurchasePrice.setText(purchase_price);
                                editTextSku.setText(sku);
                                // setSelection also fires the item-type listener, which sets
                                // item_type and shows or hides the price, SKU, tax and stock rows
                                // by its own rules.
                                spinnerItemType.setSelection(1);

                                // Quantities and the serialized switch are filled only for tracked
                                // items; for untracked physical items those rows are left alone.
                                // setChecked also runs the tracking listener, which keeps
                                // track_inventory and visibility in step.
                                if (track_inventory.equalsIgnoreCase("1")) {
                                    track_inventory = "1";


                                    //Shared Preference
                                    SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                    Boolean is_employee = sharedPref.getBoolean("is_employee", false);
                                    String role = sharedPref.getString("employee_role", "employee_role");

                                    if (is_employee) {
                                        if (role.equalsIgnoreCase("manager")) {
                                            buttonManageStock.setVisibility(View.VISIBLE);
                                        } else if (role.equalsIgnoreCase("sales")) {
                                            buttonManageStock.setVisibility(View.GONE);
                                        } else if (role.equalsIgnoreCase("inventory")) {
                                            buttonManageStock.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        buttonManageStock.setVisibility(View.VISIBLE);
                                    }

                                    switchTrackInventory.setChecked(true);
                                    editTextLowStockQuantity.setVisibility(View.VISIBLE);
                                    editTextQuantity.setVisibility(View.VISIBLE);

                                    editTextQuantity.setText(quantity);

                                    // The quantity is only displayed here; stock changes go
                                    // through the manage-stock screens.
                                    editTextQuantity.setEnabled(false); //Disabled

                                    editTextLowStockQuantity.setText(low_stock_count);



                                    linearLayoutSerializedInventory.setVisibility(View.VISIBLE);

                                    //Text View
                                    textViewItemSerialized.setVisibility(View.VISIBLE);

                                    // For serialized items the switch is checked, which runs its
                                    // listener and updates serialized_inventory and the quantity
                                    // box.
                                    if(serialized_inventory.equalsIgnoreCase("1")){
                                        switchSerializedInventory.setChecked(true);
                                        editTextQuantity.setEnabled(false); //Disabled
                                    }


                                }

                            } else { //Service
                                spinnerItemType.setSelection(2);
                            }

                            // An empty string and the literal "null" both mean no image. Any other
                            // value is handed to Glide as the image source and replaces the
                            // add-image placeholder.
                            if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("null")) {

                                linearLayoutImage.setVisibility(View.GONE);
                                imageViewItem.setVisibility(View.VISIBLE);

                                Glide.with(ItemEditActivity.this).load(image).into(imageViewItem);

                            }

                            // An empty user_id skips the employee spinner entirely and keeps
                            // selected_user as it is.
                            if (!user_id.isEmpty()) {

                                try {
                                    if (!user_id.equalsIgnoreCase("all")) {

                                        //Spinner index (0 is the placeholder entry)
                                        int index = 1;

                                        // index follows the spinner position, so entry i of
                                        // userList sits at position i + 1. Example: with ids [7,
                                        // 9, 12] and user_id "12", the loop reaches i = 2 with
                                        // index 3 and selects position 3. If no id matches, the
                                        // spinner and selected_user keep their current values.
                                        for (int i = 0; i < userList.size(); i++) {
                                            Employee user_list = userList.get(i);

                                            if (user_list.getId().equalsIgnoreCase(user_id)) {
                                                selected_user = user_id;
                                                // setSelection also fires the employee listener,
                                                // which writes the same id into selected_user.
                                                spinnerUser.setSelection(index);
                                                break;
                                            }
                                            index++;
                                        }

                                    } else {
                                        // "all" maps back to the placeholder, whose listener sets
                                        // selected_user to "all".
                                        spinnerUser.setSelection(0);
                                    }
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }

                            }

                            if (!category_id.isEmpty()) {

                                try {
                                    //Spinner index (0 is the placeholder entry)
                                    int index = 1;

                                    // Same offset rule as the employee loop. An id that is not in
                                    // categoryList leaves the category spinner and
                                    // selected_category unchanged.
                                    for (int i = 0; i < categoryList.size(); i++) {
                                        Category category = categoryList.get(i);

                                        if (category.getId().equalsIgnoreCase(category_id)) {
                                            selected_category = category_id;
                                            spinnerCategory.setSelection(index);

                                            break;
                                        }
                                        index++;
                                    }
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }

                            }

                            // The tax label is shown only for taxed items; the switch is checked
                            // here but is never unchecked for other values.
                            if (enable_tax.equalsIgnoreCase("1")) {
                                enable_tax = "1";
                                switchEnableTax.setChecked(true);

                                textViewEnableTax.setVisibility(View.VISIBLE);
                            } else {

                                textViewEnableTax.setVisibility(View.GONE);

                            }

                            // Unlike tax, enabled is set in both directions, so the switch ends up
                            // matching the server value, and its listener keeps the enabled field
                            // in step.
                            if (enabled.equalsIgnoreCase("1")) {
                                enabled = "1";
                                switchEnabled.setChecked(true);
                            } else {
                                switchEnabled.setChecked(false);
                            }

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(ANError anError) {

                        // A failed load only hides the progress card and logs; the form keeps its
                        // current values.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("ITEM ERROR", anError.toString());

                    }
                });

    }

    /**
     * Sends only the item id. success == 1 shows a toast and closes the screen; any other value
     * keeps the screen open with a failure toast. It is reached only through the confirmation
     * dialog.
     */
    private void deleteDetails() {

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.pos-backend.example/api/v1/item-delete")
                .addBodyParameter("id", id)
                .setTag("delete-item")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Category Delete", "Result " + response.toString());

                        try {
                            int success = response.getInt("success");

                            if (success == 1) {

                                Toast.makeText(ItemEditActivity.this, "Details have been deleted", Toast.LENGTH_LONG).show();
                                finish();

                            } else {

                                Toast.makeText(ItemEditActivity.this, "Failed to delete details", Toast.LENGTH_LONG).show();
                            }

                        } catch (org.json.JSONException e) {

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

                        // A network failure leaves the item and the screen as they were.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("ITEM ERROR", anError.toString());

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

    /**
     * Loads the business's employees into userList and the employee spinner, then calls
     * getDetails. It runs only after getCategories has succeeded, so both lists are filled by the
     * time getDetails matches ids.
     */
    private void getUsers() {

        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPref.getString("business_id", "business_id");

        AndroidNetworking.post("https://api.pos-backend.example/api/v1/employee-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("User response", response.toString());

                        JSONArray array = null;

                        try {
                            // Builds a second array from the response text; the loop below reads
                            // only this copy.
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> userNames = new ArrayList<>();

                        userNames.add("Select Employee");

                        for (int i = 0; i < array.length(); i++) {

                            try {
                                // Every key is read before anything is added, so an entry that
                                // fails to parse is left out of both userList and userNames, and
                                // the one-position offset between them holds.
                                JSONObject jsonObject = array.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String first_name = jsonObject.getString("first_name");
                                String last_name = jsonObject.getString("last_name");
                                String phone_number = jsonObject.getString("phone_number");
                                String email = jsonObject.getString("email");
                                String employee_role = jsonObject.getString("employee_role");
                                String employee_enabled = jsonObject.getString("employee_enabled");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                Employee user = new Employee(id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);

                                userList.add(user);

                                String stringBuilder = first_name +
                                        " " + last_name;
                                userNames.add(stringBuilder);

                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        //User spinner
                        ArrayAdapter<String> dataAdapterInjuredPart = new ArrayAdapter(ItemEditActivity.this, R.layout.spinner_item_black, userNames);

                        // Drop down layout style - list view with radio button
                        dataAdapterInjuredPart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // attaching data adapter to spinner
                        spinnerUser.setAdapter(dataAdapterInjuredPart);

                        spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                // Position 0 maps to "all"; position p maps to userList.get(p -
                                // 1).
                                if (i == 0) {
                                    selected_user = "all";
                                } else {
                                    Employee employee = userList.get(i-1);
                                    selected_user = employee.getId();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Called only after the spinner is ready, so the details can select the
                        // stored employee.
                        getDetails();


                    }

                    @Override
                    public void onError(ANError anError) {

                        // An error ends the chain here: getDetails is not called from this path,
                        // though onResume still calls it.
                        Log.d("Country error", anError.toString());

                    }
                });
    }


    /**
     * First link of the loading chain. It fetches the business's categories, rebuilds the category
     * spinner and its listener, then calls getUsers. On error the progress card is hidden and the
     * chain stops.
     */
    private void getCategories() {

        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPref.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.pos-backend.example/api/v1/category-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);

                        // Clearing first keeps repeated loads from stacking entries, which would
                        // break the offset between spinner positions and categoryList.
                        if (categoryList.size() > 0) {
                            categoryList.clear();
                        }

                        Log.d("Country response", response.toString());

                        JSONArray array = null;

                        try {
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> categories = new ArrayList<>();

                        categories.add("Select Category");

                        for (int i = 0; i < array.length(); i++) {

                            try {
                                // An entry with a missing key is skipped in both categoryList and
                                // categories together, so positions stay aligned.
                                JSONObject jsonObject = array.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String name = jsonObject.getString("name");
                                String description = jsonObject.getString("description");
                                String items = jsonObject.getString("items");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                Category category = new Category(id, name, description, items, created_at, updated_at);

                                categoryList.add(category);

                                categories.add(name);

                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        //Category spinner
                        ArrayAdapter<String> dataAdapterInjuredPart = new ArrayAdapter(ItemEditActivity.this, R.layout.spinner_item_black, categories);

                        // Drop down layout style - list view with radio button
                        dataAdapterInjuredPart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // attaching data adapter to spinner
                        spinnerCategory.setAdapter(dataAdapterInjuredPart);

                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                // Position 0 maps to "null"; position p maps to categoryList.get(p
                                // - 1).
                                if (i == 0) {
                                    selected_category = "null";
                                } else {
                                    Category category = categoryList.get(i - 1);
                                    selected_category = category.getId();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Chaining here, instead of starting the requests together, makes sure
                        // categories are loaded before getUsers and getDetails run.
                        getUsers();


                    }

                    @Override
                    public void onError(ANError anError) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Country error", anError.toString());

                    }
                });
    }


    /**
     * The skip flag is set on every gallery return, including a cancel, so the onResume that
     * follows does not reload details. A picked image is decoded, shown at once, written to a JPEG
     * by convertImageToBitmap, then compressed with Compressor, and the compressed file replaces
     * imageFile. convertImageToBitmap already assigns imageFile, so if compression throws,
     * imageFile still points at the uncompressed JPEG and createItem would upload that.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GALLERY_IMAGE) {
            skipDetailsReload = true;
        }

        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == Activity.RESULT_OK) {

            try {

                //Gallery image
                Uri imageUri = data.getData();
                Bitmap selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));

                imageViewItem.setImageBitmap(selectedImage);

                linearLayoutImage.setVisibility(View.GONE);
                imageViewItem.setVisibility(View.VISIBLE);

                //Original file
                File file_compressed = convertImageToBitmap(selectedImage);

                //Compress file
                imageFile = new Compressor(ItemEditActivity.this).compressToFile(file_compressed);


            } catch (Exception e) {

                // Any failure is only logged, and the view and imageFile keep whatever state was
                // reached before it.
                Log.d("Image upload", e.toString());
            }


        }

    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Shown when a permission is permanently denied, because the system prompt no longer
        // appears; the positive button opens this app's settings page through openSettings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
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
        // Opens the system details page for this package. Request code 101 is not
        // REQUEST_GALLERY_IMAGE, so onActivityResult leaves skipDetailsReload unset, and the next
        // onResume reloads the details.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Writes the bitmap to a JPEG in the app's internal files directory, named after the current
     * time in milliseconds, and also assigns the field imageFile. A write failure is only logged,
     * and the file is still returned, possibly missing or partly written.
     */
    private File convertImageToBitmap(Bitmap bitmap) {
        // create a file to write bitmap data
        long timestamp = System.currentTimeMillis();
        File appCacheDir = getFilesDir();
        imageFile = new File(appCacheDir, String.valueOf(timestamp) + ".jpg");

        try {
            OutputStream os = new FileOutputStream(imageFile);
            // Quality 100 keeps full detail; the size reduction comes from Compressor afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }

        return imageFile;

    }

    /**
     * Reloads the details on every resume except the one straight after the gallery picker. The
     * preview restarts only if the scanner panel is open, because onPause released the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (skipDetailsReload) {
            skipDetailsReload = false;
        } else {
            getDetails();
        }
        if (mCodeScanner != null && linearLayoutScanner.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Freeing the camera before super.onPause lets other apps use it while this screen is in
        // the background.
        if (mCodeScanner != null) {
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }


    /**
     * Keeps the default behaviour, which finishes the screen without saving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Nothing to do on back press
    }


}
