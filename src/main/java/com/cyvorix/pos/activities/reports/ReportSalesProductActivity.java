/*
 * Shows a per-item sales report for the business whose id is kept in the app's private
 * preferences, with each row, a grand total and a row count filled from a JSON array that a
 * reporting endpoint returns. The screen first loads a default report with no filters. After that,
 * the filter dialog writes the period, customer, user and payment choices into shared fields, and
 * its submit button validates any custom dates before it asks the filter endpoint for a new
 * report. Both kinds of load rebuild the list, the summary and which views are visible in the same
 * way. The Excel and PDF buttons ask for storage permissions and then download a file the server
 * builds from those same shared fields into the public Downloads folder, where it is handed to a
 * viewer app.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.text.TextUtils;
import android.util.Log;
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
import com.cyvorix.pos.adapters.ReportSaleProductAdapter;
import com.cyvorix.pos.models.Customer;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.ReportSaleProduct;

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
 * A single screen whose state lives in the fields below. The filter dialog, the download buttons
 * and the two fetch methods all read or write these fields, so the order in which the user acts
 * decides which filter values a request carries.
 */
public class ReportSalesProductActivity extends BaseActivity {

    private RecyclerView recyclerViewReportSaleProduct;
    /**
     * The same list instance is kept for the life of the screen. Each response clears it and
     * refills it, and then a new adapter wraps it, so the rows shown are only those from the
     * latest successful response.
     */
    private List<ReportSaleProduct> reportSaleProductList = new ArrayList<>();
    private ReportSaleProductAdapter reportSaleProductAdapter;
    RelativeLayout relativeLayout;
    CardView cardViewNoResults, cardViewProgress;
    TextView textViewResultPeriod, textViewResultCount, textViewTotalAmount, textViewSaleCount;
    LinearLayout linearLayoutSummary;
    /**
     * The period key sent to the filter endpoint and in the export URLs. The date spinner sets it
     * to "null", "today", "current_week", "last_week", "current_month", "current_year",
     * "custom_date" or "custom_range". The starting value matches the period the spinner writes
     * for its placeholder.
     */
    String selected_date = "current_week";
    /**
     * The payment filter as it goes out on the wire: "cash", "credit", or the text "null" when the
     * placeholder is chosen.
     */
    String selected_payment = "null";
    /**
     * The id of the chosen employee, taken from the employee list in the filter dialog, or the
     * text "null" when none is chosen.
     */
    String selected_user = "null";
    /**
     * The id of the chosen customer, taken from the customer list in the filter dialog, or the
     * text "null" when none is chosen.
     */
    String selected_customer = "null";
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults;
    /**
     * Only the submit button writes the three custom date fields. Each submit first resets them to
     * "null" and then fills in only the ones the chosen period needs, so a value left over from an
     * earlier mode never goes out with another period.
     */
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";
    /**
     * The download request and its completion handler share the export file names through these
     * fields. The handler reads the field when the download finishes, so it opens whatever name
     * was written last.
     */
    String excel_file = "";
    String pdf_file = "";
    /**
     * The number of rows in the last report response, including any row that failed to parse. The
     * download buttons refuse to export while it is zero.
     */
    int result_count = 0;
    HorizontalScrollView horizontalScrollView;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // The view ids found below are looked up in this layout, so setting the content view has
        // to come before any of them.
        setContentView(R.layout.activity_report_sales_products);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card, the no-results card and the summary all start hidden. A fetch shows
        // the progress card, and its response decides whether the no-results card or the summary
        // becomes visible.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);
        recyclerViewReportSaleProduct = findViewById(R.id.recycler_view);
        // A vertical linear layout manager gives one report row per line. The horizontal scroll
        // view around the list lets wide rows scroll sideways.
        RecyclerView.LayoutManager layoutManagerCategory = new LinearLayoutManager(this);
        recyclerViewReportSaleProduct.setLayoutManager(layoutManagerCategory);
        recyclerViewReportSaleProduct.setItemAnimator(new DefaultItemAnimator());

        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewTotalAmount = findViewById(R.id.text_view_total_sales);
        textViewSaleCount = findViewById(R.id.text_view_total_count);

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutSummary.setVisibility(View.GONE);

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Exports the current report as a spreadsheet. Storage permission comes first, then a
        // non-empty result, then the download, and last an attempt to open the file.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dexter requests write and read storage permission together. The listener below
                // only gets one report, once every request has been answered.
                Dexter.withActivity(ReportSalesProductActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            // Both branches below can run on one callback. The export only starts
                            // when every permission is granted, and the settings dialog only
                            // appears when at least one was permanently denied.
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // result_count comes from the last report response. A report
                                    // with zero rows therefore shows a toast and starts no network
                                    // call.
                                    if(result_count > 0){
                                        SharedPreferences sp = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        // When no id is stored, the default value (the key name
                                        // itself) is put into the URL instead.
                                        String business_id = sp.getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        // The date pattern gives the file name a day stamp. Two
                                        // exports on the same day get the same name and so point
                                        // at the same file in Downloads.
                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        // The query string is built by joining the shared filter
                                        // fields as they are, so the server gets the same values
                                        // the filter request sends as form fields, including the
                                        // text "null" for unset filters.
                                        String file_excel_url = "https://pos-api.example/api/v1/report-sales-product-generate-excel?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&customer_id=" + selected_customer + "&user_id=" + selected_user + "&payment_method=" + selected_payment;
                                        // The name is a fixed prefix, the formatted day and
                                        // ".xls". toLowerCase leaves a purely numeric date
                                        // unchanged.
                                        excel_file = "turepos-sale-product-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";
                                        Log.d("File url", file_excel_url);

                                        // The body is written straight into the public Downloads
                                        // folder under excel_file. That is why the storage
                                        // permissions above have to be granted before this call is
                                        // reached.
                                        AndroidNetworking.download(file_excel_url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file).setTag("downloadTest").setPriority(Priority.HIGH).build().setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        // Progress is only logged. totalBytes is not used,
                                                        // so the screen shows no percentage, just the
                                                        // progress card.
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        // The progress card is hidden before the viewer is
                                                        // launched, so it does not stay up if the user comes
                                                        // back from the viewer.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportSalesProductActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        // The path is rebuilt from the same Downloads folder
                                                        // and the excel_file field that the download was
                                                        // given, so the file opened is the one just written,
                                                        // as long as no other export changed the field in
                                                        // the meantime.
                                                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file);
                                                        Uri fileuri = Uri.fromFile(file);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // The MIME type set on the next line, not the file
                                                        // extension, decides which apps are offered to open
                                                        // the file.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.setDataAndType(fileuri, "application/vnd.ms-excel");
                                                        // When no installed app accepts the spreadsheet MIME
                                                        // type, the exception is caught and nothing else
                                                        // happens. The "Downloaded!" toast is the only sign
                                                        // the file exists.
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        // On failure the error is logged and the progress
                                                        // card is hidden. No partial file is opened.
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportSalesProductActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        // A long toast stands in for the export when the last
                                        // report was empty.
                                        Toast.makeText(ReportSalesProductActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // show alert dialog navigating to Settings
                                    showSettingsDialog();
                                }
                            }
                            // No explanation is shown before the system asks again. Continuing the
                            // token simply shows the system permission prompt.
                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        // Exports the current report as a PDF. It follows the same steps as the Excel button and
        // differs only in the endpoint, the file extension and the MIME type given to the viewer.
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two storage permissions are requested, and the listener behaves as it
                // does in the Excel export.
                Dexter.withActivity(ReportSalesProductActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // An empty last result blocks the PDF download in the same
                                    // way.
                                    if(result_count > 0){
                                        SharedPreferences sp = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                        // When no id is stored, the key name goes into the URL in
                                        // its place.
                                        String business_id = sp.getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        // The query parameters are identical to the Excel URL, so
                                        // both exports describe the same filtered report.
                                        String file_pdf_url = "https://pos-api.example/api/v1/report-sales-product-generate-pdf?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&customer_id=" + selected_customer + "&user_id=" + selected_user + "&payment_method=" + selected_payment;
                                        // The name uses the same prefix and day stamp as the
                                        // spreadsheet, with ".pdf" at the end. Because the
                                        // extensions differ, a PDF and a spreadsheet from the same
                                        // day do not overwrite each other.
                                        pdf_file = "turepos-sale-product-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";
                                        Log.d("File url", file_pdf_url);
                                        // The PDF is written into the public Downloads folder
                                        // under pdf_file.
                                        AndroidNetworking.download(file_pdf_url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), pdf_file).setTag("downloadTest").setPriority(Priority.HIGH).build().setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        // The progress card is hidden before the PDF viewer
                                                        // is launched.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportSalesProductActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        // The path is rebuilt from the Downloads folder and
                                                        // the pdf_file field, so it points at the file that
                                                        // was just written.
                                                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file);
                                                        Uri fileuri = Uri.fromFile(file);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.setDataAndType(fileuri, "application/pdf");
                                                        try {
                                                            // If no app can show PDFs, the exception is caught
                                                            // and nothing else happens.
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        // A failed PDF download is logged, the progress card
                                                        // is hidden and a short toast is shown.
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportSalesProductActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        // An empty last report produces a toast instead of a PDF
                                        // download.
                                        Toast.makeText(ReportSalesProductActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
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
                                // The system prompt is shown again, with no custom rationale
                                // first.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        // Builds a fresh filter dialog on every tap. Its spinners write straight into the
        // activity's filter fields as soon as a selection changes, so the fields already hold the
        // new choices before submit, and cancelling is what puts the old ones back.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new dialog, so none of the spinner positions or date text
                // from an earlier opening are carried over.
                AlertDialog dialogBuilder = new AlertDialog.Builder(ReportSalesProductActivity.this).create();
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_filter_sale, null);

                // These values are captured before the spinners can fire, because the date,
                // customer, user and payment spinners all report their first position once shown,
                // and that overwrites the fields.
                final String previous_date = selected_date;
                final String previous_customer = selected_customer;
                final String previous_user = selected_user;
                final String previous_payment = selected_payment;
                // The period label is saved too, since the date spinner and the date pickers
                // rewrite it while the dialog is open.
                final CharSequence previous_period = textViewResultPeriod.getText();

                SharedPreferences sp = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                // This id is sent with both list requests below. When nothing is stored, the key
                // name is sent instead.
                String business_id = sp.getString("business_id", "business_id");

                EditText editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                // All three date inputs start hidden. Only picking "Custom Date" (one field) or
                // "Custom Range" (two fields) makes them visible.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                // The order of this list defines the spinner positions that the listener's
                // if-chain tests. An entry inserted here would shift every period after it.
                List<String> list1 = new ArrayList<String>();
                list1.add("Select Date");
                list1.add("All Time");
                list1.add("Today");
                list1.add("Current Week");
                list1.add("Last Week");
                list1.add("Current Month");
                list1.add("Current Year");
                list1.add("Custom Date");
                list1.add("Custom Range");
                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(ReportSalesProductActivity.this, R.layout.spinner_item_black, list1);
                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(dataAdapter1);
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the "Select Date" placeholder, but it still sets the week
                        // filter. The spinner reports its first position once it is shown, so
                        // opening the dialog resets the period to the current week, the same as
                        // position 3 and the field's starting value. Cancelling the dialog
                        // restores the period in effect.
                        if(position == 0){
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        }else if(position == 1){
                            // "All Time" sends the text "null" as the period key.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");
                        }else if(position == 2){
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");
                        }else if(position == 3){
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        }else if(position == 4){
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");
                        }else if(position == 5){
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        }else if(position == 6){
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");
                        }else if(position == 7){
                            // This branch leaves the period label alone. The custom-date picker
                            // writes it once a day is picked, so until then the label still shows
                            // the previous period.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        }else if(position == 8){
                            // The label changes at once for a range, and the start and end pickers
                            // leave it alone afterwards.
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

                // This list and the display list built in the response handler stay in step. Each
                // customer is added to both, or to neither, so display position p maps to
                // customerList index p-1.
                final List<Customer> customerList = new ArrayList<>();
                final Spinner spinnerCustomer = dialogView.findViewById(R.id.spinner_customer);
                // The list arrives asynchronously, so the customer spinner stays empty until the
                // response comes. If the request fails, it stays empty and selected_customer keeps
                // whatever value it had.
                AndroidNetworking.post("https://pos-api.example/api/v1/customer-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {

                                Log.d("Customer response", response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    // The array is rebuilt from its own string form, which makes a
                                    // separate copy with the same entries.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<String> list = new ArrayList<String>();
                                // The placeholder takes position 0, which is why the listener
                                // subtracts one from the position.
                                list.add("Select Customer");
                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String first_name = jsonObject.getString("first_name");
                                        String last_name = jsonObject.getString("last_name");
                                        String phone_number = jsonObject.getString("phone_number");
                                        String email = jsonObject.getString("email");
                                        String notes = jsonObject.getString("notes");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");

                                        // The customer is only created after every field has been
                                        // read. An entry missing any of these keys throws before
                                        // either list is changed, so it is skipped in both.
                                        Customer customer = new Customer(id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                                        customerList.add(customer);

                                        // The display text is "first last". Two customers with the
                                        // same name appear as two separate entries.
                                        list.add(first_name + " " + last_name);
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReportSalesProductActivity.this, R.layout.spinner_item_black, list);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCustomer.setAdapter(dataAdapter);
                                // The listener is attached after the adapter is set. The first
                                // selection it reports is the placeholder, so when the list loads,
                                // the customer filter goes back to "null", the same way the date
                                // spinner resets the period.
                                spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if(position == 0){
                                            selected_customer = "null";
                                        }else{
                                            // For example, position 2 reads customerList index 1,
                                            // the second customer that parsed, and stores its id.
                                            selected_customer = customerList.get(position-1).getId();
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            }
                            @Override
                            public void onError(ANError error) {
                                // On failure the error is only logged, and the spinner has no
                                // entries.
                                Log.d("Customer error", error.toString());
                            }
                        });

                // This list is kept in step with the user display list in the same way as the
                // customer list: entry p in the spinner is userList index p-1.
                final List<Employee> userList = new ArrayList<>();
                final Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);
                // The employee list is fetched asynchronously for the same business id, and the
                // user spinner stays empty until the response arrives.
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
                                    // The array is copied from its string form before the loop
                                    // reads it.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<String> list = new ArrayList<String>();
                                // The placeholder at position 0 stands for "no user filter".
                                list.add("Select User");
                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String first_name = jsonObject.getString("first_name");
                                        String last_name = jsonObject.getString("last_name");
                                        String phone_number = jsonObject.getString("phone_number");
                                        String email = jsonObject.getString("email");
                                        // The server's keys "employee_role" and "employee_enabled"
                                        // go into the role and enable arguments.
                                        String role = jsonObject.getString("employee_role");
                                        String enable = jsonObject.getString("employee_enabled");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");

                                        // An entry missing any of the keys read above throws
                                        // before this line, so it is missing from both lists and
                                        // they stay aligned.
                                        Employee employee = new Employee(id, first_name, last_name, phone_number, email, role, enable, created_at, updated_at);
                                        userList.add(employee);

                                        list.add(first_name + " " + last_name);
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReportSalesProductActivity.this, R.layout.spinner_item_black, list);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUser.setAdapter(dataAdapter);
                                // Attached after the adapter, this listener first sees position 0
                                // and resets selected_user to "null" when the list loads.
                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if(position == 0){
                                            selected_user = "null";
                                        }else{
                                            // For example, position 1 stores the id of the first
                                            // employee that parsed.
                                            selected_user = userList.get(position-1).getId();
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            }
                            @Override
                            public void onError(ANError error) {
                                // A failed employee request is only logged, and the user spinner
                                // stays empty.
                                Log.d("Country error", error.toString());
                            }
                        });

                // A fixed list, so the positions 0 to 2 tested below are known ahead of time.
                Spinner spinnerPayment = dialogView.findViewById(R.id.spinner_payment_method);
                List<String> list4 = new ArrayList<String>();
                list4.add("Select Payment");
                list4.add("Cash");
                list4.add("Credit");
                ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(ReportSalesProductActivity.this, R.layout.spinner_item_black, list4);
                dataAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPayment.setAdapter(dataAdapter4);
                spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 resets selected_payment to "null", like the customer and
                        // user spinners do on their placeholder.
                        if(position == 0){
                            selected_payment = "null";
                        }else if(position == 1){
                            // Payment values go out in lower case, while the spinner shows them
                            // capitalised.
                            selected_payment = "cash";
                        }else if(position == 2){
                            selected_payment = "credit";
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                // Tapping the custom date field opens a date picker instead of the keyboard, and
                // the picker's choice is written into the field.
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the first touch opens the picker, and returning true consumes it.
                        // Any other touch action returns false and falls through to the field's
                        // own handling.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Show DatePickerDialog when EditText is touched
                            Calendar calendar = Calendar.getInstance();
                            // The picker opens on today's date. Its month is zero-based, just like
                            // Calendar's.
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesProductActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // Set selected date in EditText
                                            int mon = month + 1;
                                            // The month is shifted from zero-based to one-based
                                            // before it is formatted.
                                            String monthString = String.valueOf(mon);
                                            // Only the month is padded. With month index 2 and day
                                            // 5, the text becomes year-03-5, which still parses
                                            // with the yyyy-MM-dd pattern used at submit.
                                            if (mon < 10) {
                                                monthString = "0" + mon;
                                            }
                                            // This text is what submit reads into custom_date, so
                                            // it is the value that goes to the server.
                                            editTextCustomDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                            // The period label for a single custom date is set
                                            // here, not by the spinner.
                                            textViewResultPeriod.setText("Results for date - " + year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    },
                                    year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                // The start date of a custom range is picked the same way as a single custom date.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Show DatePickerDialog when EditText is touched
                            Calendar calendar = Calendar.getInstance();
                            // The start picker also opens on today's date.
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesProductActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // Set selected date in EditText
                                            int mon = month + 1;
                                            String monthString = String.valueOf(mon);
                                            // The month is padded and the day is not, so the text
                                            // matches what submit parses.
                                            if (mon < 10) {
                                                monthString = "0" + mon;
                                            }
                                            // Only the field is written. The label keeps the
                                            // "custom range" text the spinner set.
                                            editTextStartDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    },
                                    year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                // The end date of a custom range uses the same picker flow.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Show DatePickerDialog when EditText is touched
                            Calendar calendar = Calendar.getInstance();
                            // The end picker also opens on today's date.
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesProductActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                            // Set selected date in EditText
                                            int mon = month + 1;
                                            String monthString = String.valueOf(mon);
                                            // The month is padded the same way as for the start
                                            // date.
                                            if (mon < 10) {
                                                monthString = "0" + mon;
                                            }
                                            // Submit compares this text against the start date
                                            // before it sends the range.
                                            editTextEndDate.setText(year + "-" + monthString + "-" + dayOfMonth);
                                        }
                                    },
                                    year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                // This back control finishes the whole report screen, not only the dialog, and the
                // cancel listener does not run.
                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                // Validates the inputs the chosen period needs, fills the custom date fields and
                // runs the filtered fetch. Any return below leaves the dialog open so the user can
                // correct the input.
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reset happens before the mode check, so choosing any period other
                        // than "Custom Date" sends the text "null" here.
                        custom_date = "null";
                        // The comparison ignores case, and the spinner only ever writes lower-case
                        // keys.
                        if(selected_date.equalsIgnoreCase("custom_date")){
                            custom_date = editTextCustomDate.getText().toString();
                            // An empty field shows an inline error, and no request is made.
                            if(TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }
                        // Both range ends are reset on every submit, so a non-range period always
                        // sends "null" for them.
                        custom_start_date = "null";
                        custom_end_date = "null";
                        if(selected_date.equalsIgnoreCase("custom_range")){
                            custom_start_date = editTextStartDate.getText().toString();
                            // The start date is checked first. The end field is only looked at
                            // once a start date is present.
                            if(TextUtils.isEmpty(custom_start_date)) {
                                editTextStartDate.setError("Enter start date");
                                return;
                            }
                            custom_end_date = editTextEndDate.getText().toString();
                            if(TextUtils.isEmpty(custom_end_date)) {
                                editTextEndDate.setError("Enter end date");
                                return;
                            }
                            // Both texts come from the pickers in year-month-day form, so parsing
                            // with this pattern turns them into comparable dates.
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date startDate = sdf.parse(custom_start_date);
                                Date endDate = sdf.parse(custom_end_date);
                                // Only a start date later than the end date is rejected. Equal
                                // dates pass, and so does a start of day 3 with an end of day 9 in
                                // the same month.
                                if(startDate.compareTo(endDate) > 0){
                                    Toast.makeText(ReportSalesProductActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                // A parse failure is only logged, and the request below still goes
                                // out with the raw texts.
                                e.printStackTrace();
                            }
                        }
                        // The fetch reads the shared fields that have just been set. dismiss()
                        // does not trigger the cancel listener, so the submitted choices stay in
                        // effect.
                        getReportSaleProductsFilter();
                        dialogBuilder.dismiss();
                    }
                });

                // Cancelling (by back or by touching outside) restores the filter fields and the
                // label saved when the dialog opened. The custom date fields need no restoring,
                // since only submit writes them.
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_date = previous_date;
                        selected_customer = previous_customer;
                        selected_user = previous_user;
                        selected_payment = previous_payment;
                        textViewResultPeriod.setText(previous_period);
                    }
                });
                // The inflated layout is attached to the dialog before it is shown, and the
                // spinners inside start reporting selections once it is displayed.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // The screen's own back control closes the activity.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The unfiltered default report loads once, when the screen is created.
        getReportSaleProducts();
    }

    /**
     * Loads the default report, which is requested by business id alone, with none of the filter
     * fields. It then fills the list, the summary and result_count in the same way as the filtered
     * load.
     */
    private void getReportSaleProducts() {
        SharedPreferences sp = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // When no business id is stored, the key name is posted instead.
        String business_id = sp.getString("business_id", "business_id");
        cardViewProgress.setVisibility(View.VISIBLE);
        // The progress card, shown just before this request, stays up until either callback hides
        // it.
        AndroidNetworking.post("https://pos-api.example/api/v1/report-sales-product-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // The old rows are cleared before parsing, so a response replaces the
                        // report and never adds to it.
                        if(reportSaleProductList.size() > 0){
                            reportSaleProductList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            // The array is copied from its string form before the rows are read
                            // from it.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array shows the no-results card and hides both the table and
                        // the summary. Any other size reverses all three.
                        if(jsonArray.length() == 0){
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        }else{
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }
                        // This count includes rows skipped below because of missing keys. The
                        // "Currenty showing" text, the sale count and the export check all use it.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        // The grand total is the sum of each parsed row's total_amount.
                        double grandTotalAmount = 0;
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String receipt_no = jsonObject.getString("receipt_no");
                                String sale_id = jsonObject.getString("sale_id");
                                String item_id = jsonObject.getString("item_id");
                                String item_name = jsonObject.getString("item_name");
                                String price = jsonObject.getString("price");
                                String quantity = jsonObject.getString("quantity");
                                String total_amount = jsonObject.getString("total_amount");
                                // This business_id comes from the row. It shadows the stored id
                                // read at the top of the method.
                                String business_id = jsonObject.getString("business_id");
                                String business_name = jsonObject.getString("business_name");
                                String business_address = jsonObject.getString("business_address");
                                String customer_id = jsonObject.getString("customer_id");
                                String customer_name = jsonObject.getString("customer_name");
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // The constructor's argument order differs from the order the keys
                                // are read in. The business and customer fields come before the
                                // item fields.
                                ReportSaleProduct productSaleProduct = new ReportSaleProduct(
                                        id, receipt_no, sale_id, business_id, business_name, business_address, customer_id,
                                        customer_name, user_id, user_name, item_id, item_name, price, quantity, total_amount,
                                        created_at, updated_at
                                );
                                reportSaleProductList.add(productSaleProduct);
                                // Totals are summed as doubles. For example, rows with
                                // total_amount "12.50" and "7.50" give 20.0, which is shown as
                                // "20.0".
                                grandTotalAmount = grandTotalAmount + Double.parseDouble(total_amount);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The total is shown as the plain string form of the double, with no
                        // currency or rounding.
                        textViewTotalAmount.setText(String.valueOf(grandTotalAmount));
                        // The sale count shown is the number of rows returned, the same number as
                        // result_count.
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));
                        // A new adapter is created on every response over the refilled shared
                        // list. Setting it makes the table redraw with the new rows.
                        reportSaleProductAdapter = new ReportSaleProductAdapter(ReportSalesProductActivity.this, reportSaleProductList);
                        recyclerViewReportSaleProduct.setAdapter(reportSaleProductAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        // A failed request hides the progress card. The previous rows, counts and
                        // visibility stay as they were.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportSaleProduct error", error.toString());
                    }
                });
    }

    /**
     * Loads the report using every shared filter field. Only submit in the filter dialog calls it,
     * after it has set the custom date fields.
     */
    private void getReportSaleProductsFilter() {
        SharedPreferences sp = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sp.getString("business_id", "business_id");
        cardViewProgress.setVisibility(View.VISIBLE);
        // Unset filters are sent as the text "null", and the period goes in the "date" field.
        AndroidNetworking.post("https://pos-api.example/api/v1/report-sales-product-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("customer_id", selected_customer)
                .addBodyParameter("user_id", selected_user)
                .addBodyParameter("payment_method", selected_payment)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The response is handled exactly as in the default load: the rows are
                        // replaced, the views toggled, and the counts and total recomputed.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Previous rows are cleared so the filtered result replaces the earlier
                        // one.
                        if(reportSaleProductList.size() > 0){
                            reportSaleProductList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            // The array is copied from its string form before reading.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty filtered result shows the no-results card in place of the table
                        // and summary.
                        if(jsonArray.length() == 0){
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        }else{
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }
                        // result_count now reflects the filtered report, so later exports depend
                        // on whether this result is empty.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        // The total starts from zero for the filtered rows.
                        double grandTotalAmount = 0;
                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String receipt_no = jsonObject.getString("receipt_no");
                                String sale_id = jsonObject.getString("sale_id");
                                String item_id = jsonObject.getString("item_id");
                                String item_name = jsonObject.getString("item_name");
                                String price = jsonObject.getString("price");
                                String quantity = jsonObject.getString("quantity");
                                String total_amount = jsonObject.getString("total_amount");
                                // This is the row's own business id, shadowing the stored one.
                                String business_id = jsonObject.getString("business_id");
                                String business_name = jsonObject.getString("business_name");
                                String business_address = jsonObject.getString("business_address");
                                String customer_id = jsonObject.getString("customer_id");
                                String customer_name = jsonObject.getString("customer_name");
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                ReportSaleProduct productSaleProduct = new ReportSaleProduct(
                                        id, receipt_no, sale_id, business_id, business_name, business_address, customer_id,
                                        customer_name, user_id, user_name, item_id, item_name, price, quantity, total_amount,
                                        created_at, updated_at
                                );
                                reportSaleProductList.add(productSaleProduct);
                                // Each parsed row's total_amount is added to the running double
                                // total.
                                grandTotalAmount = grandTotalAmount + Double.parseDouble(total_amount);
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        textViewTotalAmount.setText(String.valueOf(grandTotalAmount));
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));
                        // A new adapter shows the filtered rows.
                        reportSaleProductAdapter = new ReportSaleProductAdapter(ReportSalesProductActivity.this, reportSaleProductList);
                        recyclerViewReportSaleProduct.setAdapter(reportSaleProductAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        // On failure the earlier report stays on screen, and only the progress
                        // card is hidden.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportSaleProduct error", error.toString());
                    }
                });
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Shown when Dexter reports a permanently denied permission, since the system will no
        // longer prompt and the permission can then only be granted from the app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the settings screen is launched.
                dialog.cancel();
                openSettings();
            }
        });
        // Cancelling just closes the dialog. The export does not run.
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
        // Opens the system details page for this app so the user can grant storage permission
        // there.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name points the settings screen at this
        // app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The settings page opens with request code 101.
        startActivityForResult(intent, 101);
    }
}
