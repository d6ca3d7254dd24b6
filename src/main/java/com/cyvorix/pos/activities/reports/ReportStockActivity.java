/*
 * Loads a current-stock report for the business id saved in shared preferences and lists it in a
 * RecyclerView, with a summary of the row count and the total stock value. On create, the views
 * are bound and getItems fetches the unfiltered report. The filter dialog fills a spinner from an
 * item list; its submit button copies the chosen item id into selected_item and calls
 * getItemsFilter, which rebuilds the same list and summary. The Excel and PDF buttons ask for
 * storage permissions through Dexter, then download a server-built file for the same business and
 * selected_item into the public Downloads folder and try to open it. Both loaders write
 * reportItemList, result_count and the summary views, and each export runs only when result_count
 * from the latest load is above zero.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.ReportStockAdapter;
import com.cyvorix.pos.models.Item;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the report rows, the current filter and the last download names in fields, so the click
 * listeners built in myCustomOnCreate and the asynchronous network callbacks all read and write
 * the same state.
 */
public class ReportStockActivity extends BaseActivity {

    private RecyclerView recyclerViewItem;
    /**
     * Each successful load clears this list and refills it, then wraps it in a new
     * ReportStockAdapter, so the adapter always shows the rows from the most recent response.
     */
    private List<Item> reportItemList = new ArrayList<>();
    private ReportStockAdapter reportStockAdapter;

    RelativeLayout relativeLayout;
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults, linearLayoutSummary;
    CardView cardViewProgress, cardViewNoResults;
    HorizontalScrollView horizontalScrollView;

    /**
     * Item id sent to the filter and export endpoints. The literal string "null" is the starting
     * value and is also stored when the spinner placeholder at position 0 is chosen, and it is
     * sent to the server as written.
     */
    String selected_item = "null";
    /**
     * File names of the last requested downloads. They are kept in fields so that the completion
     * callback can rebuild the file path from the same name that was passed to the download call.
     */
    String excel_file = "", pdf_file = "";

    TextView textViewResultCount, textViewTotalValue, textViewItemCount;
    /**
     * Number of elements in the latest successful report response. Both export handlers refuse to
     * download while it is 0, which covers the time before the first load has returned.
     */
    int result_count = 0;

    /**
     * Binds every view and listener before getItems runs at the end, because the network callbacks
     * write straight into these views.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_report_stock);

        // Empty VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card starts hidden. Each loader and each download shows it while a request
        // is pending and hides it again in both the success and the error callback.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // The no-results card stays hidden until a response arrives with an empty array.
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewItem = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ReportStockActivity.this);
        recyclerViewItem.setLayoutManager(mLayoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewTotalValue = findViewById(R.id.text_view_total_value);
        textViewItemCount = findViewById(R.id.text_view_total_count);

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        // The summary stays hidden until a response with at least one element is received. An
        // empty response hides it again.
        linearLayoutSummary.setVisibility(View.GONE);

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Excel export. The request reaches the server only after the permissions are granted and
        // the latest load has returned rows.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for read and write storage permissions together. Dexter calls
                // onPermissionsChecked with a report covering both permissions, after the user
                // answers or straight away if they are already granted.
                Dexter.withActivity(ReportStockActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // The download proceeds only when both permissions are granted.
                                // The permanently-denied check further down runs whatever the
                                // outcome here.
                                if (report.areAllPermissionsGranted()) {

                                    // Uses the count from the most recent load, filtered or not.
                                    // If the latest response was empty, the export is refused even
                                    // though an earlier load had rows.
                                    if (result_count > 0) {

                                        final SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        // When no business id has been saved, the literal default
                                        // "business_id" is what gets sent to the server.
                                        final String businessid = preferences.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        // The yyyy-MM-dd pattern gives only digits and hyphens, so
                                        // toLowerCase leaves it unchanged. The file name is the
                                        // prefix followed directly by the date and ".xls", so a
                                        // second export on the same day uses the same name.
                                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        final Date date = new Date();

                                        // The business id and selected_item are appended to the
                                        // query string as they are, so the "null" placeholder
                                        // reaches the server literally when no item has been
                                        // chosen.
                                        String filename = "https://pos.example/api/v1/report-stock-generate-excel?business_id=" + businessid + "&item_id=" + selected_item;
                                        excel_file = "turepos-current-stock-report-excel" + dateFormat.format(date).toLowerCase()+".xls";

                                        Log.d("File url", filename);

                                        // Downloads to the public Downloads directory under
                                        // excel_file. The completion callback opens that same
                                        // directory and name.
                                        AndroidNetworking.download(filename, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {

                                                        cardViewProgress.setVisibility(View.GONE);

                                                        Toast.makeText(ReportStockActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                        Uri file = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // FLAG_ACTIVITY_CLEAR_TOP is the only flag set on
                                                        // this intent. No read-permission flag is added.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.setDataAndType(file, "application/vnd.ms-excel");
                                                        // If no installed app handles the Excel MIME type,
                                                        // the exception is swallowed. The user has already
                                                        // seen the "Downloaded!" toast, and the file stays
                                                        // in Downloads.
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }

                                                    }
                                                    @Override
                                                    public void onError(ANError anError) {
                                                        // On failure the progress card is hidden and a toast
                                                        // is shown. Nothing is opened.
                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportStockActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    } else {
                                        // Shown when the latest load returned zero rows, including
                                        // the case where no load has completed yet.
                                        Toast.makeText(ReportStockActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }

                                }

                                // Checked separately from the grant branch, so a permanently
                                // denied permission leads to the settings dialog instead of a
                                // system prompt that would not appear again.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues the request without a custom rationale, so the system
                                // permission prompt is shown again directly.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // PDF export. It follows the Excel flow step by step and differs only in the endpoint, the
        // ".pdf" extension, the pdf_file field and the MIME type.
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dexter.withActivity(ReportStockActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                if (report.areAllPermissionsGranted()) {

                                    if (result_count > 0) {

                                        final SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        final String businessid = preferences.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        final Date date = new Date();

                                        String filename = "https://pos.example/api/v1/report-stock-generate-pdf?business_id=" + businessid + "&item_id=" + selected_item;
                                        // The PDF name uses the same prefix and date as the Excel
                                        // name, so on the same day the two files differ only by
                                        // extension.
                                        pdf_file = "turepos-current-stock-report-excel" + dateFormat.format(date).toLowerCase()+".pdf";

                                        Log.d("File url", filename);

                                        AndroidNetworking.download(filename, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), pdf_file)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {

                                                        cardViewProgress.setVisibility(View.GONE);

                                                        Toast.makeText(ReportStockActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                        // Rebuilds the path from pdf_file, which is the same
                                                        // name given to the download call above.
                                                        Uri file = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // Requests a viewer for application/pdf. As with
                                                        // Excel, a missing handler is ignored silently in
                                                        // the catch block.
                                                        intent.setDataAndType(file, "application/pdf");
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }

                                                    }
                                                    @Override
                                                    public void onError(ANError anError) {
                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportStockActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    } else {
                                        Toast.makeText(ReportStockActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }

                                // Same permanent-denial handling as the Excel button.
                                if (report.isAnyPermissionPermanentlyDenied()) {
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

        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        // Opens the filter dialog. A new dialog and a new item-list request are created on every
        // click.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportStockActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent, because the dialog sets this view as its content
                // further down.
                View dialogView = inflater.inflate(R.layout.dialog_filter_stock, null);

                final SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                final String businessid = preferences.getString("business_id", "business_id");

                // Holds the parsed items in the same order as the spinner entries after the
                // placeholder, so spinner position p maps to itemList index p - 1.
                final List<Item> itemList = new ArrayList<>();
                // Spinner choice held until submit, so a cancelled dialog leaves the filter as is.
                final String[] pending_item = {selected_item};

                final Spinner spinnerItem = dialogView.findViewById(R.id.spinner_item);

                // Fetches the selectable items asynchronously. The dialog is shown right away, so
                // the spinner stays empty until this response arrives.
                AndroidNetworking.post("https://pos.example/api/v1/item-list")
                        .addBodyParameter("business_id", businessid)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("Item response", response.toString());

                                JSONArray array = null;
                                try {
                                    // Copies the response by parsing its string form back into a
                                    // new JSONArray.
                                    array = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                List<String> item_list = new ArrayList<>();
                                // Index 0 is the placeholder entry. This offset is the reason
                                // onItemSelected subtracts one.
                                item_list.add("Select Item");

                                // Every field is read with getString, so a missing key throws
                                // JSONException and only that element is skipped. Because the add
                                // calls come after all the reads, itemList and item_list stay
                                // aligned.
                                for (int i = 0; i <array.length(); i++) {
                                    try {
                                        final JSONObject object = array.getJSONObject(i);

                                        String id = object.getString("id");
                                        String category_id = object.getString("category_id");
                                        String business_id = object.getString("business_id");
                                        String name = object.getString("name");
                                        String purchase_price = object.getString("purchase_price");
                                        String selling_price = object.getString("selling_price");
                                        String image = object.getString("image");
                                        String track_inventory = object.getString("track_inventory");
                                        String sku = object.getString("sku");
                                        String quantity = object.getString("quantity");
                                        String low_stock_count = object.getString("low_stock_count");
                                        String barcode = object.getString("barcode");
                                        String item_type = object.getString("item_type");
                                        String enabled = object.getString("enabled");
                                        String user_id = object.getString("user_id");
                                        String enable_tax = object.getString("enable_tax");
                                        String serialized_inventory = object.getString("serialized_inventory");
                                        String created_at = object.getString("created_at");
                                        String updated_at = object.getString("updated_at");

                                        // The constructor takes its arguments in a different order
                                        // from the reads above: business_id comes before
                                        // category_id, and item_type, enable_tax,
                                        // serialized_inventory, user_id and enabled come last.
                                        // Keep this order when editing.
                                        Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku,
                                                quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);

                                        itemList.add(item);
                                        item_list.add(name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The closed spinner uses the app's black item layout, and the
                                // open list uses the platform's standard dropdown row.
                                ArrayAdapter<String> item_adapter = new ArrayAdapter<String>(ReportStockActivity.this, R.layout.spinner_item_black, item_list);
                                item_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerItem.setAdapter(item_adapter);

                                spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                        // Position 0 stores the "null" placeholder. For example,
                                        // position 3 stores the id of itemList.get(2), the third
                                        // parsed item.
                                        if (position == 0) {
                                            pending_item[0] = "null";
                                        } else {
                                            pending_item[0] = itemList.get(position - 1).getId();
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parentView) {

                                    }

                                });

                            }
                            @Override
                            public void onError(ANError error) {
                                // On error the spinner gets no adapter, so submitting keeps
                                // pending_item at its initial value. The report then reloads with
                                // the current filter unchanged.
                                Log.d("Item error", error.toString());
                            }
                        });


                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This back control inside the dialog closes the whole activity, not just
                        // the dialog.
                        ReportStockActivity.this.finish();
                    }
                });

                Button buttonAddItem = dialogView.findViewById(R.id.button_submit);
                buttonAddItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The pending choice is committed only here, and the order matters: the
                        // filter is stored first, then the report reloads with it, then the dialog
                        // closes.
                        selected_item = pending_item[0];
                        getItemsFilter();
                        dialogBuilder.dismiss();
                    }
                });

                // The view must be set before show, because the dialog was created empty by the
                // builder.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();

            }
        });

        // The screen's own back control, separate from the one inside the filter dialog, which has
        // the same id.
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportStockActivity.this.finish();
            }
        });

        // Initial unfiltered load. It runs last because its callbacks touch the views bound above.
        getItems();

    }

    /**
     * Posts the business id to the default stock-report endpoint. On success it replaces
     * reportItemList, updates result_count, the count text and the summary totals, and attaches a
     * new adapter. getItemsFilter repeats these steps with an extra item_id parameter.
     */
    private void getItems() {

        final SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String businessid = preferences.getString("business_id", "business_id");

        // Shown before the request. Both callbacks hide it again.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos.example/api/v1/report-stock-default")
                .addBodyParameter("business_id", businessid)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report sale response", response.toString());

                        // The old rows are cleared before parsing, so a new response replaces the
                        // list instead of adding to it.
                        if (reportItemList.size() > 0) {
                            reportItemList.clear();
                        }

                        JSONArray array = null;
                        try {
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results card and hides the table and
                        // summary. Any other size reverses those three visibilities.
                        if (array.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        // Counts every element in the response, including any skipped below for a
                        // missing key. The result text and the item count are based on this
                        // number, not on the rows that were parsed.
                        result_count = array.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");


                        // Total stock value is the sum of selling_price times quantity over items
                        // with track_inventory "1". For example, tracked items at 12.5 × 4 and 3 ×
                        // 10 give 80.0, displayed as "80.00", while an untracked item adds
                        // nothing.
                        double total_value = 0;
                        for (int i = 0; i <array.length(); i++) {
                            try {
                                final JSONObject object = array.getJSONObject(i);

                                String id = object.getString("id");
                                String category_id = object.getString("category_id");
                                String business_id = object.getString("business_id");
                                String name = object.getString("name");
                                String purchase_price = object.getString("purchase_price");
                                String selling_price = object.getString("selling_price");
                                String image = object.getString("image");
                                String track_inventory = object.getString("track_inventory");
                                String sku = object.getString("sku");
                                String quantity = object.getString("quantity");
                                String low_stock_count = object.getString("low_stock_count");
                                String barcode = object.getString("barcode");
                                String enabled = object.getString("enabled");
                                String item_type = object.getString("item_type");
                                String enable_tax = object.getString("enable_tax");
                                String serialized_inventory = object.getString("serialized_inventory");
                                String user_id = object.getString("user_id");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku,
                                        quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);

                                // The item is listed whether or not it counts toward the total
                                // value.
                                reportItemList.add(item);

                                // Only the exact text "1" counts as tracked. A value such as
                                // "true" or "yes" leaves the item out of the total.
                                if (track_inventory.equalsIgnoreCase("1")) {
                                    total_value = total_value + (Double.parseDouble(selling_price) * Double.parseDouble(quantity));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The double goes through String.valueOf and then formatNumber. For
                        // example, 1234567.5 becomes "1,234,567.50" under a locale that groups
                        // with commas.
                        textViewTotalValue.setText(formatNumber(String.valueOf(total_value)));
                        textViewItemCount.setText(String.valueOf(array.length()));

                        // A new adapter over the shared list is set on every load, instead of
                        // notifying an existing adapter.
                        reportStockAdapter = new ReportStockAdapter(ReportStockActivity.this, reportItemList);
                        recyclerViewItem.setAdapter(reportStockAdapter);

                    }
                    @Override
                    public void onError(ANError error) {

                        // On error only the progress card is hidden. The list, the counts and
                        // result_count keep the values from the previous load.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Item error", error.toString());
                    }
                });
    }

    /**
     * Same parsing, summary and adapter steps as getItems, but it posts to the filter endpoint
     * with selected_item as item_id. It is called only from the filter dialog's submit button,
     * after selected_item has been updated.
     */
    private void getItemsFilter() {

        final SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String businessid = preferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos.example/api/v1/report-stock-filter")
                .addBodyParameter("business_id", businessid)
                .addBodyParameter("item_id", selected_item)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report sale response", response.toString());

                        // Clears the rows from the default load or from an earlier filter, so only
                        // the filtered response is shown.
                        if (reportItemList.size() > 0) {
                            reportItemList.clear();
                        }

                        JSONArray array = null;
                        try {
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The same empty and non-empty visibility switch as the default load.
                        if (array.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        // Updates the count that gates the export buttons, so an empty filtered
                        // result also blocks exports until the next load returns rows.
                        result_count = array.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");


                        double total_value = 0;
                        for (int i = 0; i <array.length(); i++) {
                            try {
                                final JSONObject object = array.getJSONObject(i);

                                String id = object.getString("id");
                                String category_id = object.getString("category_id");
                                String business_id = object.getString("business_id");
                                String name = object.getString("name");
                                String purchase_price = object.getString("purchase_price");
                                String selling_price = object.getString("selling_price");
                                String image = object.getString("image");
                                String track_inventory = object.getString("track_inventory");
                                String sku = object.getString("sku");
                                String quantity = object.getString("quantity");
                                String low_stock_count = object.getString("low_stock_count");
                                String barcode = object.getString("barcode");
                                String enabled = object.getString("enabled");
                                String item_type = object.getString("item_type");
                                String enable_tax = object.getString("enable_tax");
                                String serialized_inventory = object.getString("serialized_inventory");
                                String user_id = object.getString("user_id");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku,
                                        quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);

                                reportItemList.add(item);

                                // The same tracked-only value rule as the default load. For
                                // example, a single tracked item at 2.5 × 8 gives a total of 20.0.
                                if (track_inventory.equalsIgnoreCase("1")) {
                                    total_value = total_value + (Double.parseDouble(selling_price) * Double.parseDouble(quantity));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        textViewTotalValue.setText(formatNumber(String.valueOf(total_value)));
                        textViewItemCount.setText(String.valueOf(array.length()));

                        reportStockAdapter = new ReportStockAdapter(ReportStockActivity.this, reportItemList);
                        // Replaces the adapter on the RecyclerView, so its scroll position starts
                        // over with the new rows.
                        recyclerViewItem.setAdapter(reportStockAdapter);

                    }
                    @Override
                    public void onError(ANError error) {

                        // Leaves the previous report and result_count in place and only clears the
                        // progress indicator.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Item error", error.toString());
                    }
                });
    }

    /**
     * Once a permission is permanently denied, Android no longer shows its prompt. This dialog
     * offers to open the app's system settings page so the user can grant the permission there.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Targets this app's own settings page through a "package" URI built from
                // getPackageName.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // Started with request code 101.
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. The permission stays denied, and the next export
                // tap leads back here.
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Parses the text as a double and formats it with grouping separators and two decimals in the
     * default locale. For example, "1234.5" becomes "1,234.50" under an English locale. If parsing
     * throws, the input is returned unchanged, so "abc" comes back as "abc".
     */
    public String formatNumber(String number) {

        try {
            number = String.format("%,.2f", Double.parseDouble(number));
        } catch (Exception e) {

        }
        // Returns either the formatted text or, after a failed parse, the original argument.
        return number;
    }

}
