/*
 * Builds a new inventory item from an on-screen form and posts it to the backend, showing or
 * hiding fields to match the chosen item type and the tracking switches. myCustomOnCreate attaches
 * the view listeners and then loads categories and employees from the backend to fill two
 * spinners. Switch and spinner listeners copy each choice into string fields ("0"/"1" flags, or
 * sentinels such as "null" and "all"), and createItem reads those fields rather than the widgets
 * themselves. An optional gallery photo is written to a JPEG, compressed and kept in imageFile,
 * whose presence decides between a plain form post and a multipart upload. A bottom sheet creates
 * a category and reloads the category spinner when that succeeds.
 */
package com.cyvorix.pos.activities.inventory;

import android.Manifest;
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
import android.widget.FrameLayout;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity set up through myCustomOnCreate, a hook declared by BaseActivity, instead of overriding
 * onCreate here; all state lives in the fields below and is filled in by listeners before
 * createItem reads it.
 */
public class ItemCreateActivity extends BaseActivity {

    /**
     * Root view used as the anchor for every Snackbar this activity shows; cardViewProgress is the
     * loading overlay shown while a request is in flight and hidden in each response and error
     * handler.
     */
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    /**
     * Shows the last decoded barcode; the value actually sent comes from the barcode field, which
     * the decode callback sets at the same time.
     */
    TextView textViewBarcode;
    EditText editTextName, editTextPurchasePrice, editTextSellingPrice, editTextSku, editTextQuantity, editTextLowStockQuantity;
    Spinner spinnerCategory, spinnerItemType, spinnerUser;
    LinearLayout linearLayoutEnableTax, linearLayoutAddBarcode, linearLayoutScanner, linearLayoutCloseScanner;
    LinearLayout linearLayoutTrackInventory;
    LinearLayout linearLayoutSerializedInventory;
    Switch switchEnableTax, switchTrackInventory, switchEnabled, switchSerializedInventory;

    /**
     * Flag strings sent to the server as they are: "1" when the matching switch is on, "0" when
     * off. enabled starts at "0" but becomes "1" during setup because switchEnabled is checked
     * after its listener is attached.
     */
    String track_inventory = "0";
    String enabled = "0";
    /**
     * Sentinel defaults: the literal text "null" for no category, barcode or item type, and "all"
     * for no employee chosen. createItem sends these strings verbatim, so the server sees the
     * words, not empty values.
     */
    String selected_category = "null";
    String barcode = "null";
    /**
     * Item type code set by the type spinner: "null" while the placeholder is selected, "0" for
     * physical products and "1" for services; createItem refuses to submit while it is "null".
     */
    String item_type = "null";
    String selected_user = "all";
    String enable_tax = "0";
    String serialized_inventory= "0";


    /**
     * Camera scanner bound to the scanner view; its preview is started on tap or on resume, and
     * its resources are released in onPause.
     */
    private CodeScanner mCodeScanner;

    /**
     * Parallel to the spinner adapters, which hold one extra placeholder entry at position 0, so
     * spinner position i maps to list index i - 1.
     */
    private List<Category> categoryList = new ArrayList<>();
    private List<Employee> userList = new ArrayList<>();

    LinearLayout linearLayoutAddCategory;

    LinearLayout linearLayoutImage, linearLayoutAddImage;

    ImageView imageViewItem;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results carrying this code.
     */
    static final int REQUEST_GALLERY_IMAGE = 100;

    /**
     * Null until a photo has been picked and saved. When set, createItem switches to a multipart
     * upload that attaches this file as "image".
     */
    File imageFile = null;

    /**
     * Ordering matters here: the views must be looked up before listeners use them, and the
     * network loads run last so their callbacks find the spinners and progress overlay already
     * bound.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item_create);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; the request methods show it before sending and hide it in both success
        // and error paths.
        cardViewProgress.setVisibility(View.GONE);

        textViewBarcode = findViewById(R.id.text_view_barcode);
        editTextName = findViewById(R.id.edit_text_name);
        editTextPurchasePrice = findViewById(R.id.edit_text_purchase_price);
        editTextSellingPrice = findViewById(R.id.edit_text_selling_price);
        editTextSku = findViewById(R.id.edit_text_sku);
        editTextQuantity = findViewById(R.id.edit_text_quantity);
        // Quantity and low-stock fields stay hidden until inventory tracking is switched on for a
        // physical product.
        editTextQuantity.setVisibility(View.GONE);
        editTextLowStockQuantity = findViewById(R.id.edit_text_low_stock_count);
        editTextLowStockQuantity.setVisibility(View.GONE);

        spinnerCategory = findViewById(R.id.spinner_category);
        spinnerItemType = findViewById(R.id.spinner_item_type);
        spinnerUser = findViewById(R.id.spinner_user);
        linearLayoutEnableTax = findViewById(R.id.linear_layout_enable_tax);
        linearLayoutEnableTax.setVisibility(View.GONE);
        linearLayoutTrackInventory = findViewById(R.id.linear_layout_track_inventory);
        linearLayoutTrackInventory.setVisibility(View.GONE);
        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        linearLayoutScanner.setVisibility(View.GONE);
        linearLayoutSerializedInventory = findViewById(R.id.linear_layout_serialized_inventory);
        linearLayoutSerializedInventory.setVisibility(View.GONE);

        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        // Closing the scanner only hides the panels; it does not stop the preview or clear a
        // barcode already captured.
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
            }
        });
        linearLayoutAddCategory = findViewById(R.id.linear_layout_add_category);
        linearLayoutAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom sheet that creates a new category on the server.
                selectCustomerBottomSheet();
            }
        });
        linearLayoutAddBarcode = findViewById(R.id.linear_layout_add_barcode);
        linearLayoutAddBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for camera access through Dexter before showing the scanner; nothing is
                // shown until the user grants it, and a permanent denial leads to the settings
                // dialog instead.
                Dexter.withActivity(ItemCreateActivity.this).withPermissions(Manifest.permission.CAMERA)
                        .withListener(new MultiplePermissionsListener() {
                            // Both checks run independently: a grant reveals the scanner panels,
                            // while a permanent denial offers the app settings screen, where the
                            // permission can only be turned back on by hand.
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                                    linearLayoutScanner.setVisibility(View.VISIBLE);
                                }
                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues straight to the system prompt without showing any
                                // rationale of its own.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });


        linearLayoutImage = findViewById(R.id.linear_layout_image);
        linearLayoutAddImage = findViewById(R.id.linear_layout_add_image);
        linearLayoutAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same permission flow as the barcode button, but for storage access, and a grant
                // launches the system gallery picker whose result arrives in onActivityResult with
                // REQUEST_GALLERY_IMAGE.
                Dexter.withActivity(ItemCreateActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(photoPickerIntent, REQUEST_GALLERY_IMAGE);
                                }
                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });


        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        // The scanner is created once per activity; decoding results come back through the
        // callback set next.
        mCodeScanner = new CodeScanner(this, scannerView);
        // On a successful decode, the result is posted to the UI thread, because the code below
        // changes views and activity fields.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                ItemCreateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String myResult = result.getText();
                        Toast.makeText(ItemCreateActivity.this, myResult, Toast.LENGTH_SHORT).show();
                        // Stores the decoded text both in the barcode field, which createItem
                        // sends, and in the label; then hides the scanner so one scan finishes the
                        // capture.
                        barcode = myResult;
                        textViewBarcode.setText(myResult);
                        linearLayoutCloseScanner.setVisibility(View.GONE);
                        linearLayoutScanner.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Tapping the scanner view starts or restarts the camera preview, which is how a new scan
        // begins after the panel is reopened.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });

        imageViewItem = findViewById(R.id.image_view);
        // The preview image stays hidden until a photo is picked; onActivityResult then swaps it
        // in for the add-image placeholder.
        imageViewItem.setVisibility(View.GONE);

        switchTrackInventory = findViewById(R.id.switch_track_inventory);
        // setOnCheckedChangeListener keeps a single listener, so this one is replaced by the
        // listener set a few lines below and never runs.
        switchTrackInventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    track_inventory = "1";
                    editTextQuantity.setVisibility(View.VISIBLE);
                    editTextLowStockQuantity.setVisibility(View.VISIBLE);
                } else {
                    track_inventory = "0";
                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                }
            }
        });
        switchTrackInventory = findViewById(R.id.switch_track_inventory);
        // The listener that actually handles the track-inventory switch: turning it on reveals
        // quantity, low-stock and the serialized option, and turning it off hides all three and
        // sets track_inventory back to "0".
        switchTrackInventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    track_inventory = "1";
                    editTextQuantity.setVisibility(View.VISIBLE);
                    editTextLowStockQuantity.setVisibility(View.VISIBLE);
                    // The serialized option is offered only while inventory is tracked, and the
                    // item type spinner hides it again whenever the type changes.
                    linearLayoutSerializedInventory.setVisibility(View.VISIBLE);
                } else {
                    track_inventory = "0";
                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                }
            }
        });
        switchSerializedInventory = findViewById(R.id.switch_serialized_inventory);
        // Serialized inventory pins the starting quantity to "0" and locks the field, so a tracked
        // serialized item still passes the non-empty quantity check in createItem.
        switchSerializedInventory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    serialized_inventory = "1";
                    editTextQuantity.setEnabled(false);
                    editTextQuantity.setText("0");
                } else {
                    serialized_inventory = "0";
                    // Switching serialized off unlocks the field but leaves the "0" in place for
                    // the user to change.
                    editTextQuantity.setEnabled(true);
                }
            }
        });
        switchEnabled = findViewById(R.id.switch_enabled);
        // Keeps enabled in step with the switch; because this listener is attached before
        // setChecked(true) below, the default check runs it and enabled starts as "1".
        switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enabled = "1";
                } else {
                    enabled = "0";
                }
            }
        });
        switchEnabled.setChecked(true);
        // Tax flag; the switch row is only visible when the item type handler decides to show it.
        switchEnableTax = findViewById(R.id.switch_enable_tax);
        switchEnableTax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    enable_tax = "1";
                } else {
                    enable_tax = "0";
                }
            }
        });

        // Placeholder at position 0 plus two real choices; the positions 0, 1, 2 are what the
        // listener below maps to item_type "null", "0" and "1".
        List<String> listItemType = new ArrayList<String>();
        listItemType.add("Select Item Type");
        listItemType.add("Physical Products");
        listItemType.add("Services");

        ArrayAdapter<String> dataAdapterItemType = new ArrayAdapter<String>(this, R.layout.spinner_item_black, listItemType);
        dataAdapterItemType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerItemType.setAdapter(dataAdapterItemType);
        // Each selection resets the whole form layout for that type, so visibility never depends
        // on the previous choice.
        spinnerItemType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Placeholder: every type-specific field and the tax row are hidden, and item_type
                // returns to "null", which blocks submission.
                if (i == 0) {
                    item_type = "null";
                    linearLayoutTrackInventory.setVisibility(View.GONE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.GONE);
                    editTextPurchasePrice.setVisibility(View.GONE);
                    editTextSellingPrice.setVisibility(View.GONE);
                    linearLayoutEnableTax.setVisibility(View.GONE);
                } else if (i == 1) {
                    item_type = "0";
                    linearLayoutTrackInventory.setVisibility(View.VISIBLE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.VISIBLE);
                    editTextPurchasePrice.setVisibility(View.VISIBLE);
                    editTextSellingPrice.setVisibility(View.VISIBLE);

                    // The tax row is shown only when the stored boolean "business_logo" is true; a
                    // missing key counts as false.
                    SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                    boolean businessLogo = sharedPreferences.getBoolean("business_logo", false);

                    if (businessLogo) {
                        linearLayoutEnableTax.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutEnableTax.setVisibility(View.GONE);
                    }
                } else if (i == 2) {
                    // Services: only the selling price remains, with no SKU, purchase price or
                    // inventory tracking; the tax row follows the same stored flag as for
                    // products.
                    item_type = "1";
                    linearLayoutTrackInventory.setVisibility(View.GONE);
                    linearLayoutSerializedInventory.setVisibility(View.GONE);
                    editTextQuantity.setVisibility(View.GONE);
                    editTextLowStockQuantity.setVisibility(View.GONE);
                    editTextSku.setVisibility(View.GONE);
                    editTextPurchasePrice.setVisibility(View.GONE);
                    editTextSellingPrice.setVisibility(View.VISIBLE);

                    SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                    boolean businessLogo = sharedPreferences.getBoolean("business_logo", false);

                    if (businessLogo) {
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

        // Sets the starting layout to match the placeholder type, before any spinner selection has
        // been handled.
        editTextQuantity.setVisibility(View.GONE);
        editTextLowStockQuantity.setVisibility(View.GONE);
        editTextSku.setVisibility(View.GONE);
        editTextPurchasePrice.setVisibility(View.GONE);
        editTextSellingPrice.setVisibility(View.GONE);
        linearLayoutEnableTax.setVisibility(View.GONE);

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
                // Validation and sending are both done in createItem; nothing here disables the
                // button while a request is running.
                createItem();
            }
        });
        // Both lists load asynchronously and fill their spinners when the responses arrive.
        getCategories();
        getUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCodeScanner != null && linearLayoutScanner != null
                && linearLayoutScanner.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Frees the camera whenever the activity leaves the foreground; onResume starts the
        // preview again if needed.
        if (mCodeScanner != null) {
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }

    /**
     * Validates the form for the selected type, fills in defaults for fields that type does not
     * use, then sends one create request. A success response closes the activity; a failure leaves
     * the form as it was so it can be resubmitted.
     */
    public void createItem() {
        String name = editTextName.getText().toString();
        // Checks run in order and stop at the first problem: name, then item type, then the
        // type-specific fields below. An empty error string marks the field without a message.
        if (TextUtils.isEmpty(name)) {
            editTextName.setError("");
        } else if (item_type.equalsIgnoreCase("null")) {
            Toast.makeText(this, "Select item type", Toast.LENGTH_SHORT).show();
        } else {

            // Every field is read even when hidden; the branches below decide which values count
            // and overwrite the rest with defaults.
            String purchase_price = editTextPurchasePrice.getText().toString();
            String selling_price = editTextSellingPrice.getText().toString();
            String quantity = editTextQuantity.getText().toString();
            String low_stock_count = editTextLowStockQuantity.getText().toString();
            String sku = editTextSku.getText().toString();

            // Physical product: both prices are required, and a blank SKU is sent as the text
            // "null".
            if (item_type.equalsIgnoreCase("0")) {
                if (TextUtils.isEmpty(purchase_price)) {
                    editTextPurchasePrice.setError("");
                    return;
                }
                if (TextUtils.isEmpty(selling_price)) {
                    editTextSellingPrice.setError("");
                    return;
                }
                if (sku.equalsIgnoreCase("")) {
                    sku = "null";
                }

                // With tracking on, quantity and low-stock count must both be filled in; with
                // tracking off both are sent as "0" whatever the hidden fields contain.
                if (track_inventory.equalsIgnoreCase("1")) {
                    if (TextUtils.isEmpty(quantity)) {
                        editTextQuantity.setError("");
                        return;
                    } else if (TextUtils.isEmpty(low_stock_count)) {
                        editTextLowStockQuantity.setError("");
                        return;
                    }
                } else {
                    quantity = "0";
                    low_stock_count = "0";
                }
            } else {
                // Service: only the selling price is required. For example, a service priced 50 is
                // sent with selling_price "50", purchase_price "0", quantity "0", low_stock_count
                // "0" and sku "null".
                if (TextUtils.isEmpty(selling_price)) {
                    editTextSellingPrice.setError("");
                    return;
                } else {
                    sku = "null";
                    purchase_price = "0";
                    quantity = "0";
                    low_stock_count = "0";
                }
            }

            // An empty scan result is also sent as "null", matching the field's default when
            // nothing was scanned.
            String barcode_final = barcode;
            if (barcode_final.equalsIgnoreCase("")) {
                barcode_final = "null";
            }

            // No photo picked: send a plain form post. The multipart branch below carries the same
            // fields plus the image file.
            if (imageFile == null) {
                Log.d("IMAGE UPLOAD", "FALSE");
                SharedPreferences sharedPreferences_2 = getSharedPreferences("telepos", MODE_PRIVATE);
                // The stored user_id is only logged here; the user_id parameter in the request
                // carries the employee chosen in the spinner, or "all".
                String user_id = sharedPreferences_2.getString("user_id", "user_id");
                String business_id = sharedPreferences_2.getString("business_id", "business_id");
                Log.d("user_id", user_id);
                Log.d("business_id", business_id);
                Log.d("item_type", item_type);
                Log.d("enable_tax", enable_tax);
                Log.d("name", name);
                Log.d("purchase_price", purchase_price);
                Log.d("selling_price", selling_price);
                Log.d("track_inventory", track_inventory);
                Log.d("barcode", barcode_final);
                Log.d("sku", sku);
                Log.d("quantity", quantity);
                Log.d("low_stock_count", low_stock_count);
                Log.d("category_id", selected_category);
                Log.d("user_id", selected_user);
                Log.d("enabled", enabled);

                // The overlay stays up until one of the two callbacks below hides it.
                cardViewProgress.setVisibility(View.VISIBLE);

                // Form-encoded POST of all item fields; the server's JSON reply reports the
                // outcome in an integer "success" field.
                AndroidNetworking.post("https://pos-backend.example/api/v1/item-create")
                        .addBodyParameter("business_id", business_id)
                        .addBodyParameter("item_type", item_type)
                        .addBodyParameter("enable_tax", enable_tax)
                        .addBodyParameter("name", name)
                        .addBodyParameter("purchase_price", purchase_price)
                        .addBodyParameter("selling_price", selling_price)
                        .addBodyParameter("track_inventory", track_inventory)
                        .addBodyParameter("barcode", barcode_final)
                        .addBodyParameter("sku", sku)
                        .addBodyParameter("quantity", quantity)
                        .addBodyParameter("low_stock_count", low_stock_count)
                        .addBodyParameter("category_id", selected_category)
                        .addBodyParameter("user_id", selected_user)
                        .addBodyParameter("enabled", enabled)
                        .addBodyParameter("serialized_inventory", serialized_inventory)
                        .setTag("create-item")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The overlay is hidden first so it clears on every outcome,
                                // including the parse failure below.
                                cardViewProgress.setVisibility(View.GONE);
                                Log.d("Business Create", "Result " + response.toString());

                                try {
                                    // 1 means the item was created and the screen closes; any
                                    // other number shows a failure toast and keeps the form open.
                                    // A reply without "success" throws and lands in the catch.
                                    int success = response.getInt("success");
                                    if (success == 1) {
                                        Toast.makeText(ItemCreateActivity.this, "Item has been created", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(ItemCreateActivity.this, "Failed to add item", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Snackbar snackbar = Snackbar
                                            .make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });

                                    snackbar.show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Network or HTTP failure; the Snackbar stays until dismissed and
                                // the form keeps its input.
                                cardViewProgress.setVisibility(View.GONE);
                                Log.d("ITEM ERROR", error.toString());
                                Snackbar snackbar = Snackbar
                                        .make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Dismiss", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        });

                                snackbar.show();
                            }
                        });
            } else {
                // A photo is attached only when the saved file has content; a zero-length file
                // sends no request at all.
                if (imageFile.length() > 0) {
                    cardViewProgress.setVisibility(View.VISIBLE);
                    SharedPreferences sharedPreferences_2 = getSharedPreferences("telepos", MODE_PRIVATE);
                    String business_id = sharedPreferences_2.getString("business_id", "business_id");
                    Log.d("user_id", selected_user);
                    Log.d("business_id", business_id);
                    Log.d("item_type", item_type);
                    Log.d("enable_tax", enable_tax);
                    Log.d("name", name);
                    Log.d("purchase_price", purchase_price);
                    Log.d("selling_price", selling_price);
                    Log.d("track_inventory", track_inventory);
                    Log.d("barcode", barcode_final);
                    Log.d("sku", sku);
                    Log.d("quantity", quantity);
                    Log.d("low_stock_count", low_stock_count);
                    Log.d("category_id", selected_category);
                    Log.d("user_id", selected_user);
                    Log.d("enabled", enabled);
                    // Multipart upload to the same endpoint with the same fields as the form post,
                    // plus the compressed photo under the "image" part.
                    AndroidNetworking.upload("https://pos-backend.example/api/v1/item-create")
                            .addMultipartFile("image", imageFile)
                            .addMultipartParameter("business_id", business_id)
                            .addMultipartParameter("item_type", item_type)
                            .addMultipartParameter("enable_tax", enable_tax)
                            .addMultipartParameter("name", name)
                            .addMultipartParameter("purchase_price", purchase_price)
                            .addMultipartParameter("selling_price", selling_price)
                            .addMultipartParameter("track_inventory", track_inventory)
                            .addMultipartParameter("barcode", barcode_final)
                            .addMultipartParameter("sku", sku)
                            .addMultipartParameter("quantity", quantity)
                            .addMultipartParameter("low_stock_count", low_stock_count)
                            .addMultipartParameter("category_id", selected_category)
                            .addMultipartParameter("user_id", selected_user)
                            .addMultipartParameter("enabled", enabled)
                            .addMultipartParameter("serialized_inventory", serialized_inventory)
                            .setTag("create-item")
                            .setPriority(Priority.HIGH)
                            .build()
                            .setUploadProgressListener(new UploadProgressListener() {
                                // Progress is not shown; the overlay just stays visible until the
                                // response.
                                @Override
                                public void onProgress(long bytesUploaded, long totalBytes) {
                                }
                            })
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    cardViewProgress.setVisibility(View.GONE);

                                    try {
                                        // Same success handling as the form post, but any
                                        // exception is caught here, not just JSON errors.
                                        int success = response.getInt("success");
                                        if (success == 1) {
                                            Toast.makeText(ItemCreateActivity.this, "Item has been created", Toast.LENGTH_LONG).show();
                                            finish();
                                        } else {
                                            Toast.makeText(ItemCreateActivity.this, "Failed to add item", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Log.d("Error", e.toString());
                                        Snackbar snackbar = Snackbar
                                                .make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                                .setAction("Retry", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                });

                                        snackbar.show();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    cardViewProgress.setVisibility(View.GONE);
                                    Snackbar snackbar = Snackbar
                                            .make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Dismiss", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });

                                    snackbar.show();
                                }
                            });
                }
            }
        }
    }

    /**
     * Fetches the business's categories and rebuilds the category spinner from them. It runs at
     * startup and again after a category is created, so it must clear the old list to keep spinner
     * positions aligned.
     */
    private void getCategories() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // Business id comes from shared preferences; if the key is missing the literal default
        // "business_id" is sent.
        String business_id = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-backend.example/api/v1/category-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        // Clearing before refilling keeps categoryList in step with the new
                        // adapter, so a second load does not shift the i - 1 mapping.
                        if (categoryList.size() > 0) {
                            categoryList.clear();
                        }

                        Log.d("Country response", response.toString());
                        JSONArray array = null;
                        try {
                            // Copies the response by re-parsing its text; the loop below reads
                            // from this copy.
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> listCategory = new ArrayList<String>();
                        listCategory.add("Select Category");

                        // An entry missing any of the six keys throws before either add, so it is
                        // left out of both lists together and the index mapping stays intact.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);

                                String id = object.getString("id");
                                String name = object.getString("name");
                                String description = object.getString("description");
                                String items = object.getString("items");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                // For example, with entries A (id "7") and B (id "9"), the adapter
                                // holds ["Select Category", "A", "B"] and categoryList holds [A,
                                // B].
                                Category category = new Category(id, name, description, items, created_at, updated_at);
                                categoryList.add(category);

                                listCategory.add(name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A fresh adapter and listener are set on every load, replacing those from
                        // an earlier call.
                        ArrayAdapter<String> dataAdapterCategory = new ArrayAdapter<String>(ItemCreateActivity.this, R.layout.spinner_item_black, listCategory);
                        dataAdapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCategory.setAdapter(dataAdapterCategory);
                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // position 0 is the "Select Category" placeholder
                                if (i == 0) {
                                    selected_category = "null";
                                } else {
                                    // Continuing the example, choosing position 2 ("B") reads
                                    // categoryList.get(1) and sets selected_category to "9";
                                    // position 0 resets it to "null".
                                    selected_category = categoryList.get(i - 1).getId();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed load only hides the overlay and logs, leaving the spinner as it
                        // was before the call.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Country error", anError.toString());
                    }
                });
    }

    /**
     * Fetches the business's employees and fills the employee spinner so an item can be tied to
     * one of them. Unlike getCategories it shows no progress overlay and does not clear its list
     * first; myCustomOnCreate is the only caller shown, so userList starts empty.
     */
    private void getUsers() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-backend.example/api/v1/employee-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("User response", response.toString());
                        JSONArray array = null;
                        try {
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> listEmployee = new ArrayList<String>();
                        listEmployee.add("Select Employee");


                        // As with categories, an entry missing any key is skipped before being
                        // added to either list, so the spinner and userList stay aligned.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);

                                String id = object.getString("id");
                                String first_name = object.getString("first_name");
                                String last_name = object.getString("last_name");
                                String phone_number = object.getString("phone_number");
                                String email = object.getString("email");
                                String employee_role = object.getString("employee_role");
                                String employee_enabled = object.getString("employee_enabled");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Employee user;
                                user = new Employee(id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);

                                userList.add(user);

                                // The spinner label is first and last name joined by a space; the
                                // id is what gets stored on selection.
                                listEmployee.add(first_name + " " + last_name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ArrayAdapter<String> dataAdapterUser = new ArrayAdapter<String>(ItemCreateActivity.this, R.layout.spinner_item_black, listEmployee);
                        dataAdapterUser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerUser.setAdapter(dataAdapterUser);
                        spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // position 0 is the "Select Employee" placeholder
                                if (i == 0) {
                                    selected_user = "all";
                                } else {
                                    // Position i maps to userList.get(i - 1); the placeholder at 0
                                    // sets selected_user back to "all".
                                    selected_user = userList.get(i - 1).getId();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged; the spinner keeps its placeholder-free empty
                        // state until a successful load.
                        Log.d("Country error", anError.toString());
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code, such as the one from the settings screen,
        // falls through with no change.
        if (requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK) {

            try {
                // A null data intent or a failed stream open throws and lands in the catch, which
                // only logs, so imageFile keeps whatever it held before.
                final Uri imageUri = data.getData();

                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                // Decodes the full image into memory; the view shows this bitmap while the file
                // written from it is what gets uploaded.
                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

                imageViewItem.setImageBitmap(selectedImage);
                // Swaps the add-image placeholder for the preview before the file work, so the
                // preview appears even if saving fails.
                linearLayoutImage.setVisibility(View.GONE);
                imageViewItem.setVisibility(View.VISIBLE);
                // convertImageToBitmap also assigns imageFile itself, so if the compressor throws
                // next, imageFile still points to the uncompressed JPEG.
                File file_image = convertImageToBitmap(selectedImage);

                // Compressor writes a smaller copy and that copy replaces imageFile; the
                // quality-100 JPEG written just before stays in the files directory.
                imageFile = new Compressor(this).compressToFile(file_image);

            } catch (Exception e) {
                Log.d("Image upload", e.toString());
            }
        }
    }

    /**
     * Shows a bottom sheet that creates a category from a name and description, then refreshes the
     * category spinner. Each call inflates a fresh view and dialog, so no input carries over
     * between openings.
     */
    private void selectCustomerBottomSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_category, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);

        dialog.setContentView(view);

        // Expands the sheet fully once it is shown; the sheet's container can only be looked up
        // after the dialog is on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
                FrameLayout frameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(frameLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        LinearLayout linear_layout_back = view.findViewById(R.id.linear_layout_back);
        linear_layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        EditText editTextName = view.findViewById(R.id.edit_text_name);
        EditText editTextDescription = view.findViewById(R.id.edit_text_description);
        Button buttonSubmit = view.findViewById(R.id.button_submit);
        // Both name and description are required; the request is sent only when both are
        // non-empty, and the sheet stays open on any failure.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editTextName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    editTextName.setError("");
                } else {
                    String description = editTextDescription.getText().toString();
                    if (TextUtils.isEmpty(description)) {
                        editTextDescription.setError("");
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                        // Unlike item creation, this request sends the stored user_id, not the
                        // employee picked in the spinner; missing keys fall back to their literal
                        // key names.
                        String user_id = sharedPreferences.getString("user_id", "user_id");
                        String business_id = sharedPreferences.getString("business_id", "business_id");

                        cardViewProgress.setVisibility(View.VISIBLE);
                        // Uses the same progress overlay as the main form, which sits behind the
                        // sheet while the request runs.
                        AndroidNetworking.post("https://pos-backend.example/api/v1/category-create")
                                .addBodyParameter("user_id", user_id)
                                .addBodyParameter("business_id", business_id)
                                .addBodyParameter("name", name)
                                .addBodyParameter("description", description)
                                .setTag("create-category")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("Business Create", "Result " + response.toString());

                                        try {
                                            // On success the sheet is dismissed and getCategories
                                            // reloads the spinner, which then lists the new
                                            // category; selected_category keeps its earlier value
                                            // until the user picks again.
                                            int success = response.getInt("success");
                                            if (success == 1) {
                                                Toast.makeText(ItemCreateActivity.this, "Category has been created", Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                                getCategories();
                                            } else {
                                                Toast.makeText(ItemCreateActivity.this, "Failed to add category", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            Snackbar snackbar = Snackbar
                                                    .make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                                    .setAction("Retry", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                        }
                                                    });

                                            snackbar.show();
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(ANError error) {
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("CATEGORY ERROR", error.toString());
                                        Snackbar snackbar = Snackbar
                                                .make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                                .setAction("Dismiss", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                });

                                        snackbar.show();
                                    }
                                });
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        // The positive button closes the dialog and opens this app's system settings page, where a
        // permanently denied permission can be granted again.
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        // Cancel just closes the dialog; the feature stays unavailable until permission is
        // granted.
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
        // Opens the app details page in system settings for this package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Result code 101 is not handled in onActivityResult, so returning from settings changes
        // nothing on screen; the user must tap the button again to retry.
        startActivityForResult(intent, 101);
    }

    /**
     * Writes the bitmap to a new JPEG in app-private storage and returns that file, also storing
     * it in imageFile.
     */
    private File convertImageToBitmap(Bitmap photo) {
        long timeStamp = System.currentTimeMillis();

        OutputStream output = null;
        try {
            File dir = getFilesDir();

            // Named with the current time in milliseconds, as in "<millis>.jpg", so each pick gets
            // a new file instead of overwriting the last.
            imageFile = new File(dir, String.valueOf(timeStamp) + ".jpg");
            output = new FileOutputStream(imageFile);

            // write the compressed bitmap to the file
            photo.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // Flush and close must finish before the file is handed to the compressor; otherwise
            // it could read a partly written image.
            output.flush();
            output.close();

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
        }

        // On a write failure the error is only logged, and this returns whatever imageFile holds
        // at that point.
        return imageFile;
    }
}
