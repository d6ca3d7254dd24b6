/*
 * Shows a restock report for the current business. On creation it posts the stored business id to
 * the restock endpoint, turns the returned JSON array into Item objects and lists them in a
 * RecyclerView through ReportRestockAdapter. The Excel and PDF buttons each ask for storage
 * permissions, download a server-generated file for the same business into the public Downloads
 * folder, and open it with any app that handles its MIME type. The row count of the last list
 * response, held in result_count, is the shared state that gates both exports, so they refuse to
 * run until a non-empty report has loaded. A dialog leads to the app's settings page when a
 * storage permission is permanently denied.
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
import com.cyvorix.pos.adapters.ReportRestockAdapter;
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
 * Extends BaseActivity and builds its screen in the myCustomOnCreate override rather than in
 * onCreate.
 */
public class ReportRestockActivity extends BaseActivity {

    private RecyclerView recyclerViewItem;
    /**
     * Holds the parsed restock rows; it is cleared and refilled in place on each list response and
     * then handed to a fresh adapter.
     */
    private List<Item> itemList = new ArrayList<>();

    private ReportRestockAdapter reportRestockAdapter;

    /**
     * The progress card is shown during the list request and during each download, and it is
     * hidden on every completion and error path; the no-results card replaces the scrolling table
     * when the response array is empty.
     */
    CardView cardViewProgress, cardViewNoResults;
    HorizontalScrollView horizontalScrollView;
    LinearLayout linearLayoutExcel, linearLayoutPdf;
    RelativeLayout relativeLayout;
    /**
     * Names of the last requested export files, kept in fields rather than locals so the
     * download-complete callbacks can rebuild the path of the file just saved.
     */
    String excel_file = "", pdf_file = "";
    /**
     * Number of elements in the last list response; it starts at zero, so exports show the
     * no-results toast until a non-empty response arrives.
     */
    int result_count = 0;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_restock);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Both status cards start hidden; getInventoryRestock shows the progress card as soon as
        // its request begins.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);


        recyclerViewItem = findViewById(R.id.recycler_view);
        LinearLayoutManager LayoutManager = new LinearLayoutManager(ReportRestockActivity.this);
        recyclerViewItem.setLayoutManager(LayoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions are requested together on each tap, and Dexter reports
                // the combined outcome to onPermissionsChecked, so the download starts only when
                // both are granted.
                Dexter.withActivity(ReportRestockActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {

                                    // result_count comes from the last list response, so this
                                    // check blocks the export before the report loads or when the
                                    // report returned no rows.
                                    if (result_count > 0) {

                                        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        // Falls back to the literal string business_id when no id
                                        // is stored, and that value is then sent to the server
                                        // unchanged.
                                        final String business_id = preferences.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();

                                        // The server builds the spreadsheet from the business id
                                        // alone; the date below only names the local file.
                                        String file_name = "https://pos-api.example/api/v1/report-restock-generate-excel?business_id=" + business_id;
                                        // The name is the fixed prefix followed directly by the
                                        // yyyy-MM-dd date with no separator, so two exports on the
                                        // same day target the same file name.
                                        excel_file = "turepos-restock-report-excel" + df.format(date).toLowerCase() + ".xls";

                                        Log.d("File url", file_name);

                                        // Saves into the public Downloads directory under
                                        // excel_file; the progress listener only logs the bytes
                                        // received and does not update the UI.
                                        AndroidNetworking.download(
                                                file_name,
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                                                excel_file)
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
                                                        Toast.makeText(ReportRestockActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The MIME type decides which installed apps can
                                                        // open the file; if none can, the
                                                        // ActivityNotFoundException is caught and nothing
                                                        // else happens, so the user sees only the Downloaded
                                                        // toast.
                                                        i.setDataAndType(path, "application/vnd.ms-excel");
                                                        try {
                                                            startActivity(i);
                                                        } catch (ActivityNotFoundException e) {
                                                            // No application to view the file
                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        // On failure the spinner is hidden and a toast is
                                                        // shown; excel_file keeps the name that was
                                                        // attempted.
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportRestockActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(ReportRestockActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continuing without showing a rationale lets the system
                                // permission prompt appear again straight away.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same permission and download flow as the Excel button; only the
                // endpoint, file extension, name field and MIME type differ.
                Dexter.withActivity(ReportRestockActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    if (result_count > 0) {
                                        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        final String business_id = preferences.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();


                                        String file_name = "https://pos-api.example/api/v1/report-restock-generate-pdf?business_id=" + business_id;
                                        // The PDF name shares the Excel prefix and differs only by
                                        // the .pdf extension, so a PDF and a spreadsheet from the
                                        // same day do not overwrite each other.
                                        pdf_file = "turepos-restock-report-excel" + df.format(date).toLowerCase() + ".pdf";

                                        Log.d("File url", file_name);

                                        AndroidNetworking.download(
                                                file_name,
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                                                pdf_file)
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
                                                        Toast.makeText(ReportRestockActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        // Uses pdf_file, the field set for this request, to
                                                        // locate the saved document in Downloads.
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        i.setDataAndType(path, "application/pdf");
                                                        try {
                                                            startActivity(i);
                                                        } catch (ActivityNotFoundException e) {
                                                            // No application to view the file
                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportRestockActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        // Reached when the report is still loading, failed to
                                        // load, or returned an empty array.
                                        Toast.makeText(ReportRestockActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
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

        LinearLayout linear_layout_back = findViewById(R.id.linear_layout_back);
        linear_layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity beneath it.
                finish();
            }
        });

        // Loads the list once per creation; no other code in this class calls getInventoryRestock.
        getInventoryRestock();
    }

    /**
     * Posts business_id as a form field and expects a JSON array of item objects; on success it
     * rebuilds itemList, sets result_count and the empty-state views, and attaches a new adapter.
     */
    private void getInventoryRestock() {
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String business_id = preferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/report-restock-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());

                        // Clearing before parsing keeps rows from an earlier response from
                        // appearing twice if this runs again.
                        if (itemList.size() > 0) {
                            itemList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            // Builds a separate JSONArray by re-parsing the response text; the
                            // loop below reads from this copy.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array shows the no-results card instead of the horizontally
                        // scrolling table.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);

                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // Counts every element of the array, including any that fail to parse
                        // below, so result_count can exceed itemList.size().
                        result_count = jsonArray.length();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = null;
                            String created_at, updated_at;

                            try {
                                // Every field is read with getString, which throws when a key is
                                // absent; the catch then skips only that element, and the loop
                                // goes on with the next one.
                                object = jsonArray.getJSONObject(i);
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
                                String serialized_inventory = object.getString("serialized_inventory");
                                String enable_tax = object.getString("enable_tax");
                                created_at = object.getString("created_at");
                                updated_at = object.getString("updated_at");

                                // The constructor order differs from the read order: business_id
                                // comes before category_id, and enable_tax, serialized_inventory,
                                // user_id and enabled follow in that sequence, so any change to
                                // Item's parameters must keep these positions aligned.
                                Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku, quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);
                                itemList.add(item);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is built on every successful response instead of notifying
                        // an existing one.
                        reportRestockAdapter = new ReportRestockAdapter(ReportRestockActivity.this, itemList);
                        recyclerViewItem.setAdapter(reportRestockAdapter);

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On error only the spinner is hidden; the list, the empty-state views and
                        // result_count stay as they were.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Best seller error", anError.toString());
                    }
                });

    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // A new dialog is built on each call, so it appears after each tap that ends with a
        // permanently denied permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // navigating user to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI makes the settings intent open this app's own details page,
                // where the user can grant storage access by hand.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Started with request code 101 so that any result returned from settings can be
                // told apart from other requests.
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the dialog, and exports stay blocked until both
                // permissions are granted.
                dialog.cancel();
            }
        });
        builder.show();

    }
}
