/*
 * Runs a product picker for pending sales: it fetches the business's item list from the server on
 * every resume, shows it in a two-column grid, and narrows it by name search or by a scanned
 * barcode. For serialized items, getSerialzedItem stores the chosen item and switches the overlay
 * to a second scanner. Each serial decoded there goes to a stock-availability request, and a
 * positive answer opens a price dialog that writes a one-unit cart line through
 * CartSharedPreference. setupBadge then re-reads the cart to refresh the count and subtotal.
 * Checkout returns CartActivity.RESULT_CODE to the caller and closes.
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

import androidx.annotation.NonNull;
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
import com.cyvorix.pos.adapters.PendingItemAdapter;
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.models.Item;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fetched items in itemList as the unfiltered base; each search or barcode filter builds
 * a new sublist from it and hands that to the adapter.
 */
public class PendingSaleActivity extends BaseActivity {

    /**
     * Two scanners share one overlay: mCodeScanner filters the grid by barcode, and
     * mCodeScannerSerial looks up one serial number for serialedItem. onResume starts only the one
     * whose view is visible, and onPause releases both.
     */
    private CodeScanner mCodeScanner;
    private CodeScanner mCodeScannerSerial;
    private RecyclerView recyclerViewItem;
    private PendingItemAdapter itemAdapter;
    /**
     * Cleared and refilled on each item-list response, and never filtered in place, so clearing
     * the search can always show the full list again.
     */
    private List<Item> itemList = new ArrayList<>();
    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    TextView textViewQuantity;
    TextView textViewTotal;
    LinearLayout linearLayoutCheckout;
    EditText editTextSearch;
    LinearLayout linearLayoutClear;
    LinearLayout linearLayoutScan;
    CodeScannerView scannerView;
    CodeScannerView scannerViewSerial;
    LinearLayout linearLayoutScanner;
    LinearLayout linearLayoutCloseScanner;
    LinearLayout linearLayoutNoResults;

    /**
     * Set by getSerialzedItem before the serial scanner is shown; getSerialzedItemDetails reads
     * its id, price, name and other fields when building the request and the cart line.
     */
    Item serialedItem = null;

    /**
     * Builds the screen and wires all listeners but loads no data; the first fetch and the first
     * preview start happen in onResume, which runs after creation.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pending_sale);
        // The scanner overlay and its close button start hidden; the scan button, the barcode
        // callback and the close button show and hide these two together with the checkout bar.
        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        linearLayoutScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
                linearLayoutCheckout.setVisibility(View.VISIBLE);
            }
        });
        linearLayoutClear = findViewById(R.id.linear_layout_clear);
        linearLayoutClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the search watcher, which matches every item because
                // every name contains the empty string; getItems then fetches the list again from
                // the server.
                editTextSearch.setText("");
                getItems();
            }
        });
        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);
        linearLayoutScan = findViewById(R.id.linear_layout_scan);
        linearLayoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the camera permission through Dexter; the overlay opens only inside the
                // result callback once the permission is granted.
                Dexter.withActivity(PendingSaleActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                            linearLayoutScanner.setVisibility(View.VISIBLE);
                            linearLayoutCheckout.setVisibility(View.GONE);
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request instead of showing a custom explanation, so the
                        // system permission prompt appears again.
                        token.continuePermissionRequest();
                    }
                })
                        .check();
            }
        });

        scannerView = findViewById(R.id.scanner_view);


        mCodeScanner = new CodeScanner(this, scannerView);
        // The decode callback may run off the main thread, so all list and view changes are posted
        // with runOnUiThread.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                PendingSaleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String barcode = result.getText();

                        List<Item> newItem = new ArrayList<>();


                        // Matching is a case-insensitive substring test, so a scanned "abc12"
                        // matches a stored barcode "XABC123", and one scan can select several
                        // items.
                        for (Item list : itemList) {
                            if (list.getBarcode().toLowerCase().contains(barcode.toLowerCase()))
                                newItem.add(list);



                        }
                        // With no match the toast is shown and the method returns early, leaving
                        // the overlay open and the grid as it was so the user can scan again.
                        if (newItem.size() == 0) {
                            Toast.makeText(PendingSaleActivity.this, "No result found", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // filterList already gets the narrowed list; the extra
                            // notifyDataSetChanged redraws the whole grid, and any exception is
                            // only logged.
                            itemAdapter.filterList(newItem);
                            itemAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.d("Error", e.getMessage());
                        }

                        Toast.makeText(PendingSaleActivity.this, "" + barcode, Toast.LENGTH_SHORT).show();
                        // The overlay closes only after a successful match, and the checkout bar
                        // comes back.
                        linearLayoutCloseScanner.setVisibility(View.GONE);
                        linearLayoutScanner.setVisibility(View.GONE);
                        linearLayoutCheckout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Tapping the scanner view calls startPreview, which restarts the camera preview after it
        // has stopped.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });


        scannerViewSerial = findViewById(R.id.scanner_view_serial);


        mCodeScannerSerial = new CodeScanner(this, scannerViewSerial);
        // Decoded serials are not checked against the item list here; the server decides
        // availability for the item stored in serialedItem.
        mCodeScannerSerial.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                PendingSaleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String serialCode = result.getText();

                        Toast.makeText(PendingSaleActivity.this, "" + serialCode, Toast.LENGTH_SHORT).show();
                        // Needs getSerialzedItem to have run first, because the lookup sends
                        // serialedItem's id along with the scanned serial.
                        getSerialzedItemDetails(serialCode);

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
        //Initially we will show scanner for barcodes
        scannerViewSerial.setVisibility(View.GONE);


        linearLayoutScan = findViewById(R.id.linear_layout_scan);
        // This listener is set after the earlier one on the same view, so it is the one that
        // handles taps; it also makes sure the barcode scanner, not the serial one, is the visible
        // view.
        linearLayoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(PendingSaleActivity.this)
                        .withPermissions(
                                Manifest.permission.CAMERA
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                            linearLayoutScanner.setVisibility(View.VISIBLE);
                            linearLayoutCheckout.setVisibility(View.GONE);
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
                })
                        .check();
                // These lines run as soon as check() returns, before the permission result
                // arrives, so the view swap happens at once while the overlay itself waits for the
                // grant.
                scannerView.setVisibility(View.VISIBLE);
                scannerViewSerial.setVisibility(View.GONE);
            }
        });

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewItem = findViewById(R.id.recycler_view);


        // Two columns; the adapter given later decides each cell's content.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerViewItem.setLayoutManager(layoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewQuantity = findViewById(R.id.text_view_quantity);
        textViewTotal = findViewById(R.id.text_view_subtotal);
        linearLayoutCheckout = findViewById(R.id.linear_layout_checkout);
        linearLayoutCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent carries no extras, so the caller learns only the result code
                // and must read the cart from its own storage.
                Intent data = new Intent();
                setResult(CartActivity.RESULT_CODE, data);
                finish();

            }
        });
        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchData = s.toString();

                List<Item> newItem = new ArrayList<>();

                // Case-insensitive substring match on the name: typing "cha" keeps "Chair" and
                // "Matcha", and empty text keeps everything.
                for (Item list : itemList) {
                    if (list.getName().toLowerCase().contains(searchData.toLowerCase()))
                        newItem.add(list);
                }
                // Exceptions from filterList are caught and logged, so a failed filter leaves the
                // grid unchanged rather than ending the activity.
                try {
                    itemAdapter.filterList(newItem);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * Posts business_id to the item-list endpoint and rebuilds itemList from the JSON array,
     * keeping only the items the logged-in user may see. It then replaces the adapter, so any
     * search or barcode filter in place before the response is dropped.
     */
    private void getItems() {
        String BASE_URL = "https://pos.example/";
        String LOGIN_URL = BASE_URL + "api/v1/" + "item-list";

        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // The default value repeats the key name, so with no stored business id the literal text
        // "business_id" is what gets sent.
        String businessId = preferences.getString("business_id", "business_id");

        AndroidNetworking.post(LOGIN_URL)
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());

                        // Clearing before parsing keeps repeated resumes from appending a second
                        // copy of every item.
                        if (itemList.size() > 0)
                            itemList.clear();

                        JSONArray itemArray = null;
                        try {
                            // Rebuilds the array from its own text, so the loop below works on a
                            // separate JSONArray object.
                            itemArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The empty view depends only on the raw server count; if the role filter
                        // below drops every item, the grid stays visible with no cells.
                        if (itemArray.length() == 0) {
                            //No search results
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewItem.setVisibility(View.GONE);

                        } else if (itemArray.length() > 0) {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewItem.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject arrObj = null;
                            try {
                                // getString throws JSONException for any missing key, so an item
                                // lacking even one of these fields is logged and skipped while the
                                // others are still added.
                                arrObj = itemArray.getJSONObject(i);
                                String id = arrObj.getString("id");
                                String businessCategoryId = arrObj.getString("category_id");
                                String businessId = arrObj.getString("business_id");
                                String businessName = arrObj.getString("name");
                                String purchasePrice = arrObj.getString("purchase_price");
                                String sellingPrice = arrObj.getString("selling_price");
                                String itemImage = arrObj.getString("image");
                                String trackInventory = arrObj.getString("track_inventory");
                                String sku = arrObj.getString("sku");
                                String quantity = arrObj.getString("quantity");
                                String lowStockCount = arrObj.getString("low_stock_count");
                                String barcode = arrObj.getString("barcode");
                                String enabled = arrObj.getString("enabled");
                                String serializedInvetory = arrObj.getString("serialized_inventory");
                                String itemType = arrObj.getString("item_type");
                                String enableTax = arrObj.getString("enable_tax");
                                String userId = arrObj.getString("user_id");
                                String createdAt = arrObj.getString("created_at");
                                String updatedAt = arrObj.getString("updated_at");

                                // Read anew for each array element; the values do not change
                                // inside one response, so all elements get the same role decision.
                                SharedPreferences pref = getSharedPreferences("telepos", MODE_PRIVATE);
                                boolean isEmployee = pref.getBoolean("is_employee", false);
                                String employeeRole = pref.getString("employee_role", "employee_role");
                                String loggedUserId = pref.getString("user_id", "user_id");

                                // Visibility rules: an owner of "all" is shown to everyone;
                                // otherwise a non-employee sees every item, a manager sees every
                                // item, a sales employee sees only items whose user_id equals the
                                // stored user_id, and any other role sees none.
                                if (userId.equalsIgnoreCase("all")) {
                                    Item item = new Item(id, businessId, businessCategoryId, businessName, itemImage, purchasePrice,
                                            sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType,
                                            enableTax, serializedInvetory, userId, enabled, createdAt, updatedAt);

                                    itemList.add(item);
                                } else {
                                    if (isEmployee) {
                                        if (employeeRole.equalsIgnoreCase("manager")) {
                                            Item item = new Item(id, businessId, businessCategoryId, businessName, itemImage, purchasePrice,
                                                    sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType,
                                                    enableTax, serializedInvetory, userId, enabled, createdAt, updatedAt);

                                            itemList.add(item);
                                        } else if (employeeRole.equalsIgnoreCase("sales")) {
                                            // Compared case-insensitively; if no user_id was
                                            // stored, the default "user_id" matches nothing except
                                            // an item owned by that literal text.
                                            if (loggedUserId.equalsIgnoreCase(userId)) {
                                                Item item = new Item(id, businessId, businessCategoryId, businessName, itemImage, purchasePrice,
                                                        sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType,
                                                        enableTax, serializedInvetory, userId, enabled, createdAt, updatedAt);

                                                itemList.add(item);
                                            }

                                        }

                                    } else {
                                        Item item = new Item(id, businessId, businessCategoryId, businessName, itemImage, purchasePrice,
                                                sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType,
                                                enableTax, serializedInvetory, userId, enabled, createdAt, updatedAt);

                                        itemList.add(item);
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // A fresh adapter over the full list replaces the old one, and the search
                        // and scan callbacks use this new instance from then on.
                        itemAdapter = new PendingItemAdapter(PendingSaleActivity.this, itemList);
                        recyclerViewItem.setAdapter(itemAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.d("Item error", error.toString());
                    }
                });

    }

    /**
     * Checks one serial number of serialedItem with the server and, on success, opens a dialog
     * that adds that unit to the cart at an editable price. The progress card is hidden in both
     * the response and error paths; an error shows no message, only a log line.
     */
    private void getSerialzedItemDetails(String serialNo) {
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "user_id");
        String businessId = preferences.getString("business_id", "business_id");

        String BASE_URL = "https://pos.example/";
        String STOCK_AVAILABILITY_URL = BASE_URL + "api/v1/" + "serial-item-stock-availability";
        // The progress card covers the request and is hidden first thing in both callbacks.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post(STOCK_AVAILABILITY_URL)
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
                        Log.d("Stock Availability", "Result " + response.toString());
                        try {
                            int success = response.getInt("success");
                            // Only success equal to 1 counts as in stock; any other number shows
                            // the out-of-stock toast, and a missing key throws JSONException,
                            // which is only logged.
                            if (success == 1) {

                                // The scanner overlay closes only on a positive answer, so after
                                // an out-of-stock result the user can scan another serial at once.
                                linearLayoutCloseScanner.setVisibility(View.GONE);
                                linearLayoutScanner.setVisibility(View.GONE);
                                linearLayoutCheckout.setVisibility(View.VISIBLE);
                                // The dialog is built from the inflated layout and is not
                                // dismissed by either button until the user acts; Continue with an
                                // empty price keeps it open.
                                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingSaleActivity.this).create();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogView = inflater.inflate(R.layout.dialog_cart_serial, null);

                                EditText editTextSellingPrice = dialogView.findViewById(R.id.edit_text_selling_price);
                                EditText editTextItemName = dialogView.findViewById(R.id.edit_text_name);
                                TextView textViewPrice = dialogView.findViewById(R.id.text_view_total_price);

                                editTextSellingPrice.setText(serialedItem.getSelling_price());
                                editTextItemName.setText(serialedItem.getName());
                                textViewPrice.setText("Total" + "\n" + serialedItem.getSelling_price());
                                editTextSellingPrice.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                        String sellingPrice = charSequence.toString();
                                        // The total is the typed price times one, since a serial
                                        // always means one unit: "12.5" shows "Total\n12.5". An
                                        // empty field leaves the last total, and text that does
                                        // not parse, such as ".", is logged and ignored.
                                        if (!sellingPrice.isEmpty()) {
                                            try {
                                                double total = Double.parseDouble(sellingPrice) * Double.parseDouble("1");
                                                textViewPrice.setText("Total" + "\n" + String.valueOf(total));
                                            } catch (NumberFormatException e) {
                                                Log.d("Error", "Incomplete price: " + sellingPrice);
                                            }
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {

                                    }
                                });

                                Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                                Button buttonContinue = dialogView.findViewById(R.id.button_continue);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialogBuilder.dismiss();
                                    }
                                });
                                buttonContinue.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The price is read as typed and stored as a string; the
                                        // only check is that it is not empty, so the parse in
                                        // setupBadge is the first place a malformed price is
                                        // turned into a number.
                                        String itemPrice = editTextSellingPrice.getText().toString();

                                        if (TextUtils.isEmpty(itemPrice)) {
                                            Toast.makeText(PendingSaleActivity.this, "Enter selling price", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // Each serial is a single unit, so the quantity is fixed
                                        // and the scanned serial is stored on the cart line to
                                        // tell units apart.
                                        String quantity = "1";

                                        // Passes the stock quantity, the fixed sale quantity "1"
                                        // and the serial in the order the Cart constructor
                                        // expects; the ordered quantity is the one setupBadge
                                        // multiplies by.
                                        Cart cart = new Cart(serialedItem.getId(), serialedItem.getName(), serialedItem.getImage(),
                                                serialedItem.getPurchase_price(), itemPrice, serialedItem.getQuantity(),
                                                quantity, serialNo, serialedItem.getItem_type(), serialedItem.getEnable_tax());

                                        CartSharedPreference preference = new CartSharedPreference();
                                        preference.editCartItem(PendingSaleActivity.this, cart);

                                        // Re-reads the stored cart right after the write so the
                                        // counter and subtotal include the new line before the
                                        // dialog closes.
                                        setupBadge();
                                        dialogBuilder.dismiss();

                                    }
                                });

                                dialogBuilder.setView(dialogView);
                                dialogBuilder.show();

                            } else {

                                // Shown for every non-success answer; serialedItem stays set, so
                                // another serial for the same item can be scanned without choosing
                                // it again.
                                Toast.makeText(PendingSaleActivity.this, "Item not available in stock", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("STOCK ERROR", anError.toString());

                    }
                });

    }


    /**
     * Recomputes the cart counter and subtotal from CartSharedPreference; with a null list both
     * labels keep their previous text.
     */
    public void setupBadge() {
        List<Cart> localCartItem = new ArrayList<>();

        CartSharedPreference preference = new CartSharedPreference();
        List<Cart> cartItemList = preference.getCartItems(this);

        if (cartItemList != null) {
            // Counts cart lines, not units: one line of quantity 3 shows "(1)".
            int totalNumberOfItems = cartItemList.size();
            double subtotal = 0;
            for (int i = 0; i < cartItemList.size(); i++) {
                // Sums quantity times selling price per line: lines (1, 250) and (2, 100) give 250
                // + 200 = 450, shown as "SUBTOTAL 450.0". A quantity or price string that does not
                // parse throws NumberFormatException here.
                subtotal += Double.parseDouble(cartItemList.get(i).getQuantity()) *
                        Double.parseDouble(cartItemList.get(i).getSelling_price());
            }


            textViewQuantity.setText("(" + totalNumberOfItems + ")");

            textViewTotal.setText("SUBTOTAL " + String.valueOf(subtotal));

        }

    }

    /**
     * Entry point for a serialized item: stores it in serialedItem, asks for the camera
     * permission, and shows the serial scanner in place of the barcode one. The overlay itself
     * appears only when the permission is granted.
     */
    public void getSerialzedItem(Item item) {

        Dexter.withActivity(PendingSaleActivity.this)
                .withPermissions(
                        Manifest.permission.CAMERA
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                    linearLayoutCloseScanner.setVisibility(View.VISIBLE);
                    linearLayoutScanner.setVisibility(View.VISIBLE);
                    linearLayoutCheckout.setVisibility(View.GONE);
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
        })
                .check();

        // Runs right after check() returns, without waiting for the permission result, so the item
        // and the scanner swap are in place before the overlay opens.
        serialedItem = item;
        scannerView.setVisibility(View.GONE);
        scannerViewSerial.setVisibility(View.VISIBLE);
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Opens the system details screen for this package, where the camera permission
                // can be turned on by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 101);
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

    /**
     * Reloads the items and the cart totals on every return to the screen, and restarts the
     * preview of whichever scanner is visible if the overlay was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getItems();
        setupBadge();
        // The serial scanner view's visibility decides which scanner resumes, matching the mode
        // last chosen by the scan button or getSerialzedItem.
        if (linearLayoutScanner.getVisibility() == View.VISIBLE) {
            if (scannerViewSerial.getVisibility() == View.VISIBLE) {
                mCodeScannerSerial.startPreview();
            } else {
                mCodeScanner.startPreview();
            }
        }
    }

    /**
     * Releases both scanners before the superclass call, so the camera is freed whenever the
     * screen leaves the foreground; onResume starts a preview again when needed.
     */
    @Override
    protected void onPause() {
        mCodeScanner.releaseResources();
        mCodeScannerSerial.releaseResources();
        super.onPause();
    }
}
