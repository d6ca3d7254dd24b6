/*
 * Shows a searchable list of past sales and lets the user open one. The list first loads pending
 * sales, then reloads from a typed query or a scanned barcode. Each of the three network responses
 * rebuilds the shared saleHistoryList, filtered by the employee flag and role read from shared
 * preferences. Each response also installs a new adapter and a new row-tap listener: a tap clears
 * the cart and opens a pending sale, or opens a receipt for a finished one. The camera scanner
 * only becomes visible after Dexter reports the CAMERA permission as granted, and onPause releases
 * the scanner's resources.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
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
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.SaleHistoryAdapter;
import com.cyvorix.pos.models.SaleHistory;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup happens in myCustomOnCreate, which BaseActivity is expected to call, rather than in an
 * onCreate override here.
 */
public class SearchSaleActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    /**
     * Progress overlay; every request shows it before posting and hides it in both onResponse and
     * onError, so it never stays up after a reply.
     */
    CardView cardViewProgress;

    private RecyclerView recyclerViewSaleHistory;
    /**
     * Replaced with a fresh instance on every successful load instead of being notified of
     * changes.
     */
    private SaleHistoryAdapter saleHistoryAdapter;
    // The row-tap listener of the latest load; each load replaces it so a tap opens a sale only once
    private MyRecyclerItemClickListener saleHistoryClickListener;

    /**
     * Free-text query field; an empty value blocks the search request.
     */
    EditText editTextSearch;
    LinearLayout linearLayoutSearch;

    /**
     * Tapping this starts the camera permission check that gates the scanner.
     */
    LinearLayout linearLayoutScan;

    /**
     * Panel holding the camera preview, hidden until the permission is granted; onResume checks
     * its visibility to decide whether to restart the preview.
     */
    LinearLayout linearLayoutScanner;
    /**
     * Shown and hidden together with linearLayoutScanner so the close control only appears while
     * the panel is open.
     */
    LinearLayout linearLayoutCloseScanner;

    /**
     * Created once in myCustomOnCreate and reused; its preview starts on a tap of the scanner view
     * or in onResume, and its resources are released by the close button and in onPause.
     */
    private CodeScanner mCodeScanner;

    /**
     * The single list every load clears and refills in place; the same object goes to each new
     * adapter, and row taps index into it by position.
     */
    private List<SaleHistory> saleHistoryList = new ArrayList<>();

    /**
     * Binds views and listeners, builds the scanner, and finally starts the pending-sales load, so
     * the list is filled before the user searches.
     */
    @Override
    protected void myCustomOnCreate(Bundle bundle) {

        setContentView(R.layout.activity_search_sale);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; defaultPendingSales at the end of this method shows it for the first
        // request.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleHistory = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Vertical list; the item animator only affects change animations, and each load replaces
        // the adapter wholesale.
        recyclerViewSaleHistory.setLayoutManager(layoutManager);
        recyclerViewSaleHistory.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);

        linearLayoutSearch = findViewById(R.id.linear_layout_search);
        linearLayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The query is sent exactly as typed, without trimming, so a query of only spaces
                // still passes the empty check.
                String search_query = editTextSearch.getText().toString();
                if (TextUtils.isEmpty(search_query)) {
                    // An empty error string still marks the field with the error icon, and no
                    // request is made.
                    editTextSearch.setError("");

                } else {

                    SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                    // If no business_id was ever stored, the literal key name is used as the
                    // default and is sent to the server as is.
                    String business_id = sharedPreferences.getString("business_id", "business_id");

                    // Shown before the request and cleared in onResponse or onError.
                    cardViewProgress.setVisibility(View.VISIBLE);

                    // Posts the business id and query as form fields and expects a bare JSON array
                    // in reply; the handler below runs on the main thread, which lets it touch
                    // views directly.
                    AndroidNetworking.post("https://pos-backend.example/api/v1/search-existing-sale-history")
                            .addBodyParameter("business_id", business_id)
                            .addBodyParameter("search_query", search_query)
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsJSONArray(new JSONArrayRequestListener() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    cardViewProgress.setVisibility(View.GONE);
                                    Log.d("History response", response.toString());


                                    // Clearing in place keeps the list object the old adapter and
                                    // tap listener still refer to, so they now see an empty list
                                    // until it is refilled.
                                    if (saleHistoryList.size() > 0) {
                                        saleHistoryList.clear();
                                    }

                                    JSONArray historyResponse = null;
                                    try {
                                        // Rebuilds a separate JSONArray from the response text;
                                        // rows are then read from this copy.
                                        historyResponse = new JSONArray(String.valueOf(response));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    //response из сервера выдает именно JsonArr
                                    for (int i = 0; i < historyResponse.length(); i++) {
                                        // Each row has its own try block, so a row missing any of
                                        // the keys read below throws on getString and is skipped
                                        // while later rows are still parsed.
                                        try {
                                            JSONObject jsonObject1 = historyResponse.getJSONObject(i);

                                            // getString coerces non-string JSON values such as
                                            // numbers to their text, so every field is held as a
                                            // String.
                                            String id = jsonObject1.getString("id");
                                            String receipt_no = jsonObject1.getString("receipt_no");
                                            String sale_id = jsonObject1.getString("sale_id");
                                            String amount = jsonObject1.getString("amount");
                                            String amount_received = jsonObject1.getString("amount_received");
                                            String balance = jsonObject1.getString("balance");
                                            String payment_status = jsonObject1.getString("payment_status");
                                            String payment_method = jsonObject1.getString("payment_method");
                                            String pending_status = jsonObject1.getString("pending_status");
                                            String business_id = jsonObject1.getString("business_id");
                                            String business_name = jsonObject1.getString("business_name");
                                            String business_address = jsonObject1.getString("business_address");
                                            String customer_id = jsonObject1.getString("customer_id");
                                            String customer_name = jsonObject1.getString("customer_name");
                                            String user_id = jsonObject1.getString("user_id");
                                            String user_name = jsonObject1.getString("user_name");
                                            String created_at = jsonObject1.getString("created_at");
                                            String updated_at = jsonObject1.getString("updated_at");

                                            // The role settings and this user's id are read again
                                            // for every row in this handler; the values stay the
                                            // same during the loop.
                                            SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                            boolean isEmployee = sharedPreferences.getBoolean("is_employee", false);
                                            String employeeRole = sharedPreferences.getString("employee_role", "employee_role");
                                            String user_idOfUser = sharedPreferences.getString("user_id", "user_id");

                                            // Filter rule: a non-employee sees every row, an
                                            // employee with role manager sees every row, role
                                            // sales sees only its own sales, and any other role
                                            // sees none.
                                            if (isEmployee) {

                                                if (employeeRole.equalsIgnoreCase("manager")) {
                                                    // Arguments follow the SaleHistory constructor's
                                                    // order, in which payment_method comes before
                                                    // payment_status.
                                                    SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                    saleHistoryList.add(singleListItem);
                                                }
                                                else if (employeeRole.equalsIgnoreCase("sales")) {

                                                    // Example: if the stored user_id is "7" and rows
                                                    // come back for users "7" and "9", only the first
                                                    // row is kept; the comparison ignores case.
                                                    if (user_idOfUser.equalsIgnoreCase(user_id)) {
                                                        SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                        saleHistoryList.add(singleListItem);
                                                    }
                                                }

                                            } else {

                                                // Non-employee accounts keep every row from the
                                                // server without filtering by user.
                                                SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                saleHistoryList.add(singleListItem);
                                            }

                                        } catch (JSONException e) {
                                            // Only the failing row is lost; the loop continues
                                            // with the next index.
                                            e.printStackTrace();
                                        }
                                    }

                                    // A new adapter is built on the refilled list each time
                                    // instead of notifying the old one.
                                    saleHistoryAdapter = new SaleHistoryAdapter(SearchSaleActivity.this, saleHistoryList);
                                    recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                                    // Removing the previous listener before adding a new one keeps
                                    // exactly one tap handler attached, so one tap starts one
                                    // activity.
                                    if (saleHistoryClickListener != null) {
                                        recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                                    }
                                    // The listener is saved in the field at the same moment it is
                                    // added, so the next load can find and remove it.
                                    recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener = new MyRecyclerItemClickListener(SearchSaleActivity.this, new MyRecyclerItemClickListener.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {

                                                    // The position is read from saleHistoryList, which
                                                    // is also the adapter's data, so a row and its index
                                                    // match.
                                                    SaleHistory saleHistory = saleHistoryList.get(position);

                                                    // A pending_status of exactly "1" (compared ignoring
                                                    // case) means the sale is still open; any other
                                                    // value, including an empty one, opens the receipt
                                                    // instead.
                                                    if (saleHistory.getPending_status().equalsIgnoreCase("1")) {

                                                        // The stored cart is emptied before the pending sale
                                                        // is opened, so items from an earlier cart are not
                                                        // mixed into it.
                                                        new CartSharedPreference().removeAllItems(SearchSaleActivity.this);

                                                        Intent intent = new Intent(SearchSaleActivity.this, PendingCartActivity.class);
                                                        // The "sale_id" extra carries the row's "id" field,
                                                        // not its "sale_id" field.
                                                        intent.putExtra("sale_id", saleHistory.getId());
                                                        startActivity(intent);
                                                    } else {
                                                        // Finished sales open the receipt screen with the
                                                        // same "sale_id" extra taken from the row's "id".
                                                        Intent intent = new Intent(SearchSaleActivity.this, SaleReceiptActivity.class);
                                                        intent.putExtra("sale_id", saleHistory.getId());
                                                        startActivity(intent);

                                                    }

                                                }
                                            })
                                    );

                                }

                                @Override
                                public void onError(ANError anError) {
                                    // On failure the list keeps what the last successful load put
                                    // in it; the error is only logged.
                                    cardViewProgress.setVisibility(View.GONE);
                                    Log.d("History error", anError.toString());
                                }
                            });
                }
            }
        });

        linearLayoutScanner = findViewById(R.id.linear_layout_scanner);
        // Both scanner views start hidden and only the permission result shows them.
        linearLayoutScanner.setVisibility(View.GONE);

        linearLayoutCloseScanner = findViewById(R.id.linear_layout_close_scanner);
        linearLayoutCloseScanner.setVisibility(View.GONE);
        linearLayoutCloseScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the panel and releases the camera; a later scan button tap plus a scanner
                // tap or onResume brings the preview back.
                linearLayoutCloseScanner.setVisibility(View.GONE);
                linearLayoutScanner.setVisibility(View.GONE);
                mCodeScanner.releaseResources();
            }
        });

        linearLayoutScan = findViewById(R.id.linear_layout_scan);
        linearLayoutScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dexter reports the result for the CAMERA permission through the listener below;
                // check() starts the request.
                Dexter.withActivity(SearchSaleActivity.this)
                        .withPermissions(Manifest.permission.CAMERA)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // Only shows the panel; the preview itself starts when the
                                    // scanner view is tapped or in onResume.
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
                                // Asks again without showing an explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        // One scanner bound to the preview view in the layout; its decode callback is set once and
        // handles every scan.
        mCodeScanner = new CodeScanner(this, scannerView);
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Decoding is delivered off the main thread, so the toast, the view changes and
                // the request setup are moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The decoded barcode text becomes the search query, sent the same way as
                        // a typed one.
                        String search_query = result.getText();
                        Toast.makeText(SearchSaleActivity.this, search_query, Toast.LENGTH_SHORT).show();

                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                        String business_id = sharedPreferences.getString("business_id", "business_id");
                        // Read once here and compared against each row's user_id in the sales-role
                        // filter below.
                        String user_idOfUser = sharedPreferences.getString("user_id", "user_id");

                        cardViewProgress.setVisibility(View.VISIBLE);

                        // Same endpoint and form fields as the typed search; only where the query
                        // comes from differs.
                        AndroidNetworking.post("https://pos-backend.example/api/v1/search-existing-sale-history")
                                .addBodyParameter("business_id", business_id)
                                .addBodyParameter("search_query", search_query)
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONArray(new JSONArrayRequestListener() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("History response", response.toString());

                                        // Same in-place clearing as the typed search, so the list
                                        // object shared with the adapter stays the same.
                                        if (saleHistoryList.size() > 0) {
                                            saleHistoryList.clear();
                                        }

                                        // Parsed again from the response text, as in the typed
                                        // search.
                                        JSONArray historyResponse = null;
                                        try {
                                            historyResponse = new JSONArray(String.valueOf(response));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        //response из сервера выдает именно JsonArr
                                        for (int i = 0; i < historyResponse.length(); i++) {
                                            try {
                                                // A row that is not an object, or lacks any key
                                                // below, throws and is skipped by the catch at the
                                                // end of the block.
                                                JSONObject jsonObject1 = historyResponse.getJSONObject(i);

                                                String id = jsonObject1.getString("id");
                                                String receipt_no = jsonObject1.getString("receipt_no");
                                                String sale_id = jsonObject1.getString("sale_id");
                                                String amount = jsonObject1.getString("amount");
                                                String amount_received = jsonObject1.getString("amount_received");
                                                String balance = jsonObject1.getString("balance");
                                                String payment_status = jsonObject1.getString("payment_status");
                                                String payment_method = jsonObject1.getString("payment_method");
                                                String pending_status = jsonObject1.getString("pending_status");
                                                String business_id = jsonObject1.getString("business_id");
                                                String business_name = jsonObject1.getString("business_name");
                                                String business_address = jsonObject1.getString("business_address");
                                                String customer_id = jsonObject1.getString("customer_id");
                                                String customer_name = jsonObject1.getString("customer_name");
                                                String user_id = jsonObject1.getString("user_id");
                                                String user_name = jsonObject1.getString("user_name");
                                                String created_at = jsonObject1.getString("created_at");
                                                String updated_at = jsonObject1.getString("updated_at");

                                                // Only the employee flag and role are read per row;
                                                // this user's id was read once before the request.
                                                SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                                boolean isEmployee = sharedPreferences.getBoolean("is_employee", false);
                                                String employeeRole = sharedPreferences.getString("employee_role", "employee_role");

                                                // Same filter as the typed search: non-employee or
                                                // manager keeps all rows, sales keeps its own, any
                                                // other role keeps none.
                                                if (isEmployee) {

                                                    if (employeeRole.equalsIgnoreCase("manager")) {
                                                        SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                        saleHistoryList.add(singleListItem);
                                                    }
                                                    else if (employeeRole.equalsIgnoreCase("sales")) {

                                                        // user_idOfUser is captured from the outer method;
                                                        // if it was never stored, its default string is
                                                        // compared and sales rows match only a row whose
                                                        // user_id equals that string.
                                                        if (user_idOfUser.equalsIgnoreCase(user_id)) {
                                                            SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                            saleHistoryList.add(singleListItem);
                                                        }
                                                    }

                                                } else {

                                                    SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                                    saleHistoryList.add(singleListItem);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The adapter is rebuilt around the refilled list, the
                                        // same way as in the typed search.
                                        saleHistoryAdapter = new SaleHistoryAdapter(SearchSaleActivity.this, saleHistoryList);
                                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                                        // Swapping listeners here keeps a single tap handler even
                                        // after mixing typed and scanned searches.
                                        if (saleHistoryClickListener != null) {
                                            recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                                        }
                                        recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener = new MyRecyclerItemClickListener(SearchSaleActivity.this, new MyRecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {

                                                        // Index into the list that was just refilled,
                                                        // matching the new adapter.
                                                        SaleHistory saleHistory = saleHistoryList.get(position);

                                                        // Same rule: a pending_status of "1" clears the cart
                                                        // and opens the pending sale, anything else opens
                                                        // the receipt.
                                                        if (saleHistory.getPending_status().equalsIgnoreCase("1")) {

                                                            new CartSharedPreference().removeAllItems(SearchSaleActivity.this);

                                                            Intent intent = new Intent(SearchSaleActivity.this, PendingCartActivity.class);
                                                            intent.putExtra("sale_id", saleHistory.getId());
                                                            startActivity(intent);
                                                        } else {
                                                            Intent intent = new Intent(SearchSaleActivity.this, SaleReceiptActivity.class);
                                                            intent.putExtra("sale_id", saleHistory.getId());
                                                            startActivity(intent);

                                                        }

                                                    }
                                                })
                                        );

                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // Errors leave the previous results on screen.
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("History error", anError.toString());
                                    }
                                });

                        // The panel closes right after the request is sent, before any reply; the
                        // camera is not released here, only in onPause or through the close
                        // button.
                        linearLayoutCloseScanner.setVisibility(View.GONE);
                        linearLayoutScanner.setVisibility(View.GONE);

                    }
                });
            }
        });

        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts or restarts the camera preview when the preview area is tapped.
                mCodeScanner.startPreview();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this screen and returns to the one below it in the back stack.
                finish();
            }
        });

        // Fills the list with pending sales as soon as the screen is built.
        defaultPendingSales();
    }


    //при создании активити по умолчанию на экран выходят pending продажи, чтобы быстро переходить на них
    public void defaultPendingSales(){

        // Loads the business's pending sales from a separate endpoint that takes no query, then
        // builds the list with the same role filter and tap handling as the searches.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");
        // Read once for the sales-role comparison inside the loop.
        String user_idOfUser = sharedPreferences.getString("user_id", "user_id");

        // The same overlay as the searches; whichever request answers last decides the list shown.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-backend.example/api/v1/pending-sale-history")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("History response", response.toString());

                        // Clears in place, so any search results loaded earlier are replaced.
                        if (saleHistoryList.size() > 0) {
                            saleHistoryList.clear();
                        }

                        JSONArray historyResponse = null;
                        try {
                            // The reply is expected as a top-level JSON array, as with the search
                            // endpoint.
                            historyResponse = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //response из сервера выдает именно JsonArr
                        for (int i = 0; i < historyResponse.length(); i++) {
                            try {
                                // A malformed row throws and only that row is skipped.
                                JSONObject jsonObject1 = historyResponse.getJSONObject(i);

                                // All 18 keys must be present for a row to be kept.
                                String id = jsonObject1.getString("id");
                                String receipt_no = jsonObject1.getString("receipt_no");
                                String sale_id = jsonObject1.getString("sale_id");
                                String amount = jsonObject1.getString("amount");
                                String amount_received = jsonObject1.getString("amount_received");
                                String balance = jsonObject1.getString("balance");
                                String payment_status = jsonObject1.getString("payment_status");
                                String payment_method = jsonObject1.getString("payment_method");
                                String pending_status = jsonObject1.getString("pending_status");
                                String business_id = jsonObject1.getString("business_id");
                                String business_name = jsonObject1.getString("business_name");
                                String business_address = jsonObject1.getString("business_address");
                                String customer_id = jsonObject1.getString("customer_id");
                                String customer_name = jsonObject1.getString("customer_name");
                                String user_id = jsonObject1.getString("user_id");
                                String user_name = jsonObject1.getString("user_name");
                                String created_at = jsonObject1.getString("created_at");
                                String updated_at = jsonObject1.getString("updated_at");

                                // Role and employee flag are read for every row.
                                SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                boolean isEmployee = sharedPreferences.getBoolean("is_employee", false);
                                String employeeRole = sharedPreferences.getString("employee_role", "employee_role");

                                // Filter: non-employee or manager sees every pending sale, sales
                                // sees only its own, any other role sees none.
                                if (isEmployee) {

                                    if (employeeRole.equalsIgnoreCase("manager")) {
                                        SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                        saleHistoryList.add(singleListItem);
                                    }
                                    else if (employeeRole.equalsIgnoreCase("sales")) {

                                        // Keeps a row only when its user_id equals the stored
                                        // user_id, ignoring case.
                                        if (user_idOfUser.equalsIgnoreCase(user_id)) {
                                            SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                            saleHistoryList.add(singleListItem);
                                        }
                                    }

                                } else {

                                    SaleHistory singleListItem = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                    saleHistoryList.add(singleListItem);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter on the shared list, the same as after a search.
                        saleHistoryAdapter = new SaleHistoryAdapter(SearchSaleActivity.this, saleHistoryList);
                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                        // Removes any earlier tap listener, so later searches and this load never
                        // stack two handlers.
                        if (saleHistoryClickListener != null) {
                            recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                        }
                        recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener = new MyRecyclerItemClickListener(SearchSaleActivity.this, new MyRecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {

                                        // Rows come from the pending endpoint, but the status is
                                        // still checked per row below.
                                        SaleHistory saleHistory = saleHistoryList.get(position);

                                        // Rows with "1" clear the cart and open the pending cart;
                                        // other values open the receipt.
                                        if (saleHistory.getPending_status().equalsIgnoreCase("1")) {

                                            new CartSharedPreference().removeAllItems(SearchSaleActivity.this);

                                            Intent intent = new Intent(SearchSaleActivity.this, PendingCartActivity.class);
                                            intent.putExtra("sale_id", saleHistory.getId());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(SearchSaleActivity.this, SaleReceiptActivity.class);
                                            intent.putExtra("sale_id", saleHistory.getId());
                                            startActivity(intent);

                                        }

                                    }
                                })
                        );

                    }

                    @Override
                    public void onError(ANError anError) {
                        // The overlay is hidden and the list stays empty or unchanged.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("History error", anError.toString());
                    }
                });
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Builds a dialog that, on confirm, sends the user to this app's system details screen,
        // where the permission can be granted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog before leaving the app.
                dialog.cancel();
                // navigating user to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name makes the settings screen open on
                // this app's own page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 101 comes back with any result from the settings screen.
                startActivityForResult(intent, 101);
            }
        });
        // Cancel only closes the dialog; the scanner stays hidden.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview only if the scanner panel was open when the app left, since onPause
        // released the camera; the null checks cover a resume before the fields were set.
        if (mCodeScanner != null && linearLayoutScanner != null && linearLayoutScanner.getVisibility() == View.VISIBLE) {
            mCodeScanner.startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (mCodeScanner != null) {
            // Releases the camera whenever the screen leaves the foreground, open panel or not,
            // before calling the superclass.
            mCodeScanner.releaseResources();
        }
        super.onPause();
    }
}
