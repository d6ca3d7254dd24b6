/*
 * Runs the sale screen. It loads the business's items from the server into a two-column grid, and
 * the user can narrow the grid by typing a name or scanning a barcode. One scanner panel holds two
 * camera scanners. The barcode scanner filters the grid. The serial scanner is armed by
 * getSerialzedItem; it checks a serial number's stock on the server, then opens a price dialog
 * that adds the line to the cart kept by CartSharedPreference. The cart is emptied on creation.
 * The badge is rebuilt from the stored cart on each resume and after each serial add.
 */
package com.cyvorix.pos.activities.sales;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.ItemAdapter;
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.models.Item;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic lives in anonymous listeners set up in myCustomOnCreate, plus a few helpers that
 * the listeners and getSerialzedItem call.
 */
public class SaleActivity extends BaseActivity {

    /**
     * mCodeScanner filters the grid by barcode, and mCodeScannerSerial reads serial numbers. Both
     * are released in onPause, and onResume restarts only the one whose view is visible.
     */
    private CodeScanner mCodeScanner, mCodeScannerSerial;
    CodeScannerView scannerView,scannerViewSerial;
    LinearLayout linearLayoutClear;
    LinearLayout linearLayoutScan;
    LinearLayout linearLayoutCheckout, linearLayoutNoResults;

    private RecyclerView recyclerViewItem;
    private ItemAdapter itemAdapter;

    LinearLayout linearLayoutScanner;
    LinearLayout linearLayoutCloseScanner;
    TextView textViewQuantity, textViewTotal;
    /**
     * The full list from the last getItems call. Search and barcode filtering read it and pass
     * filtered copies to the adapter, so this list is never narrowed itself.
     */
    private List<Item> itemList = new ArrayList<>();

    CartSharedPreference cartSharedPreference;
    EditText editTextSearch;
    /**
     * The item picked for a serialised sale. getSerialzedItem sets it, and getSerialzedItemDetails
     * reads it when a serial number is scanned. It is null until then.
     */
    Item serialedItem = null;

    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sale);

        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        // The scanner panel and its close button start hidden. They are shown only after the
        // camera permission is granted.
        linearLayoutScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the scanner brings back the checkout bar, but the grid keeps any filter
                // that a scan applied.
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
                linearLayoutCheckout.setVisibility(View.VISIBLE);
            }
        });

        linearLayoutClear = findViewById(R.id.linear_layout_clear);
        linearLayoutClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the search watcher with an empty string, which matches
                // every name. getItems then reloads from the server and replaces the adapter.
                editTextSearch.setText("");
                getItems();
            }
        });

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);
        scannerView = findViewById(R.id.scanner_view);
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                // The body runs on the UI thread because it updates views and the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String filterString = result.getText();
                        List<Item> filterItemList = new ArrayList<>();

                        // Matching is a case-insensitive substring test on the barcode. A scan of
                        // "123" matches both "A1234" and "1230", so several items can remain.
                        for (Item item : itemList) {

                            //Check the item barcode using the scanned code
                            if (item.getBarcode().toLowerCase().contains(filterString.toLowerCase())) {
                                filterItemList.add(item);
                            }
                        }
                        // When nothing matches, only a toast is shown and the scanner stays open
                        // for another try.
                        if (filterItemList.size() == 0) {
                            Toast.makeText(SaleActivity.this, "No result found", Toast.LENGTH_LONG).show();
                        } else {
                            // itemAdapter stays null until the first item list arrives, so
                            // filtering before then throws an exception that is only logged.
                            try {
                                itemAdapter.filterList(filterItemList);
                                itemAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.d("Error", e.getMessage());
                            }

                            Toast.makeText(SaleActivity.this, result.getText(), Toast.LENGTH_SHORT).show();
                            // A successful match hides the scanner so the filtered grid and
                            // checkout bar are visible again.
                            linearLayoutCloseScanner.setVisibility(View.GONE);
                            linearLayoutScanner.setVisibility(View.GONE);
                            linearLayoutCheckout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        // Tapping the preview calls startPreview so that scanning can resume.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });

        scannerViewSerial = findViewById(R.id.scanner_view_serial);
        mCodeScannerSerial = new CodeScanner(this, scannerViewSerial);
        mCodeScannerSerial.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String filterString = result.getText();

                        Toast.makeText(SaleActivity.this, result.getText(), Toast.LENGTH_SHORT).show();
                        // The serial scan does no local filtering. The scanned text goes straight
                        // to the server as the serial number for serialedItem.
                        getSerialzedItemDetails(filterString);
                    }
                });
            }
        });
        scannerViewSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScannerSerial.startPreview();
            }
        });
        // The serial view starts hidden. linearLayoutScan switches the shared panel to the barcode
        // view, and getSerialzedItem switches it to the serial view, so only one of the two shows
        // at a time.
        scannerViewSerial.setVisibility(View.GONE);

        linearLayoutScan = findViewById(R.id.linear_layout_scan);
        linearLayoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for the camera permission. The panel opens only if it is granted, and a
                // permanent denial leads to the settings dialog. When a rationale is due, the
                // request simply continues.
                Dexter.withActivity(SaleActivity.this)
                        .withPermissions(Manifest.permission.CAMERA)
                        .withListener(new MultiplePermissionsListener() {
                            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if(report.areAllPermissionsGranted()) {
                                    linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                                    linearLayoutScanner.setVisibility(View.VISIBLE);
                                    linearLayoutCheckout.setVisibility(View.GONE);
                                }

                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }
                            @Override public void onPermissionRationaleShouldBeShown(
                                    List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();

                // These calls run as soon as check() is started, without waiting for the
                // permission result. They pick the barcode view inside the panel, which appears
                // only on grant.
                scannerView.setVisibility(View.VISIBLE);
                scannerViewSerial.setVisibility(View.GONE);


            }
        });

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewItem = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerViewItem.setLayoutManager(layoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        LinearLayout linearLayout = findViewById(R.id.linear_layout_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textViewQuantity = findViewById(R.id.text_view_quantity);
        textViewTotal = findViewById(R.id.text_view_subtotal);
        linearLayoutCheckout = findViewById(R.id.linear_layout_checkout);
        linearLayoutCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cart is read fresh from storage. A null cart and an empty cart both get the
                // same toast, and only a non-empty cart opens CartActivity.
                List<Cart> cartList = new CartSharedPreference().getCartItems(SaleActivity.this);
                if (cartList != null) {
                    if(cartList.size() > 0) {
                        Intent intent = new Intent(SaleActivity.this, CartActivity.class);
                        startActivity(intent);
                    }else {
                        Toast.makeText(SaleActivity.this, "No items selected", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SaleActivity.this, "No items selected", Toast.LENGTH_LONG).show();
                }

            }
        });

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching is a case-insensitive substring test on the name across the full
                // itemList, so deleting characters widens the results again.
                String filterString = s.toString();
                List<Item> filterItemList = new ArrayList<>();

                for (Item item : itemList) {

                    //Check the item name using search string
                    if (item.getName().toLowerCase().contains(filterString.toLowerCase())) {
                        filterItemList.add(item);
                    }
                }
                try {
                    itemAdapter.filterList(filterItemList);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cartSharedPreference = new CartSharedPreference();
        // Every creation of this screen starts a new sale with an empty stored cart. The onResume
        // call that follows then shows a zero badge.
        cartSharedPreference.removeAllItems(SaleActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Items and the badge are refreshed on every return to the screen, for example back from
        // CartActivity, so changes made elsewhere appear.
        getItems();
        setupBadge();
        // The scanner that was visible is restarted because onPause released both.
        if (linearLayoutScanner.getVisibility() == View.VISIBLE) {
            if (scannerViewSerial.getVisibility() == View.VISIBLE) {
                mCodeScannerSerial.startPreview();
            } else {
                mCodeScanner.startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        // Both scanners give up the camera before the activity pauses.
        mCodeScanner.releaseResources();
        mCodeScannerSerial.releaseResources();
        super.onPause();
    }

    /**
     * Posts the item id, user, business and serial number to the stock check. A success value of 1
     * closes the scanner and opens the price dialog, and any other value shows a toast. On a
     * network error the method only hides the progress card and logs. serialedItem must already be
     * set.
     */
    private void getSerialzedItemDetails(String serialNo){

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // When nothing is stored, each lookup falls back to the key name itself.
        String userId = sharedPreferences.getString("user_id", "user_id");
        String businessId = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);
        final String loginUrl = "https://pos-api.example/api/v1/serial-item-stock-availability";

        AndroidNetworking.post(loginUrl)
                .addBodyParameter("item_id", serialedItem.getId())
                .addBodyParameter("user_id", userId)
                .addBodyParameter("business_id", businessId)
                .addBodyParameter("serial_no", serialNo)
                .setTag("forgot-password")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Stock Availability", "Result "+ response.toString());

                        try {
                            // If the success key is missing, a JSONException is thrown; it is
                            // caught below and printed, and no dialog is shown.
                            int success = response.getInt("success");
                            if (success == 1){
                                linearLayoutCloseScanner.setVisibility(View.GONE);
                                linearLayoutScanner.setVisibility(View.GONE);
                                linearLayoutCheckout.setVisibility(View.VISIBLE);

                                AlertDialog dialogBuilder = new AlertDialog.Builder(SaleActivity.this).create();
                                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                                final View dialogView = inflater.inflate(R.layout.dialog_cart_serial, null);

                                EditText editTextSellingPrice = dialogView.findViewById(R.id.edit_text_selling_price);
                                EditText editTextName = dialogView.findViewById(R.id.edit_text_name);
                                TextView textViewTotal = dialogView.findViewById(R.id.text_view_total_price);

                                // The price field starts with the item's selling price. The total
                                // shows the same value because the quantity is fixed at one.
                                editTextSellingPrice.setText(serialedItem.getSelling_price());
                                editTextName.setText(serialedItem.getName());
                                textViewTotal.setText("Total\n" + serialedItem.getSelling_price());

                                editTextSellingPrice.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        // The total is recomputed as price times one, so typing
                                        // "12.5" shows "Total\n12.5". Text that does not parse,
                                        // such as ".", is logged and leaves the last total; empty
                                        // text is skipped.
                                        String value = s.toString();
                                        if(!value.isEmpty()){
                                            try {
                                                double quantity = Double.parseDouble("1");
                                                double price = Double.parseDouble(value);

                                                double total = price * quantity;

                                                textViewTotal.setText("Total\n" + String.valueOf(total));
                                            } catch (NumberFormatException e) {
                                                Log.d("Error", e.getMessage());
                                            }
                                        }

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                                Button buttonContinue = dialogView.findViewById(R.id.button_continue);
                                buttonCancel.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                    }
                                });

                                buttonContinue.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        // Only an empty price is rejected. The cart line takes its
                                        // name from serialedItem, not from the name field.
                                        String price = editTextSellingPrice.getText().toString();
                                        if(TextUtils.isEmpty(price)){
                                            Toast.makeText(SaleActivity.this, "Enter selling price", Toast.LENGTH_SHORT).show();
                                        }else {
                                            // The cart line carries the price entered in the
                                            // dialog and the scanned serialNo; its other values
                                            // come from serialedItem.
                                            Cart cart = new Cart(serialedItem.getId(),
                                                    serialedItem.getName(),
                                                    serialedItem.getImage(),
                                                    serialedItem.getPurchase_price(),
                                                    price,
                                                    serialedItem.getQuantity(),
                                                    "1",
                                                    serialNo, serialedItem.getItem_type(),
                                                    serialedItem.getEnable_tax());

                                            //Add to cart
                                            CartSharedPreference cartSharedPreference = new CartSharedPreference();
                                            // The line is stored first, and then setupBadge
                                            // rereads storage so the count and subtotal include
                                            // it.
                                            cartSharedPreference.editCartItem(SaleActivity.this, cart);
                                            setupBadge();
                                            dialogBuilder.dismiss();
                                        }

                                    }
                                });
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.show();
                            }else {
                                Toast.makeText(SaleActivity.this, "Item not available in stock", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("STOCK ERROR", error.toString());
                    }
                });
    }

    /**
     * Posts the business id and receives a JSON array. It rebuilds itemList under the ownership
     * rules below and sets a new ItemAdapter, which drops any search or scan filter that was
     * applied.
     */
    private void getItems(){

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String businessId = sharedPreferences.getString("business_id", "business_id");

        final String loginUrl = "https://pos-api.example/api/v1/item-list";

        AndroidNetworking.post(loginUrl)
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());
                        // The list is emptied before refilling so repeated loads do not duplicate
                        // items.
                        if(itemList.size() > 0){
                            itemList.clear();
                        }

                        JSONArray cases = null;
                        try {
                            cases = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This choice depends on the raw response size, not on how many items pass
                        // the ownership rules. A response whose items are all filtered out shows
                        // an empty grid rather than the no-results panel.
                        if(cases.length() == 0){
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewItem.setVisibility(View.GONE);
                        }else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewItem.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < cases.length(); i++) {

                            try {
                                // A missing key throws inside the per-item try, so only that item
                                // is skipped.
                                JSONObject jsonObject = cases.getJSONObject(i);

                                String Id = jsonObject.getString("id");
                                String CategoryId = jsonObject.getString("category_id");
                                String BusinessId = jsonObject.getString("business_id");

                                String Name = jsonObject.getString("name");
                                String PurchasePrice = jsonObject.getString("purchase_price");
                                String SellingPrice = jsonObject.getString("selling_price");

                                String Image = jsonObject.getString("image");

                                String TrackInventory = jsonObject.getString("track_inventory");
                                String SKU = jsonObject.getString("sku");
                                String Quantity = jsonObject.getString("quantity");

                                String LowStockCount = jsonObject.getString("low_stock_count");
                                String Barcode = jsonObject.getString("barcode");
                                String Enabled = jsonObject.getString("enabled");

                                String ItemType = jsonObject.getString("item_type");
                                String EnableTax = jsonObject.getString("enable_tax");
                                String SerializedInventory = jsonObject.getString("serialized_inventory");

                                String UserId = jsonObject.getString("user_id");


                                String CreatedAt = jsonObject.getString("created_at");
                                String UpdatedAt = jsonObject.getString("updated_at");

                                SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);

                                boolean isEmploye = sharedPreferences.getBoolean("is_employee", false);
                                String employeRole = sharedPreferences.getString("employee_role", "employee_role");
                                String userId = sharedPreferences.getString("user_id", "user_id");

                                // An item with user_id "all" is always kept. Otherwise,
                                // non-employees and managers see every item, and an employee with
                                // role "sales" sees only items whose user_id equals the stored
                                // one, ignoring case. For a sales employee with stored id "7",
                                // items with user_id "7" or "all" are kept and "9" is dropped. Any
                                // other employee role sees only the "all" items.
                                if (UserId.equalsIgnoreCase("all")){
                                    Item item = new Item(Id, BusinessId, CategoryId, Name, Image, PurchasePrice, SellingPrice,
                                            TrackInventory, SKU, Quantity, LowStockCount, Barcode, ItemType, EnableTax, SerializedInventory,
                                            UserId, Enabled, CreatedAt, UpdatedAt);

                                    itemList.add(item);

                                }else {
                                    if (isEmploye){
                                        if (employeRole.equalsIgnoreCase("manager")){
                                            Item item = new Item(Id, BusinessId, CategoryId, Name, Image, PurchasePrice, SellingPrice,
                                                    TrackInventory, SKU, Quantity, LowStockCount, Barcode, ItemType, EnableTax, SerializedInventory,
                                                    UserId, Enabled, CreatedAt, UpdatedAt);

                                            itemList.add(item);
                                        }else {
                                            if (employeRole.equalsIgnoreCase("sales") && userId.equalsIgnoreCase(UserId)){
                                                Item item = new Item(Id, BusinessId, CategoryId, Name, Image, PurchasePrice, SellingPrice,
                                                        TrackInventory, SKU, Quantity, LowStockCount, Barcode, ItemType, EnableTax, SerializedInventory,
                                                        UserId, Enabled, CreatedAt, UpdatedAt);

                                                itemList.add(item);
                                            }
                                        }
                                    }else {
                                        Item item = new Item(Id, BusinessId, CategoryId, Name, Image, PurchasePrice, SellingPrice,
                                                TrackInventory, SKU, Quantity, LowStockCount, Barcode, ItemType, EnableTax, SerializedInventory,
                                                UserId, Enabled, CreatedAt, UpdatedAt);

                                        itemList.add(item);
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A fresh adapter is set over the same itemList on every load.
                        itemAdapter = new ItemAdapter(SaleActivity.this, itemList);
                        recyclerViewItem.setAdapter(itemAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("Item error", error.toString());
                    }
                });

    }

    /**
     * The count is the number of cart entries, and the subtotal is the sum of quantity times
     * selling price. Entries with (2, "3.5") and (1, "10") show "(2)" and "SUBTOTAL 17.0". A null
     * cart leaves both labels as they were.
     */
    public void setupBadge() {

        List<Cart> cartList = new ArrayList<>();
        cartList = new CartSharedPreference().getCartItems(SaleActivity.this);
        if (cartList != null) {
            int count = cartList.size();
            double total = 0;
            for (int i = 0; i < cartList.size(); i++) {
                double quantity = Double.parseDouble(cartList.get(i).getQuantity());
                double amount = Double.parseDouble(cartList.get(i).getSelling_price());

                total = total + (quantity * amount);
            }
            textViewQuantity.setText("("+ String.valueOf(count) +")");
            textViewTotal.setText("SUBTOTAL " + String.valueOf(total));
        }

    }

    /**
     * Shown when the camera permission is permanently denied. The positive button leads to the
     * app's settings page.
     */
    private void showSettingsDialog() {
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

    private void openSettings() {
        // Opens this app's system details page, addressed by its package name, so the permission
        // can be granted there.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Arms serial scanning for the given item. After the permission is granted, the shared panel
     * opens showing the serial view. serialedItem is stored for the stock request that a scan
     * triggers.
     */
    public void getSerialzedItem(Item item){

        Dexter.withActivity(SaleActivity.this)
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {


                            linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                            linearLayoutScanner.setVisibility(View.VISIBLE);
                            linearLayoutCheckout.setVisibility(View.GONE);

                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
        // These lines run right after check() is started, without waiting for the permission
        // result. serialedItem is set and the serial view chosen whether or not the panel is
        // shown.
        serialedItem = item;

        scannerView.setVisibility(View.GONE);
        scannerViewSerial.setVisibility(View.VISIBLE);

    }
}
