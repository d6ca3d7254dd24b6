/*
 * Shows a stock-activity report for the business id kept in the "telepos" shared preferences. On
 * create it fetches a default list of inventory movements and renders it in a RecyclerView with a
 * result count. A filter dialog lets the user pick a date period, transaction type, item and user,
 * then posts those choices to a filter endpoint that replaces the list. The chosen filter values
 * live in string fields shared by the dialog's listeners, both loaders and the Excel and PDF
 * export buttons, where the literal string "null" means no filter. An export runs only when
 * storage permissions are granted and the last load returned at least one row; it downloads a
 * server-generated file into the public Downloads folder and tries to open it in a viewer app.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.cyvorix.pos.adapters.ReportInventoryAdapter;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.Inventory;
import com.cyvorix.pos.models.Item;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the inventory report. All set-up happens in the overridden myCustomOnCreate, which
 * wires every click listener and then starts the first load. Filter state is held in the fields
 * below and read whenever a request or download URL is built.
 */
public class ReportInventoryActivity extends BaseActivity {
    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    HorizontalScrollView horizontalScrollView;
    CardView cardViewNoResults;
    private RecyclerView recyclerViewInventory;
    private ReportInventoryAdapter reportInventoryAdapter;
    /**
     * Backing list for the report rows. Both loaders clear it and refill it, then hand it to a new
     * ReportInventoryAdapter, so the same list object is reused for every load.
     */
    private List<Inventory> reportInventoryList = new ArrayList<>();
    TextView textViewResultCount,textViewResultPeriod;
    LinearLayout linearLayoutFilterResults, linearLayoutPdf, linearLayoutExcel;
    /**
     * Filter values are sent to the server exactly as stored. selected_date starts as
     * "current_week", the same value the date spinner's first entry maps to. "null" in
     * selected_type or selected_user means that filter is not applied.
     */
    String selected_type = "null", selected_date = "current_week", selected_user = "null";
    /**
     * custom_date, custom_start_date and custom_end_date change only in the filter dialog's Submit
     * handler. The spinner-driven selected_* fields change as soon as a spinner entry is chosen,
     * even if the dialog is never submitted.
     */
    String selected_item = "null", custom_date = "null", custom_start_date = "null", custom_end_date = "null";
    /**
     * Name of the last Excel download. It is set before the download starts and read again in the
     * completion callback to build the path of the file to open.
     */
    String excel_file = "";
    /**
     * Name of the last PDF download, kept for the same reason as excel_file: the completion
     * callback rebuilds the file path from it.
     */
    String pdf_file = "";
    /**
     * Row count of the last successful load, from either loader. It starts at 0, so both export
     * buttons refuse to run until a load has returned rows.
     */
    int result_count = 0;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_report_inventory);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card stays hidden until a request starts. Each request shows it and hides
        // it again in both its success and its error callback.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // The no-results card is shown only by a loader that receives an empty array.
        cardViewNoResults.setVisibility(View.GONE);
        recyclerViewInventory = findViewById(R.id.recycler_view);
        // Rows are listed vertically, one under another. The default item animator gives the usual
        // change animations when the adapter is replaced.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewInventory.setLayoutManager(mLayoutManager);
        recyclerViewInventory.setItemAnimator(new DefaultItemAnimator());
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Excel export: checks permissions, checks that there are rows, then downloads the file
        // the server generates for the current filter values.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dexter asks for both storage permissions in one request and reports the outcome
                // of both together in onPermissionsChecked.
                Dexter.withActivity(ReportInventoryActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // Proceeds only if both permissions are granted. A partial grant
                                // falls through to the permanent-denial check below.
                                if (report.areAllPermissionsGranted()) {
                                    // Uses result_count from whichever loader finished last. With
                                    // 0 rows the user sees a toast and no request is made.
                                    if (result_count > 0) {
                                        SharedPreferences settings = getSharedPreferences("telepos", MODE_PRIVATE);
                                        // If no business id was stored, the literal string
                                        // "business_id" is sent in its place.
                                        String business_id = settings.getString("business_id", "business_id");

                                        // The progress card stays visible until one of the two
                                        // download callbacks hides it.
                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        // The date pattern yyyy-MM-dd stamps the file name with
                                        // the current day.
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();

                                        // The query string repeats the same eight values that
                                        // getInventoriesFilter posts, so the file matches the
                                        // filter. The values are concatenated without URL
                                        // encoding, and unset filters travel as the literal
                                        // "null".
                                        String url = "https://pos-api.example/api/v1/report-inventory-generate-excel?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&item_id=" + selected_item + "&user_id=" + selected_user + "&transaction_type=" + selected_type;

                                        // The name is the fixed prefix, then the day as four-digit
                                        // year, two-digit month and two-digit day with no
                                        // separator before it, then ".xls". Because of this, every
                                        // Excel export made on the same day gets the same name.
                                        excel_file = "pos-stock-activity-report-excel" + df.format(date).toLowerCase() + ".xls";

                                        Log.d("File url", url);

                                        // Saves to the public Downloads directory under
                                        // excel_file. The "downloadTest" tag is shared with the
                                        // PDF download.
                                        AndroidNetworking.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        // Progress is only logged, as bytes received so far.
                                                        // The UI shows just the indeterminate progress card.
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        // Runs once the whole file is written. It hides the
                                                        // progress card and then tries to open the file.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportInventoryActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        // Rebuilds the full path from the same Downloads
                                                        // directory and the current value of excel_file that
                                                        // named the download.
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // The file Uri is paired with the Excel MIME type,
                                                        // so only apps that declare support for that type
                                                        // are offered to open it.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.setDataAndType(path, "application/vnd.ms-excel");
                                                        // If no installed app handles the MIME type, the
                                                        // exception is swallowed. The file stays in
                                                        // Downloads and only the "Downloaded!" toast is
                                                        // shown.
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError error) {
                                                        // A failed download logs the error, hides the
                                                        // progress card and tells the user. Nothing is
                                                        // retried.
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportInventoryActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    } else {
                                        // Reached when permissions are granted but the last load
                                        // had no rows.
                                        Toast.makeText(ReportInventoryActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // Checked separately from the grant check. If the user chose never
                                // to be asked again, only the app settings screen can restore the
                                // permission, so showSettingsDialog points there.
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues straight to the system permission prompt without
                                // showing a custom explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        // PDF export follows the same steps as the Excel export. It calls the generate-pdf
        // endpoint, names the file with a ".pdf" extension and opens it with the application/pdf
        // type.
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportInventoryActivity.this)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    // The same row-count gate as the Excel export, so an empty
                                    // report never triggers a download.
                                    if (result_count > 0) {
                                        SharedPreferences settings = getSharedPreferences("telepos", MODE_PRIVATE);
                                        String business_id = settings.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();

                                        String url = "https://pos-api.example/api/v1/report-inventory-generate-pdf?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&item_id=" + selected_item + "&user_id=" + selected_user + "&transaction_type=" + selected_type;

                                        // The name uses the same "-excel" prefix as the Excel file
                                        // and differs from it only by the ".pdf" extension. The
                                        // day stamp means every PDF made on the same day gets the
                                        // same name.
                                        pdf_file = "pos-stock-activity-report-excel" + df.format(date).toLowerCase() + ".pdf";

                                        Log.d("File url", url);

                                        // Writes into the public Downloads directory under
                                        // pdf_file. The path is rebuilt from that field when the
                                        // download completes.
                                        AndroidNetworking.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), pdf_file)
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
                                                        Toast.makeText(ReportInventoryActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The application/pdf type limits the chooser to
                                                        // PDF-capable apps. As with Excel, a missing app is
                                                        // silently ignored.
                                                        intent.setDataAndType(path, "application/pdf");
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError error) {
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportInventoryActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                    } else {
                                        Toast.makeText(ReportInventoryActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }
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

        // Each click builds a fresh filter dialog. Its spinners start at their first entries and
        // do not show the previous selections, although the fields still hold them until the
        // spinners report again.
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created empty. The inflated view is attached and the dialog shown
                // only at the end of this handler, after every listener is wired.
                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportInventoryActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_inventory, null);

                /* Get business id from shared preferences */
                SharedPreferences settings = getSharedPreferences("telepos", MODE_PRIVATE);
                // Business id used by the item-list and employee-list requests that fill the
                // dialog's item and user spinners.
                String business_id = settings.getString("business_id", "business_id");

                EditText editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                // All three date inputs start hidden. The date spinner's listener reveals the
                // custom-date field or the start/end pair depending on the chosen entry.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                /* Date Spinner */
                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                // The order of these labels fixes the position numbers used by the listener below.
                // Inserting or reordering an entry means updating that position mapping too.
                List<String> datesList = new ArrayList<>();
                datesList.add("Select Date");
                datesList.add("All Time");
                datesList.add("Today");
                datesList.add("Current Week");
                datesList.add("Last Week");
                datesList.add("Current Month");
                datesList.add("Current Year");
                datesList.add("Custom Date");
                datesList.add("Custom Range");

                ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(ReportInventoryActivity.this, R.layout.spinner_item_black, datesList);
                dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(dateAdapter);

                // Maps each date position to the value sent to the server and to the period text.
                // For example, position 4, "Last Week", stores "last_week" and shows "Results for
                // last week".
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Android spinners report their initial selection once laid out, so simply
                        // opening the dialog sets selected_date back to "current_week". The
                        // placeholder therefore behaves exactly like "Current Week" at position 3.
                        if (position == 0) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        } else if (position == 1) {
                            // "All Time" is expressed as the string "null", meaning no date
                            // restriction.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");
                        } else if (position == 2) {
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");
                        } else if (position == 3) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        } else if (position == 4) {
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");
                        } else if (position == 5) {
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        } else if (position == 6) {
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");
                        } else if (position == 7) {
                            // Only reveals the custom-date field here. The period text is updated
                            // later, when a date is picked in the date picker.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        } else if (position == 8) {
                            // Shows both range fields. The period label is set at once, because
                            // the start and end pickers do not change it.
                            selected_date = "custom_range";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.VISIBLE);
                            editTextEndDate.setVisibility(View.VISIBLE);
                            textViewResultPeriod.setText("Results for custom range");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                /* Spinner transaction type */
                Spinner spinnerTransactionType = dialogView.findViewById(R.id.spinner_transaction_type);
                // Label order fixes the code sent for each transaction type. A label's position is
                // its code, so reordering entries changes what the server receives.
                List<String> arraySpinner = new ArrayList<>();
                arraySpinner.add("Select Transaction");
                arraySpinner.add("Purchase");
                arraySpinner.add("Sale");
                arraySpinner.add("Issue");
                arraySpinner.add("Damage");
                arraySpinner.add("Stolen / Lost");
                arraySpinner.add("Purchase Void");
                arraySpinner.add("Sale Void");
                arraySpinner.add("Expiry");
                arraySpinner.add("Stock Loan");
                arraySpinner.add("Stock Loan Repayment");

                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(ReportInventoryActivity.this, R.layout.spinner_item_black, arraySpinner);
                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerTransactionType.setAdapter(stringArrayAdapter);

                // Maps position n to the string form of n, with 0 meaning no type filter. For
                // example, "Stolen / Lost" at position 5 sends "5" and "Stock Loan Repayment" at
                // position 10 sends "10".
                spinnerTransactionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            /*Select transaction */
                            selected_type = "null";
                        } else if (position == 1) {
                            selected_type = "1";
                        } else if (position == 2) {
                            selected_type = "2";
                        } else if (position == 3) {
                            selected_type = "3";
                        } else if (position == 4) {
                            selected_type = "4";
                        } else if (position == 5) {
                            selected_type = "5";
                        } else if (position == 6) {
                            selected_type = "6";
                        } else if (position == 7) {
                            selected_type = "7";
                        } else if (position == 8) {
                            selected_type = "8";
                        } else if (position == 9) {
                            selected_type = "9";
                        } else if (position == 10) {
                            selected_type = "10";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                /* Spinner item */
                List<Item> itemList = new ArrayList<>();
                // itemList and the names shown in the spinner are filled together, with a "Select
                // Item" placeholder in front of the names. Spinner position p therefore
                // corresponds to itemList index p - 1.
                final Spinner spinnerItem = dialogView.findViewById(R.id.spinner_item);
                // Item names arrive asynchronously. Until the response comes, the spinner has no
                // entries and selected_item keeps whatever value it held before.
                AndroidNetworking.post("https://pos-api.example/api/v1/item-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // All these fields are parsed only to build Item objects. Of them,
                                // only the id and the name are used in this screen.
                                String id, businessId, userId, categoryId, name, sellingPrice, purchasePrice, trackInventory, sku, stock, lowStockWarn, item_type, serializedInventory, image, barcode, enabled, created_at, updated_at, enableTax;

                                Log.d("Item response", response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    // Copies the response into a new JSONArray by parsing its
                                    // string form. A parse failure is only logged.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException err) {
                                    err.printStackTrace();
                                }
                                List<String> namesList = new ArrayList<>();
                                // The placeholder takes position 0, which the listener maps to
                                // "null", meaning no item filter.
                                namesList.add("Select Item");
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    try {
                                        /*OBJECTS*/
                                        JSONObject object = jsonArray.getJSONObject(x);
                                        // getString throws JSONException when a key is missing.
                                        // The whole object is then skipped before anything is
                                        // added to either list.
                                        id = object.getString("id");
                                        categoryId = object.getString("category_id");
                                        businessId = object.getString("business_id");
                                        name = object.getString("name");
                                        purchasePrice = object.getString("purchase_price");
                                        sellingPrice = object.getString("selling_price");
                                        image = object.getString("image");
                                        trackInventory = object.getString("track_inventory");
                                        sku = object.getString("sku");
                                        stock = object.getString("quantity");
                                        lowStockWarn = object.getString("low_stock_count");
                                        barcode = object.getString("barcode");
                                        item_type = object.getString("item_type");
                                        enabled = object.getString("enabled");
                                        serializedInventory = object.getString("serialized_inventory");
                                        userId = object.getString("user_id");
                                        enableTax = object.getString("enable_tax");
                                        created_at = object.getString("created_at");
                                        updated_at = object.getString("updated_at");

                                        // The constructor arguments follow Item's parameter order,
                                        // not the order in which the values were read above. Match
                                        // that order when adding fields.
                                        Item item = new Item(id, businessId, categoryId, name, image, purchasePrice, sellingPrice, trackInventory, sku, stock, lowStockWarn, barcode, item_type, enableTax, serializedInventory, userId, enabled, created_at, updated_at);
                                        itemList.add(item);

                                        // The name is added only after the Item, so both lists
                                        // grow together and their positions stay aligned even when
                                        // objects are skipped.
                                        namesList.add(name);
                                    } catch (JSONException err) {
                                        err.printStackTrace();
                                    }
                                }
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ReportInventoryActivity.this, R.layout.spinner_item_black, namesList);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter makes the spinner report position 0 once
                                // laid out, which resets selected_item to "null".
                                spinnerItem.setAdapter(arrayAdapter);

                                spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 0) {
                                            selected_item = "null";
                                        } else {
                                            // For example, position 3 in the spinner reads
                                            // itemList.get(2), the third item parsed, and sends
                                            // that item's id.
                                            selected_item = itemList.get(position - 1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                // On failure the error is only logged. The item spinner stays
                                // empty and selected_item is not changed.
                                Log.d("Item error", error.toString());
                            }
                        });

                /* Spinner user */
                List<Employee> userList = new ArrayList<>();
                // Users are loaded the same way as items. userList matches the names after the
                // "Select User" placeholder, one entry per employee.
                final Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);
                // Posts the business id to the employee-list endpoint. The user spinner is filled
                // only when the response arrives.
                AndroidNetworking.post("https://pos-api.example/api/v1/employee-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                String id, firstName, lastName, phoneNumber, email, employeeRole, employee_enabled, created_at, updated_at;

                                Log.d("Country response", response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException err) {
                                    err.printStackTrace();
                                }
                                List<String> namesList = new ArrayList<>();
                                namesList.add("Select User");
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    try {
                                        /*OBJECTS*/
                                        JSONObject object = jsonArray.getJSONObject(x);
                                        // Every key must be present. A missing key skips that
                                        // employee in both lists, which keeps their positions
                                        // aligned.
                                        id = object.getString("id");
                                        firstName = object.getString("first_name");
                                        lastName = object.getString("last_name");
                                        phoneNumber = object.getString("phone_number");
                                        email = object.getString("email");
                                        employeeRole = object.getString("employee_role");
                                        employee_enabled = object.getString("employee_enabled");
                                        created_at = object.getString("created_at");
                                        updated_at = object.getString("updated_at");

                                        Employee employee ;
                                        employee = new Employee(id, firstName,lastName,phoneNumber,email,employeeRole,employee_enabled,created_at,updated_at);
                                        userList.add(employee);

                                        // The display label is first name, a space, then last
                                        // name. It is added only after the Employee, so both lists
                                        // stay in step.
                                        namesList.add(firstName + " " + lastName);
                                    } catch (JSONException err) {
                                        err.printStackTrace();
                                    }
                                }
                                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ReportInventoryActivity.this, R.layout.spinner_item_black, namesList);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUser.setAdapter(arrayAdapter);

                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 0) {/*Select user*/
                                            selected_user = "null";
                                        } else {
                                            // Position p maps to userList index p - 1, and that
                                            // employee's id is stored as the user filter. Position
                                            // 0 stores "null".
                                            selected_user = userList.get(position - 1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                Log.d("Country error", error.toString());
                            }
                        });

                /* on touch custom date */
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Opens the picker only on ACTION_DOWN, so one tap opens one dialog rather
                        // than one per touch event.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // The picker opens on today's date.
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportInventoryActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            String monthString;
                                            // DatePicker months count from zero, so one is added.
                                            // Only the month is zero-padded: with monthOfYear 2
                                            // and dayOfMonth 5 the text becomes the year followed
                                            // by "-03-5".
                                            int month = monthOfYear + 1;
                                            monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            editTextCustomDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                            // Also updates the period label, because choosing the
                                            // spinner entry for a custom date did not set it.
                                            textViewResultPeriod.setText("Results for date - " + year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();
                            // Returning true consumes the touch, so the EditText's own touch
                            // handling does not run. The field is filled only through the picker.
                            return true;
                        }
                        // Other touch actions, such as moves and releases, are not consumed.
                        return false;
                    }
                });

                /* on touch start date */
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportInventoryActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            String monthString;
                                            int month = monthOfYear + 1;
                                            monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // Uses the same text format as the custom date: padded
                                            // month, unpadded day. The period label already reads
                                            // "Results for custom range".
                                            editTextStartDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                /* on touch end date */
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportInventoryActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            String monthString;
                                            int month = monthOfYear + 1;
                                            monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // End date text, built the same way. The Submit
                                            // handler checks that it is not earlier than the start
                                            // date.
                                            editTextEndDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                /* back */
                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishes the whole report activity rather than only dismissing the
                        // dialog.
                        finish();
                    }
                });

                /* Submit Filter */
                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                // Submit checks the custom date inputs that the selected period needs, then starts
                // a filtered load and closes the dialog. Any failed check returns early and leaves
                // the dialog open.
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset on every submit, so a custom date from an earlier submit is not
                        // sent once another period is chosen.
                        custom_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_date")) {
                            custom_date = editTextCustomDate.getText().toString();

                            // An empty field shows an inline error and stops the submit, so no
                            // request is sent.
                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }
                        // Both range values are reset to "null" before the check below, for the
                        // same reason as custom_date.
                        custom_start_date = "null";
                        custom_end_date = "null";

                        if (selected_date.equalsIgnoreCase("custom_range")) {
                            custom_start_date = editTextStartDate.getText().toString();

                            if (TextUtils.isEmpty(custom_start_date)) {
                                editTextStartDate.setError("Enter start date");
                                return;
                            }

                            custom_end_date = editTextEndDate.getText().toString();

                            if (TextUtils.isEmpty(custom_end_date)) {
                                editTextEndDate.setError("Enter end date");
                                return;
                            }

                            // Parses both dates with the same pattern used to build them. A start
                            // later than the end shows a toast and keeps the dialog open. Equal
                            // dates pass, so a one-day range is allowed.
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date strDate = sdf.parse(custom_start_date);
                                Date enDate = sdf.parse(custom_end_date);

                                if (strDate.compareTo(enDate) > 0) {
                                    Toast.makeText(ReportInventoryActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            } catch (ParseException err) {
                                // If either date fails to parse, the error is only logged and the
                                // submit continues with the raw text.
                                err.printStackTrace();
                            }
                        }
                        // The filtered load is asynchronous. The dialog is dismissed right away,
                        // and the progress card shows until the response arrives.
                        getInventoriesFilter();
                        dialogBuilder.dismiss();
                    }
                });

                // Attaches the inflated view only after every listener above is set, then shows
                // the dialog.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        // The screen's own back control closes the activity.
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load uses the default endpoint and ignores the filter fields.
        getInventories();
    }

    /**
     * Offers to open this app's system settings page, so the user can grant permissions that were
     * permanently denied.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes this dialog before leaving for the settings screen.
                dialog.cancel();
                // navigating user to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name selects this app's details
                // page in system settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Starts the settings screen with request code 101.
                startActivityForResult(intent, 101);
            }
        });
        // Cancel just closes the dialog. The export does not run.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Loads the unfiltered report by posting only the business id. It then rebuilds the list, the
     * result count and the empty-state views from the returned array.
     */
    private void getInventories() {
        /* Get business id from shared preferences */
        SharedPreferences settings = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = settings.getString("business_id", "business_id");

        // Shown until the request ends, and hidden in both callbacks.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/report-inventory-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        String id, itemId, itemName, quantity, transactionType, userId, userName, created_at, updated_at;

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Emptied before parsing, so rows from an earlier load do not pile up with
                        // the new ones.
                        if (reportInventoryList.size() > 0) {
                            reportInventoryList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                        // An empty array shows the no-results card in place of the scrolling
                        // table. Any rows switch them back.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }

                        // The count is the array length. The exports read it to decide whether a
                        // file can be generated.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");

                        for (int x = 0; x < jsonArray.length(); x++) {
                            try {
                                /*OBJECTS*/
                                JSONObject object = jsonArray.getJSONObject(x);
                                // A row missing any of these nine keys throws JSONException and is
                                // skipped. The other rows are still added.
                                id = object.getString("id");
                                itemId = object.getString("item_id");
                                itemName = object.getString("item_name");
                                quantity = object.getString("quantity");
                                transactionType = object.getString("transaction_type");
                                userId = object.getString("user_id");
                                userName = object.getString("user_name");
                                created_at = object.getString("created_at");
                                updated_at = object.getString("updated_at");

                                Inventory inventory = new Inventory(id, itemId, itemName, quantity, transactionType, userId, userName, created_at, updated_at);
                                reportInventoryList.add(inventory);
                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                        }
                        // A new adapter is built over the refilled list on every load and replaces
                        // the previous one on the RecyclerView.
                        reportInventoryAdapter = new ReportInventoryAdapter(ReportInventoryActivity.this, reportInventoryList);
                        recyclerViewInventory.setAdapter(reportInventoryAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On error only the progress card changes. The previous rows, count and
                        // empty-state views stay as they were.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Inventory error", error.toString());
                    }
                });
    }

    /**
     * Same parsing and display as getInventories, but it posts to the filter endpoint with all
     * eight filter values. Unset filters are sent as the string "null".
     */
    private void getInventoriesFilter() {
        /* Get business id from shared preferences */
        SharedPreferences settings = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = settings.getString("business_id", "business_id");

        // The Submit handler has already dismissed the dialog, so this progress card is the only
        // sign that the load is running.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/report-inventory-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("item_id", selected_item)
                .addBodyParameter("user_id", selected_user)
                .addBodyParameter("transaction_type", selected_type)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        String id, itemId, itemName, quantity, transactionType, userId, userName, created_at, updated_at;

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Clears the old rows so the filtered result fully replaces them.
                        if (reportInventoryList.size() > 0) {
                            reportInventoryList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                        // An empty filtered result shows the no-results card, and the count drops
                        // to 0, which blocks the exports until another load returns rows.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }

                        // Updates the count the exports check. After a filtered load, the exports
                        // ask for a file built from the same filter values.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");

                        for (int x = 0; x < jsonArray.length(); x++) {
                            try {
                                /*OBJECTS*/
                                JSONObject object = jsonArray.getJSONObject(x);
                                id = object.getString("id");
                                itemId = object.getString("item_id");
                                itemName = object.getString("item_name");
                                quantity = object.getString("quantity");
                                transactionType = object.getString("transaction_type");
                                userId = object.getString("user_id");
                                userName = object.getString("user_name");
                                created_at = object.getString("created_at");
                                updated_at = object.getString("updated_at");

                                Inventory inventory = new Inventory(id, itemId, itemName, quantity, transactionType, userId, userName, created_at, updated_at);
                                reportInventoryList.add(inventory);
                            } catch (JSONException err) {
                                err.printStackTrace();
                            }
                        }
                        // The adapter is replaced here too, so the list shows only the filtered
                        // rows.
                        reportInventoryAdapter = new ReportInventoryAdapter(ReportInventoryActivity.this, reportInventoryList);
                        recyclerViewInventory.setAdapter(reportInventoryAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed filtered load keeps the previous rows and count, so the exports
                        // still see the old result_count.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Inventory error", error.toString());
                    }
                });
    }

}
