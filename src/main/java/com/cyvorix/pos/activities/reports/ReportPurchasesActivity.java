/*
 * Shows a purchases report for the business whose id is kept in the "telepos" preferences, lets
 * the user narrow it by period, item and employee, and downloads the same report as a spreadsheet
 * or PDF file. On creation, myCustomOnCreate binds the views and installs every click handler,
 * then getInventories fetches the unfiltered default list. Submitting the filter dialog copies its
 * choices into the selected_* and custom_* fields and calls getInventoriesFilter. Both fetches
 * clear and refill reportPurchasesList, attach a new adapter and set result_count. The two
 * download handlers read result_count and build their query from those same filter fields, so a
 * file always reflects the last submitted filter. Downloads first ask for storage permission
 * through Dexter and then open the saved file with an ACTION_VIEW intent.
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
import com.cyvorix.pos.adapters.ReportPurchasesAdapter;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.Item;
import com.cyvorix.pos.models.Purchases;

import java.io.File;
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
 * Report screen whose setup all happens in the myCustomOnCreate override. The filter state lives
 * in plain String fields so the anonymous listeners and network callbacks below can read and write
 * it after the dialog that set it has closed.
 */
public class ReportPurchasesActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    /**
     * cardViewProgress is made visible when a request or download starts and hidden again in its
     * success and error callbacks. cardViewNoResults takes the place of the table when a fetch
     * returns an empty array.
     */
    CardView cardViewProgress, cardViewNoResults;
    /**
     * Wraps the results table. It is hidden whenever a fetch returns nothing, so that the
     * no-results card shows in its place.
     */
    HorizontalScrollView horizontalScrollView;

    /**
     * Backing list for the adapter. Each fetch clears and refills this same list instance before a
     * new adapter is attached over it.
     */
    private List<Purchases> reportPurchasesList = new ArrayList<>();
    private ReportPurchasesAdapter reportPurchasesAdapter;
    private RecyclerView recyclerViewPurchases;
    /**
     * Filter, PDF and Excel controls. Each gets its click handler in myCustomOnCreate.
     */
    LinearLayout linearLayoutFilterResults, linearLayoutPdf, linearLayoutExcel;

    /**
     * The count line is set from each fetch result. The period caption is set by the date spinner
     * and the custom date picker in the filter dialog, not by the fetch results.
     */
    TextView textViewResultCount, textViewResultPeriod;

    /**
     * Period key sent as the date parameter. It starts as current_week. The spinner maps its
     * positions to current_week, null, today, current_week, last_week, current_month,
     * current_year, custom_date and custom_range.
     */
    String selected_date = "current_week";
    /**
     * The item and user filters hold the literal text null, not Java null, when nothing is chosen,
     * and that text is sent to the server as it is. Otherwise they hold the id of the chosen Item
     * or Employee.
     */
    String selected_user = "null";
    String selected_item = "null";
    /**
     * The custom date and the range bounds also stay as the text null unless the matching period
     * is chosen. The submit handler resets all three before reading the fields, so dates from an
     * earlier filter are not sent again.
     */
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";
    /**
     * File names of the last started downloads. They are kept as fields because the completion
     * callbacks rebuild the file path from them.
     */
    String excel_file = "";
    String pdf_file = "";
    /**
     * Number of rows the last successful fetch returned. It is 0 until a fetch succeeds, and while
     * it is 0 the download handlers show a toast instead of downloading.
     */
    int result_count = 0;

    /**
     * Binds the views, installs the Excel, PDF, filter and back handlers, then starts the default
     * report fetch. The fetch comes last because its callback uses views that must already be
     * bound.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_purchases);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start. The getInventories call at the end of this method shows it again.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        /** No results view */
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // Hidden until a fetch returns an empty array.
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewPurchases = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Vertical list. The adapter is attached only when a fetch response arrives.
        recyclerViewPurchases.setLayoutManager(mLayoutManager);
        recyclerViewPurchases.setItemAnimator(new DefaultItemAnimator());

        /** Result Count */
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewResultPeriod = findViewById(R.id.text_view_result_period);

        /** Excel Download */
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Each tap asks for both storage permissions. Dexter reports the combined outcome to
        // onPermissionsChecked, and the download starts only when all are granted.
        linearLayoutExcel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportPurchasesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    // Called with the combined outcome. The permanent-denial check below is
                    // separate from the grant branch, so any permanently denied permission leads
                    // to the settings dialog instead of a download.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // When permission is granted but the last fetch returned no rows, a
                            // toast is shown and no request is made.
                            if (result_count > 0) {
                                SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                                // If no id is stored, this falls back to the literal text
                                // business_id, and that text is sent in the query.
                                String business_id = shared.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                // Today's date in yyyy-MM-dd form goes into the file name, and
                                // toLowerCase leaves its digits and dashes unchanged. The prefix
                                // and the date are joined with no separator, so every download on
                                // the same day gets the same name.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date now = new Date();
                                String strDate = dateFormat.format(now);
                                // The query carries the same filter values that
                                // getInventoriesFilter posts, including the text null for unset
                                // ones, so the file matches the last submitted filter.
                                String url = "https://pos-api.example/api/v1/report-purchases-generate-excel?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&item_id=" + selected_item + "&user_id=" + selected_user;
                                excel_file = "pos-purchases-report-excel" + strDate.toLowerCase() + ".xls";
                                Log.d("File url", url);
                                // Saves into the shared public Downloads directory under
                                // excel_file. Writing there relies on the storage permission just
                                // granted.
                                AndroidNetworking.download(url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file)
                                        .setTag("downloadTest")
                                        .setPriority(Priority.HIGH)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                                // Only the byte count so far is logged. totalBytes
                                                // is not used.
                                                Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                            }
                                        })
                                        .startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // Progress is hidden before the viewer is launched.
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportPurchasesActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                // Rebuilds the path from the same directory and the
                                                // excel_file field, instead of from a value captured
                                                // when the download began.
                                                File file = new File(Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DOWNLOADS), excel_file);
                                                Uri path = Uri.fromFile(file);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // setDataAndType sets both values in one call,
                                                // because setType on its own would clear the data.
                                                // The system picks an app that accepts the Excel
                                                // MIME type.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(path, "application/vnd.ms-excel");
                                                // If no installed app handles the type, the
                                                // exception is swallowed. The file then stays in
                                                // Downloads, and the only feedback is the Downloaded
                                                // toast.
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // The progress card is hidden on failure too, so the
                                                // screen can be used again.
                                                Log.e("ERROR FILE", error.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportPurchasesActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportPurchasesActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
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
                        // Continuing without explaining lets the system permission dialog appear
                        // directly whenever a rationale would be due.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        /** Pdf Download */
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // Same flow as the Excel handler, except for the pdf endpoint, the .pdf extension and the
        // application/pdf type. A change to one handler usually needs the same change in the
        // other.
        linearLayoutPdf.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportPurchasesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // As with Excel, an empty report shows a toast instead of starting a
                            // download.
                            if (result_count > 0) {
                                SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                                String business_id = shared.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date now = new Date();
                                String strDate = dateFormat.format(now);
                                // Same filter parameters as the Excel query, sent in the query
                                // string.
                                String url = "https://pos-api.example/api/v1/report-purchases-generate-pdf?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&item_id=" + selected_item + "&user_id=" + selected_user;
                                // The name reuses the excel prefix with a .pdf extension. The two
                                // files of one day share a stem and differ only in their
                                // extension.
                                pdf_file = "pos-purchases-report-excel" + strDate.toLowerCase() + ".pdf";
                                Log.d("File url", url);
                                // Saved to the public Downloads directory under pdf_file.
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
                                                Toast.makeText(ReportPurchasesActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                // The path is rebuilt from the pdf_file field in the
                                                // same way as for the Excel file.
                                                File file = new File(Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DOWNLOADS), pdf_file);
                                                Uri path = Uri.fromFile(file);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // The PDF MIME type lets the system choose a PDF
                                                // viewer.
                                                intent.setDataAndType(path, "application/pdf");
                                                try {
                                                    // With no viewer installed, the exception is ignored
                                                    // and the file stays in Downloads.
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                Log.e("ERROR FILE", error.toString());
                                                // The progress card is hidden on failure as well.
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportPurchasesActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportPurchasesActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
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
                        // As in the Excel handler, the system dialog is shown without a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        /** Filter results */
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        // A new dialog and new spinners are built on every tap, so the spinner choices start over
        // each time. The shared filter fields change only when the listeners inside this dialog
        // fire.
        linearLayoutFilterResults.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is created before its view is set, so the submit handler can capture
                // it and dismiss it.
                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportPurchasesActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_purchases, null);
                // This business_id feeds the item and employee list requests below.
                SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                String business_id = shared.getString("business_id", "business_id");

                final EditText editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                final EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                final EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);

                // All date inputs start hidden. The date spinner reveals only the ones its choice
                // needs.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner dropdown_date = dialogView.findViewById(R.id.spinner_date);
                //create a list of items for the spinner.
                List<String> items_date = new ArrayList<String>();
                // Order matters: onItemSelected below maps index i straight to a period key.
                // Inserting or reordering entries means updating that chain to match.
                items_date.add("Select Date");
                items_date.add("All Time");
                items_date.add("Today");
                items_date.add("Current Week");
                items_date.add("Last Week");
                items_date.add("Current Month");
                items_date.add("Current Year");
                items_date.add("Custom Date");
                items_date.add("Custom Range");
                //create an adapter to describe how the items are displayed.
                ArrayAdapter<String> adapter_date = new ArrayAdapter<String>(ReportPurchasesActivity.this, R.layout.spinner_item_black, items_date);
                //set the spinners adapter to the previously created one.
                adapter_date.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dropdown_date.setAdapter(adapter_date);

                // The spinner reports its initial selection, position 0, once it is laid out.
                // Opening the dialog therefore resets selected_date to current_week and the
                // caption to current week before the user picks anything.
                dropdown_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0, the placeholder, uses the same key and caption as Current
                        // Week at position 3.
                        if (i == 0) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current week");
                        }
                        else if (i == 1) {
                            // All Time sends the text null as the date key.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for all time");
                        }
                        else if (i == 2) {
                            // Today sends the key today.
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current date");
                        }
                        else if (i == 3) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current week");
                        }
                        else if (i == 4) {
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for last week");
                        }
                        else if (i == 5) {
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current month");
                        }
                        else if (i == 6) {
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current year");
                        }
                        else if (i == 7) {
                            // Custom Date leaves the caption unchanged here. It is set when a date
                            // is picked in the custom date picker.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        }
                        else if (i == 8) {
                            // Custom Range shows both bound fields. Their values are read only on
                            // submit.
                            selected_date = "custom_range";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.VISIBLE);
                            editTextEndDate.setVisibility(View.VISIBLE);

                            textViewResultPeriod.setText("Results for custom range");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // itemList and the spinner labels grow together, one label per parsed item after
                // the placeholder. Spinner position i therefore maps to itemList index i-1.
                final List<Item> itemList = new ArrayList<>();
                final Spinner dropdown_item = dialogView.findViewById(R.id.spinner_item);
                // The item list is fetched fresh each time the dialog opens. The item spinner has
                // no adapter until the response arrives.
                AndroidNetworking.post("https://pos-api.example/api/v1/item-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("Item response", response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    // Re-parses the response's text form into a new array, which
                                    // the loop below reads.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //create a list of items for the spinner.
                                List<String> items = new ArrayList<String>();
                                // The placeholder at position 0 means no item filter.
                                items.add("Select Item");

                                // A row missing any of the read keys throws before either list is
                                // appended to. Such a row is skipped in both lists, which keeps
                                // their indexes aligned.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        String id = jsonObject.getString("id");
                                        String category_id = jsonObject.getString("category_id");
                                        String business_id = jsonObject.getString("business_id");
                                        String name = jsonObject.getString("name");
                                        String purchase_price = jsonObject.getString("purchase_price");
                                        String selling_price = jsonObject.getString("selling_price");
                                        String image = jsonObject.getString("image");
                                        String track_inventory = jsonObject.getString("track_inventory");
                                        String sku = jsonObject.getString("sku");
                                        String quantity = jsonObject.getString("quantity");
                                        String low_stock_count = jsonObject.getString("low_stock_count");
                                        String barcode = jsonObject.getString("barcode");
                                        String item_type = jsonObject.getString("item_type");
                                        String enabled = jsonObject.getString("enabled");
                                        String serialized_inventory = jsonObject.getString("serialized_inventory");
                                        String user_id = jsonObject.getString("user_id");
                                        String enable_tax = jsonObject.getString("enable_tax");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");
                                        // Arguments are passed in this order, which differs from
                                        // the read order above (business_id comes before
                                        // category_id). Match it against Item's constructor when
                                        // editing.
                                        Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku, quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);
                                        itemList.add(item);

                                        items.add(name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //create an adapter to describe how the items are displayed.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportPurchasesActivity.this, R.layout.spinner_item_black, items);
                                //set the spinners adapter to the previously created one.
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                dropdown_item.setAdapter(adapter);

                                // The listener is attached after the adapter, so the initial
                                // position 0 is also reported once the spinner is laid out.
                                dropdown_item.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // The placeholder sets the item filter back to the text
                                        // null.
                                        if (i == 0) {
                                            selected_item = "null";
                                        }
                                        else {
                                            // The index is offset by one for the placeholder. For
                                            // example, position 2, the second item label, reads
                                            // itemList entry 1.
                                            selected_item = itemList.get(i-1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                            @Override
                            public void onError(ANError error) {
                                // On error the item spinner gets no adapter, and selected_item
                                // keeps its earlier value.
                                Log.d("Item error", error.toString());
                            }
                        });

                // Employees are loaded the same way as items. userList stays aligned with the
                // labels after the placeholder.
                final List<Employee> userList = new ArrayList<>();
                final Spinner dropdown_user = dialogView.findViewById(R.id.spinner_user);
                // Also fetched on every dialog open, with the same business_id.
                AndroidNetworking.post("https://pos-api.example/api/v1/employee-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("Country response", response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //create a list of items for the spinner.
                                List<String> items = new ArrayList<String>();
                                items.add("Select User");

                                // A row that fails to parse is skipped in both userList and the
                                // labels, which keeps their indexes aligned.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        String id = jsonObject.getString("id");
                                        String first_name = jsonObject.getString("first_name");
                                        String last_name = jsonObject.getString("last_name");
                                        String phone_number = jsonObject.getString("phone_number");
                                        String email = jsonObject.getString("email");
                                        String employee_role = jsonObject.getString("employee_role");
                                        String employee_enabled = jsonObject.getString("employee_enabled");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");
                                        Employee employee = new Employee(id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);
                                        userList.add(employee);

                                        // The label is the first and last name joined by a space.
                                        // Selection still maps by index, so employees with the
                                        // same name remain separate choices.
                                        items.add(first_name + " " + last_name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //create an adapter to describe how the items are displayed.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportPurchasesActivity.this, R.layout.spinner_item_black, items);
                                //set the spinners adapter to the previously created one.
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                dropdown_user.setAdapter(adapter);

                                dropdown_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        if (i == 0) {
                                            // The placeholder clears the user filter to the text
                                            // null, including on the initial report when the
                                            // spinner is laid out.
                                            selected_user = "null";
                                        }
                                        else {
                                            // Offset by one for the placeholder, as with items.
                                            selected_user = userList.get(i-1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                            @Override
                            public void onError(ANError error) {
                                // On error the user spinner gets no adapter, and selected_user
                                // keeps its earlier value.
                                Log.d("Country error", error.toString());
                            }
                        });

                // Opens a date picker on touch-down instead of letting the user type. Returning
                // true consumes the touch-down, so the EditText's own handling of that event is
                // skipped.
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The picker opens on today's date each time, not on the value already
                            // in the field.
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportPurchasesActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            // DatePicker months are zero-based, so monthOfYear 8
                                            // becomes 9 and is padded to 09. The day is appended
                                            // without padding, so the 5th gives text ending in
                                            // -09-5.
                                            int month = monthOfYear+1;
                                            String monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextCustomDate.setText(year + "-" + monthString
                                                    + "-" + dayOfMonth);

                                            // The caption for a custom date is set only here, once
                                            // a date is picked.
                                            textViewResultPeriod.setText("Results for date - " + year + "-" + monthString
                                                    + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            // Returning true below applies only to the touch-down that opened the
                            // picker. Other touch events return false.
                            datePickerDialog.show();

                            return true;
                        }
                        return false;
                    }

                });

                // Same picker as for the custom date, but it writes only the start field and
                // leaves the caption as the spinner set it.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportPurchasesActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            // Same zero-based month fix and zero padding for the
                                            // month, with the day left unpadded.
                                            int month = monthOfYear+1;
                                            String monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextStartDate.setText(year + "-" + monthString
                                                    + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                            return true;
                        }
                        return false;
                    }

                });

                // Same picker again for the end bound. The start and end fields are compared only
                // on submit.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportPurchasesActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            // Same month conversion as the other pickers.
                                            int month = monthOfYear+1;
                                            String monthString = String.valueOf(month);
                                            if (month < 10) {
                                                monthString = "0" + month;
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextEndDate.setText(year + "-" + monthString
                                                    + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                            return true;
                        }
                        return false;
                    }

                });

                // This back control inside the dialog ends the whole activity through finish, not
                // just the dialog.
                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // Submit checks the inputs the chosen period needs, runs the filtered fetch and
                // closes the dialog. A failed check returns early and leaves the dialog open.
                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                buttonSubmit.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset first, so only the custom_date period sends a real date.
                        custom_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_date")) {
                            custom_date = editTextCustomDate.getText().toString();
                            // An empty field gets an error message and the handler returns, so no
                            // request is sent.
                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }

                        // Both bounds are reset, so they are sent only for custom_range.
                        custom_start_date = "null";
                        custom_end_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_range")) {
                            custom_start_date = editTextStartDate.getText().toString();
                            // A missing start date stops the submit before the end date is read.
                            if (TextUtils.isEmpty(custom_start_date)) {
                                (editTextStartDate).setError("Enter start date");
                                return;
                            }

                            custom_end_date = editTextEndDate.getText().toString();
                            if (TextUtils.isEmpty(custom_end_date)) {
                                (editTextEndDate).setError("Enter end date");
                                return;
                            }

                            // The bounds are parsed only to check their order, and the server
                            // receives the original text. Equal dates pass, because only a
                            // compareTo result greater than 0 stops the submit.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date dateStart = sdf.parse(custom_start_date);
                                Date dateEnd = sdf.parse(custom_end_date);
                                // When the start is later than the end, a toast is shown and the
                                // dialog stays open.
                                if (dateStart.compareTo(dateEnd) >0) {
                                    Toast.makeText(ReportPurchasesActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                // A bound that cannot be parsed is only logged, and the submit
                                // goes on to the fetch with that text.
                                e.printStackTrace();
                            }
                        }

                        // The fetch is asynchronous, so the dialog closes right away and the list
                        // updates when the response arrives.
                        getInventoriesFilter();

                        dialogBuilder.dismiss();
                    }
                });

                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        // The screen's own back control closes the activity.
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loads the default report once all views and handlers are in place.
        getInventories();
    }

    /**
     * Loads the default report by sending only business_id, so the period, item and user are left
     * to the server. Its response handling matches getInventoriesFilter line for line.
     */
    private void getInventories() {
        SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = shared.getString("business_id", "business_id");
        // The progress card stays up until either callback hides it.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/report-purchases-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Clears the shared list before refilling it, so rows from an earlier
                        // fetch never mix with the new ones.
                        if (reportPurchasesList.size() > 0) {
                            reportPurchasesList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            // Re-parses the response's text form into a new array for the loop
                            // below.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array swaps the table for the no-results card. Any other length
                        // shows the table.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        }
                        else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // result_count is the raw array length, taken before parsing. A row
                        // skipped for a missing key is still counted in the caption and in the
                        // download check.
                        result_count = jsonArray.length();
                        // The count text is built from result_count. For example, 3 rows give
                        // "Currenty showing 3 results".
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String item_id = jsonObject.getString("item_id");
                                String item_name = jsonObject.getString("item_name");
                                String quantity = jsonObject.getString("quantity");
                                String transaction_type = jsonObject.getString("transaction_type");
                                String user_id = jsonObject.getString("user_id");
                                String price = jsonObject.getString("price");
                                String total_amount = jsonObject.getString("total_amount");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");
                                // Arguments are passed in this order, which differs from the read
                                // order (quantity, then price and total_amount, then
                                // transaction_type). Match it against the Purchases constructor
                                // when editing.
                                Purchases purchases = new Purchases(id, item_id, item_name, quantity, price, total_amount, transaction_type, user_id, user_name, created_at, updated_at);
                                reportPurchasesList.add(purchases);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Every response builds a new adapter over the refilled list instead of
                        // updating the old one.
                        reportPurchasesAdapter = new ReportPurchasesAdapter(ReportPurchasesActivity.this, reportPurchasesList);
                        recyclerViewPurchases.setAdapter(reportPurchasesAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        // On error the list, the count and the attached adapter stay as they were.
                        // Only the progress card is hidden.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Purchases error", error.toString());
                    }
                });
    }

    /**
     * Loads the report for the submitted filter by posting all seven parameters in the body, with
     * the text null for unset ones. For example, a Today filter for one item sends date=today,
     * custom_date=null, both range bounds as null, item_id set to that item's id and user_id=null.
     */
    private void getInventoriesFilter() {
        SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = shared.getString("business_id", "business_id");
        // Shown until the response or the error arrives.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/report-purchases-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("item_id", selected_item)
                .addBodyParameter("user_id", selected_user)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Clears the previous results before refilling, as getInventories does.
                        if (reportPurchasesList.size() > 0) {
                            reportPurchasesList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The same empty-state switch as in getInventories.
                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        }
                        else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // Counts every returned row, including any that fail to parse below. This
                        // is the value the download handlers check.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String item_id = jsonObject.getString("item_id");
                                String item_name = jsonObject.getString("item_name");
                                String quantity = jsonObject.getString("quantity");
                                String transaction_type = jsonObject.getString("transaction_type");
                                String user_id = jsonObject.getString("user_id");
                                String price = jsonObject.getString("price");
                                String total_amount = jsonObject.getString("total_amount");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");
                                // Same Purchases argument order as in getInventories.
                                Purchases purchases = new Purchases(id, item_id, item_name, quantity, price, total_amount, transaction_type, user_id, user_name, created_at, updated_at);
                                reportPurchasesList.add(purchases);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is attached over the refilled list.
                        reportPurchasesAdapter = new ReportPurchasesAdapter(ReportPurchasesActivity.this, reportPurchasesList);
                        recyclerViewPurchases.setAdapter(reportPurchasesAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        // Failure leaves the previous results and count in place.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Purchases error", error.toString());
                    }
                });
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Offered only from the permission callbacks when a permission is permanently denied. The
        // positive button cancels this dialog and then opens the app details screen, while the
        // negative button only cancels it.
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
        // Opens the system page for this app's own details, where the user can grant storage
        // access by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with getPackageName picks out this app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 marks the return from the settings screen.
        startActivityForResult(intent, 101);
    }
}
