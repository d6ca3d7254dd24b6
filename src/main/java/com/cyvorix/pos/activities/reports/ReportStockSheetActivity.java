/*
 * Shows a stock sheet report for the business id kept in the app's shared preferences and lets the
 * user export it as a spreadsheet or a PDF. On creation the views are wired and getItems posts the
 * business id, turns the returned JSON array into InventoryStock rows for the RecyclerView
 * adapter, and stores the row count in result_count. Each export button first asks Dexter for both
 * storage permissions; once they are granted and result_count is above zero, it downloads a
 * server-built file into the public Downloads folder and hands it to another app to open. The
 * progress card is shared: it is shown before each request and hidden again in every success and
 * error callback.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.cyvorix.pos.adapters.ReportStockSheetAdapter;
import com.cyvorix.pos.models.InventoryStock;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStockSheetActivity extends BaseActivity {

    /**
     * Rows are laid out in one vertical list; the adapter is replaced after every successful load
     * rather than updated.
     */
    private RecyclerView recyclerViewStockSheet;
    private ReportStockSheetAdapter reportStockSheetAdapter;
    /**
     * Owned by the activity and handed to each new adapter, so it must be cleared before refilling
     * or rows from an earlier load would stay.
     */
    private List<InventoryStock> reportInventoryStockList = new ArrayList<>();

    LinearLayout linearLayoutPdf, linearLayoutExcel;
    LinearLayout linearLayoutSummary;
    CardView cardViewProgress, cardViewNoResults;
    HorizontalScrollView horizontalScrollView;
    /**
     * Sent as the item_id query value of both export URLs; its starting value is the four-letter
     * text "null", not a Java null.
     */
    String selected_item = "null";
    /**
     * Set when an export starts and read again in the download completion callback to rebuild the
     * saved file's path.
     */
    String excel_file = "", pdf_file = "";
    /**
     * Gate for both exports: zero until getItems parses a response, then the number of array
     * elements returned. For example, 3 elements give 3 and allow export, while an empty array
     * leaves 0 and shows the "No results" toast.
     */
    int result_count = 0;
    RelativeLayout relativeLayout;


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        // The layout must be set first because every findViewById below reads from it.
        setContentView(R.layout.activity_report_stock_sheet);

        // default VM policy so file:// URIs can be handed to viewer apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Progress and no-results cards start hidden; getItems shows them as the request proceeds.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewStockSheet = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewStockSheet.setLayoutManager(mLayoutManager);
        recyclerViewStockSheet.setItemAnimator(new DefaultItemAnimator());

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Spreadsheet export; the PDF button below follows the same steps with a different
        // endpoint, file name and MIME type.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions are requested together, and the callback gets one
                // report covering the pair.
                Dexter.withActivity(ReportStockSheetActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    // The granted check and the permanent-denial check are separate ifs. If a
                    // permission is denied but not permanently, neither branch runs and the click
                    // does nothing.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                            if (result_count > 0) {
                                // The fallback, when no id was saved, is the literal text
                                // "business_id", which is then sent in the URL as is.
                                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                String business_id = sharedPreferences.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                // A year-month-day stamp of the current day goes straight after
                                // the prefix with no separator, so every export of this type on
                                // the same day gets the same file name in Downloads.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                String url = "https://pos-backend.example/api/v1/report-stock-sheet-generate-excel?business_id=" + business_id + "&item_id=" + selected_item;
                                excel_file = "turepos-stock-sheet-excel" + df.format(date).toLowerCase() + ".xls";
                                Log.d("File url", url);

                                // The library writes the response body into the Downloads folder
                                // under excel_file. The progress listener only logs the running
                                // byte count and does not drive the UI.
                                AndroidNetworking.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file)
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
                                                Toast.makeText(ReportStockSheetActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();


                                                // The file is found again from the same folder and
                                                // the excel_file field, then opened through a file
                                                // URI marked with the spreadsheet MIME type.
                                                Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(uri, "application/vnd.ms-excel");

                                                // If no installed app handles this MIME type, the
                                                // exception is caught and nothing else is shown, so
                                                // the earlier toast is the only feedback.
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {

                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                // On failure the progress card is hidden and only a
                                                // generic toast is shown; the error detail goes to
                                                // the log.
                                                Log.e("ERROR FILE", anError.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportStockSheetActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                // Reached when the list load failed, has not finished, or returned
                                // no rows, since result_count is still zero in all three cases.
                                Toast.makeText(ReportStockSheetActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permanently, navigate user to app settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing a custom
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).
                        check();
            }
        });

        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // Mirrors the spreadsheet handler: same permission pair, result_count gate and callbacks,
        // but it writes pdf_file and opens it as application/pdf.
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(ReportStockSheetActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                            if (result_count > 0) {

                                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                String business_id = sharedPreferences.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                String url = "https://pos-backend.example/api/v1/report-stock-sheet-generate-pdf?business_id=" + business_id + "&item_id=" + selected_item;
                                // The stamp follows the prefix directly, as in the spreadsheet
                                // name, so repeated PDF exports on one day reuse one name.
                                pdf_file = "turepos-stock-sheet" + df.format(date).toLowerCase() + ".pdf";
                                Log.d("File url", url);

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
                                                Toast.makeText(ReportStockSheetActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();


                                                // Rebuilt from the pdf_file field, so the path
                                                // matches the name chosen when the download started.
                                                Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(uri, "application/pdf");

                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {

                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                Log.e("ERROR FILE", anError.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportStockSheetActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportStockSheetActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // navigate user to app settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).
                        check();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one in the back stack.
                finish();
            }
        });

        // Called once per creation; the export buttons rely on the result_count it sets.
        getItems();

    }

    /**
     * Loads the default stock sheet with one POST whose form body carries the business id, and
     * expects a JSON array in reply. Its callbacks set result_count, the no-results and list
     * visibility, and a new adapter.
     */
    private void getItems() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/report-stock-sheet-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report sale response", response.toString());

                        // Emptied so that reloading the data does not append duplicate rows to the
                        // list the adapter shows.
                        if (reportInventoryStockList.size() > 0)
                            reportInventoryStockList.clear();

                        JSONArray jsonArray = null;
                        try {
                            // Builds a fresh array from the response's text form. The rows below
                            // are read from this copy.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results card and hides the scrollable table;
                        // any rows reverse both views.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }

                        // Counts every element, including rows that are later skipped because a
                        // field is missing, so it can be larger than the list size.
                        result_count = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // getString throws when a key is absent, so one bad row is caught
                                // and skipped, and the loop goes on with the next one.
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String category_id = object.getString("category_id");
                                // This local is the row's own business_id from the JSON and hides
                                // the preference value read in getItems.
                                String business_id = object.getString("business_id");
                                String name = object.getString("name");
                                String purchase_price = object.getString("purchase_price");
                                String selling_price = object.getString("selling_price");
                                String image = object.getString("image");
                                // The JSON key total_amount becomes item_total, and opening_stock
                                // and closing_stock become op_stock and cl_stock below.
                                String item_total = object.getString("total_amount");
                                String sku = object.getString("sku");
                                String quantity = object.getString("quantity");
                                String low_stock_count = object.getString("low_stock_count");
                                String barcode = object.getString("barcode");
                                String op_stock = object.getString("opening_stock");
                                String cl_stock = object.getString("closing_stock");
                                String margin = object.getString("margin");
                                String profit = object.getString("profit");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                // Arguments go in a different order from the reads: business_id
                                // comes before category_id, and image and sku come before quantity
                                // and prices.
                                InventoryStock inventoryStock = new InventoryStock(id, business_id, category_id, name, image, sku,
                                        quantity, purchase_price, selling_price, op_stock, cl_stock,
                                        margin, profit, item_total, low_stock_count, barcode, created_at, updated_at);
                                reportInventoryStockList.add(inventoryStock);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter over the same list is created on each response, which
                        // replaces whatever the RecyclerView showed before.
                        reportStockSheetAdapter = new ReportStockSheetAdapter(ReportStockSheetActivity.this, reportInventoryStockList);
                        recyclerViewStockSheet.setAdapter(reportStockSheetAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the progress card is hidden. The list, the no-results
                        // card and result_count keep their earlier values, so a first-load failure
                        // leaves exports blocked.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("InventoryStock error", anError.toString());
                    }
                });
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
                // navigating user to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI for this app makes the settings screen open on this app's own
                // detail page.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // The settings screen is started with request code 101, so its result comes back
                // to this activity under that code.
                startActivityForResult(intent, 101);
            }
        });
        // Cancel only closes the dialog; the permission stays denied until the user changes it in
        // settings.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }
}
