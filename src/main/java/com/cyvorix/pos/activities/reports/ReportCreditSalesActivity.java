/*
 * Shows one business's credit-sales report: on creation it loads a default list from the server,
 * and a filter dialog narrows the list by period and customer. The same filter can be downloaded
 * as an Excel or PDF file and opened in a viewer app. The filter lives in a few shared string
 * fields (selected_date, selected_customer, custom_date, custom_start_date, custom_end_date). The
 * dialog writes them, the filter request sends them in its body, and both download buttons put
 * them in their URL query. Each server response clears and refills reportSaleList, updates the
 * summary views and sets result_count, which later decides whether a download may start. The order
 * is: myCustomOnCreate wires the views and calls getReportSales; submitting the dialog calls
 * getReportSalesFilter.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.cyvorix.pos.adapters.ReportSaleAdapter;
import com.cyvorix.pos.models.Customer;
import com.cyvorix.pos.models.ReportSale;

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
 * Report screen for credit sales; all state lives in the fields below and is read and written on
 * the main thread by view and network callbacks.
 */
public class ReportCreditSalesActivity extends BaseActivity {

    /**
     * Shared by both loaders: each response clears it, refills it and hands it to a freshly built
     * ReportSaleAdapter, so the list always holds exactly the rows of the latest successful
     * response.
     */
    private List<ReportSale> reportSaleList=new ArrayList<>();
    private ReportSaleAdapter reportSaleAdapter;
    /**
     * Filter state sent to the server as plain text; the literal string "null" means "no value"
     * for a filter. selected_date starts at current_week, matching the "Select Date" entry of the
     * filter spinner. excel_file and pdf_file keep the last generated file name so the
     * download-complete callback can reopen the same path.
     */
    String selected_date="current_week",selected_customer="null",custom_date="null",custom_start_date="null",custom_end_date="null",excel_file="",pdf_file="";
    /**
     * Row count of the latest response; it stays 0 until the first response arrives, so the
     * download buttons refuse to start before then or after an empty result.
     */
    int result_count=0;
    private RecyclerView recyclerViewReportSale;
    /**
     * Progress card and "no results" card; both are toggled by the network callbacks.
     */
    CardView cardViewProgress,cardViewNoResults;
    RelativeLayout relativeLayout;
    HorizontalScrollView horizontalScrollView;
    /**
     * Summary block, filter button and the two download buttons; the summary is shown only when a
     * response holds at least one row.
     */
    LinearLayout linearLayoutFilterResults,linearLayoutPdf,linearLayoutExcel,linearLayoutSummary;
    /**
     * Period label, "currently showing" count, formatted total of the amount column and sale
     * count; the period label is also saved and restored by the filter dialog.
     */
    TextView textViewResultPeriod,textViewResultCount,textViewTotalAmount,textViewSaleCount;

    /**
     * Builds the screen, attaches all click handlers and ends by requesting the default report, so
     * the list fills in when that response arrives.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_credit_sales);

        //View id
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; only the network calls show it, and their callbacks hide it again.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // Stays hidden until a response shows it was empty.
        cardViewNoResults.setVisibility(View.GONE);
        recyclerViewReportSale = findViewById(R.id.recycler_view);
        // A vertical linear list; each row is drawn by ReportSaleAdapter.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewReportSale.setLayoutManager(mLayoutManager);
        recyclerViewReportSale.setItemAnimator(new DefaultItemAnimator());
        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewTotalAmount = findViewById(R.id.text_view_total_sales);
        textViewSaleCount = findViewById(R.id.text_view_total_count);
        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        // Summary stays hidden until a non-empty response arrives.
        linearLayoutSummary.setVisibility(View.GONE);

        //onclick
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Excel export: asks for storage permissions through Dexter and, when they are granted and
        // the last response had rows, downloads a server-generated spreadsheet of the current
        // filter into the public Downloads folder.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportCreditSalesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // Export is allowed only after a response returned rows; with
                                    // result_count 0 the toast at the else branch is shown
                                    // instead.
                                    if (result_count>0){
                                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                        // If no business_id was stored, the literal text
                                        // "business_id" is used and sent as-is.
                                        String business_id = sharedPreferences.getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        //url and file name
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        // Builds the query from the current filter fields, the
                                        // same values getReportSalesFilter sends as POST
                                        // parameters. Fields that are not in use travel as the
                                        // text null, e.g. custom_date=null when a preset period is
                                        // selected.
                                        String url="https://pos-backend.example/api/v1/report-credit-sales-generate-excel?business_id="+business_id+"&date="+selected_date+"&custom_date="+custom_date+"&custom_start_date="+custom_start_date+"&custom_end_date="+custom_end_date+"&customer_id="+selected_customer;
                                        excel_file="turepos-sale-report-excel"+sdf1.format(date).toLowerCase()+".xls";
                                        Log.d("File url",url);

                                        //download excel
                                        AndroidNetworking.download(url,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),excel_file)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    // Progress is only logged; the visible progress card
                                                    // is not updated per byte.
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        // On success the spinner is hidden, then the saved
                                                        // file is opened by name from the same Downloads
                                                        // directory it was written to.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCreditSalesActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                        //open file
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),excel_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // The flag is set on an ACTION_VIEW intent for
                                                        // another app; it does not change how the file is
                                                        // chosen.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The spreadsheet MIME type decides which installed
                                                        // apps may receive the file.
                                                        intent.setDataAndType(path,"application/vnd.ms-excel");
                                                        // If no app can show the file, the exception is
                                                        // swallowed: the file stays in Downloads and the
                                                        // user has only seen the "Downloaded!" toast.
                                                        try {
                                                            startActivity(intent);
                                                        }
                                                        catch (ActivityNotFoundException e) {
                                                            // no app available to open the file
                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        // A failed download hides the spinner and shows a
                                                        // toast; nothing is retried.
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCreditSalesActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }

                                                });
                                    }
                                    else {
                                        // Reached when the permissions were granted but the last
                                        // response had no rows.
                                        Toast.makeText(ReportCreditSalesActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // Checked separately from the granted branch, so a user who
                                    // chose "don't ask again" for any storage permission is sent
                                    // to the settings dialog instead of seeing nothing.
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Skips any custom rationale and lets the system permission prompt
                                // appear again.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // PDF export; this follows the Excel handler step for step and differs only in endpoint,
        // file extension and MIME type, so a change to one handler usually needs the same change
        // in the other.
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportCreditSalesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // Same gate as the Excel export: nothing is requested while
                                    // the last response had zero rows.
                                    if (result_count>0){
                                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                        String business_id = sharedPreferences.getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);
                                        //url and file name
                                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        String url="https://pos-backend.example/api/v1/report-credit-sales-generate-pdf?business_id="+business_id+"&date="+selected_date+"&custom_date="+custom_date+"&custom_start_date="+custom_start_date+"&custom_end_date="+custom_end_date+"&customer_id="+selected_customer;
                                        // Shares its prefix with the Excel file name, but the .pdf
                                        // extension keeps the two downloads from overwriting each
                                        // other.
                                        pdf_file="turepos-sale-report-excel"+sdf1.format(date).toLowerCase()+".pdf";
                                        Log.d("File url",url);

                                        //download pdf
                                        AndroidNetworking.download(url,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),pdf_file)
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
                                                        // Opens the saved PDF from Downloads once the write
                                                        // has finished, in the same way as the Excel branch.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCreditSalesActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                        //open file
                                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),pdf_file));
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The PDF MIME type routes the intent to document
                                                        // viewers.
                                                        intent.setDataAndType(path,"application/pdf");
                                                        try {
                                                            startActivity(intent);
                                                        }
                                                        catch (ActivityNotFoundException e) {
                                                            // no app available to open the file
                                                        }
                                                    }
                                                    @Override
                                                    public void onError(ANError error) {
                                                        Log.e("ERROR FILE", error.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        // On failure the progress card is hidden so the
                                                        // screen does not stay blocked.
                                                        Toast.makeText(ReportCreditSalesActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }

                                                });
                                    }
                                    else {
                                        Toast.makeText(ReportCreditSalesActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                                    }
                                }
                                // check for permanent denial of any permission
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
        // Opens the filter dialog. Choices made in the dialog's spinners change the activity
        // fields at once, and submitting sends them to the filter endpoint.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportCreditSalesActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_credit_sale, null);

                // Snapshot taken before the dialog can change anything. The spinner listeners
                // write selected_date, selected_customer and the period label immediately, so the
                // cancel listener needs these values to undo them.
                final String previous_date = selected_date;
                final String previous_customer = selected_customer;
                // Kept as a CharSequence so the exact label text can be put back on cancel.
                final CharSequence previous_period = textViewResultPeriod.getText();
                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                String business_id = sharedPreferences.getString("business_id", "business_id");
                LinearLayout linearLayout;
                Button button;

                EditText editTextCustomDate,editTextStartDate,editTextEndDate;
                editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);

                //setting edit text visible gone
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                //spinner
                Spinner spinner = dialogView.findViewById(R.id.spinner_date);
                // The order of these entries is the position the listener below switches on;
                // inserting or moving an entry shifts every branch.
                List<String> categories = new ArrayList<>();
                categories.add ("Select Date");
                categories.add ("All Time");
                categories.add ("Today");
                categories.add ("Current Week");
                categories.add ("Last Week");
                categories.add ("Current Month");
                categories.add ("Current Year");
                categories.add ("Custom Date");
                categories.add ("Custom Range");
                ArrayAdapter<String> categoryAdapter =  new ArrayAdapter<>(ReportCreditSalesActivity.this, R.layout.spinner_item_black, categories);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(categoryAdapter);
                // A Spinner reports its initial position 0 once it is laid out, so simply opening
                // the dialog runs the position 0 branch. That resets selected_date to current_week
                // and the label to current week until the user picks something else, and cancel
                // restores the earlier values.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Position 0 is the "Select Date" placeholder and gets the same meaning as
                        // Current Week, the field's default.
                        if (position==0){
                            selected_date="current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        }
                        else if (position==1){
                            // "All Time" is sent as the text null, meaning no date limit.
                            selected_date="null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");
                        }
                        else if (position==2){
                            selected_date="today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");
                        }
                        else if (position==3){
                            selected_date="current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        }
                        else if (position==4){
                            selected_date="last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");
                        }
                        else if (position==5){
                            selected_date="current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        }
                        else if (position==6){
                            selected_date="current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");
                        }
                        else if (position==7){
                            // No label is set here; the label is written only after a date is
                            // picked in the custom-date picker.
                            selected_date="custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        }
                        else if (position==8){
                            // Shows both range inputs; the submit handler requires both and checks
                            // their order.
                            selected_date="custom_range";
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

                //getting customer list
                List<Customer> customerList=new ArrayList<>();
                // The customer spinner is filled asynchronously; until the response arrives it has
                // no entries and selected_customer keeps its previous value.
                Spinner spinnerCustomer = dialogView.findViewById(R.id.spinner_customer);
                // The customer list is fetched again each time the dialog opens, so customers
                // added since the last time appear without restarting the screen.
                AndroidNetworking.post("https://pos-backend.example/api/v1/customer-list")
                        .addBodyParameter("business_id",business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("Customer response",response.toString());
                                JSONArray jsonArray= null;
                                try {
                                    // Re-parses the response's text into a separate array; on a
                                    // parse error jsonArray stays null.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Customer customer;
                                //customer name list
                                List<String> customerName = new ArrayList<>();
                                // A placeholder at index 0 shifts every customer name down by one,
                                // which the selection listener undoes with position - 1.
                                customerName.add ("Select Customer");
                                // An object missing any of these fields throws from getString and
                                // is skipped entirely, so customerList and customerName stay the
                                // same length apart from the placeholder.
                                for ( int i = 0; i < jsonArray.length(); i++){
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        String id = object.getString("id");
                                        String first_name = object.getString("first_name");
                                        String last_name = object.getString("last_name");
                                        String phone_number = object.getString("phone_number");
                                        String email = object.getString("email");
                                        String notes = object.getString("notes");
                                        String created_at = object.getString("created_at");
                                        String updated_at = object.getString("updated_at");

                                        customer=new Customer(id,first_name,last_name,phone_number,email,notes,created_at,updated_at);
                                        customerList.add(customer);
                                        // Display text is first name and last name joined by a
                                        // space; the id used for filtering comes from the matching
                                        // Customer object.
                                        customerName.add(first_name+" "+last_name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //customer spinner
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ReportCreditSalesActivity.this, R.layout.spinner_item_black, customerName);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCustomer.setAdapter(dataAdapter);
                                spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                        // The placeholder is sent as the text null, meaning every
                                        // customer.
                                        if (position==0){
                                            selected_customer="null";
                                        }
                                        else {
                                            //Getting the selected item customer id
                                            selected_customer = customerList.get(position - 1).getId();
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }
                            // If the request fails, only a log line is written and the customer
                            // spinner stays empty.
                            @Override
                            public void onError(ANError error) {
                                // handle error
                                Log.d("Customer error",error.toString());
                            }
                        });

                                //edittext datetime calender
                                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Only the initial press opens the picker; returning true
                                        // consumes the touch, so the EditText's own touch handling
                                        // does not run and the field is filled only through the
                                        // picker.
                                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                                            // The picker opens on today's date.
                                            Calendar calendar = Calendar.getInstance();
                                            int mYear,mMonth,mDay;
                                            mYear = calendar.get(Calendar.YEAR);
                                            mMonth = calendar.get(Calendar.MONTH);
                                            mDay = calendar.get(Calendar.DAY_OF_MONTH);
                                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCreditSalesActivity.this, new DatePickerDialog.OnDateSetListener() {
                                                @Override
                                                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                                    // DatePicker months are zero-based, so i1 = 2 gives
                                                    // m = 3, padded to "03". The day i2 is not padded,
                                                    // so day 5 appears as 5; SimpleDateFormat still
                                                    // parses such a value against yyyy-MM-dd.
                                                    int m=i1+1;
                                                    String months="";
                                                    months = String.valueOf(m);
                                                    if (m<10){
                                                        months = "0" + m;
                                                    }
                                                    editTextCustomDate.setText(i+"-"+months+"-"+i2);
                                                    // For Custom Date the period label is set here
                                                    // rather than in the spinner branch, so it shows the
                                                    // picked date.
                                                    textViewResultPeriod.setText("Results for date - "+i+"-"+months+"-"+i2);
                                                }
                                            },mYear, mMonth, mDay);
                                            datePickerDialog.show();
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Same picker flow as the custom date field, but the result goes into the
                        // start-of-range input.
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            Calendar calendar = Calendar.getInstance();
                            int mYear,mMonth,mDay;
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH);
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCreditSalesActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                    int m=i1+1;
                                    String months="";
                                    months = String.valueOf(m);
                                    if (m<10){
                                        months = "0" + m;
                                    }
                                    // The range label was already set by the spinner branch; only
                                    // the input text changes here.
                                    editTextStartDate.setText(i+"-"+months+"-"+i2);

                                }
                            },mYear, mMonth, mDay);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                // End-of-range picker; the submit handler compares its value with the start date.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            Calendar calendar = Calendar.getInstance();
                            int mYear,mMonth,mDay;
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH);
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCreditSalesActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                    int m=i1+1;
                                    String months="";
                                    months = String.valueOf(m);
                                    if (m<10){
                                        months = "0" + m;
                                    }
                                    // Writes the same year-month-day form as the start field so
                                    // that both parse with one format.
                                    editTextEndDate.setText(i+"-"+months+"-"+i2);

                                }
                            },mYear, mMonth, mDay);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                // The dialog's back control calls finish() on the activity itself, which closes
                // the whole report screen, not just the dialog.
                linearLayout = dialogView.findViewById(R.id.linear_layout_back);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Submit validates the custom inputs, sends the filter request and only then
                // closes the dialog; any validation return leaves the dialog open with its inputs
                // intact.
                button = dialogView.findViewById(R.id.button_submit);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset first so that a date from an earlier Custom Date filter is not
                        // sent along with a later preset period.
                        custom_date="null";
                        if (selected_date.equalsIgnoreCase("custom_date")){
                            custom_date=editTextCustomDate.getText().toString();
                            // An empty custom date marks the field with an error and stops before
                            // any request.
                            if (TextUtils.isEmpty(custom_date)){
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }
                        // Both range bounds are reset for the same reason as custom_date.
                        custom_start_date="null";
                        custom_end_date="null";
                        if (selected_date.equalsIgnoreCase("custom_range")){
                            custom_start_date=editTextStartDate.getText().toString();
                            // Each bound is checked in turn; the first empty one gets the error
                            // and stops the submit.
                            if (TextUtils.isEmpty(custom_start_date)){
                                editTextStartDate.setError("Enter start date");
                                return;
                            }
                            custom_end_date=editTextEndDate.getText().toString();
                            if (TextUtils.isEmpty(custom_end_date)){
                                editTextEndDate.setError("Enter end date");
                                return;
                            }

                            //check start date less than end date
                            Date date1 = null, date2 = null;
                            // Both bounds use the same format the pickers write, so they can be
                            // compared as dates.
                            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                date1=sdf.parse(custom_start_date);
                                date2=sdf.parse(custom_end_date);

                                // Only a start strictly after the end is rejected: a start on the
                                // 10th and end on the 9th gives the toast, while equal dates pass
                                // as a one-day range.
                                if (date1.compareTo(date2)> 0) {
                                    Toast.makeText(ReportCreditSalesActivity.this, "Start date greater than End Date",Toast.LENGTH_LONG).show();
                                    return;
                                }

                            } catch (ParseException e) {
                                // A parse failure is only logged; the method falls through and
                                // still sends the request with the raw text.
                                e.printStackTrace();
                            }
                        }

                        // The request reads the fields just set, so it must come after the checks.
                        // Dismissing does not fire the cancel listener, so the new filter stays in
                        // effect.
                        getReportSalesFilter();
                        dialogBuilder.dismiss();
                    }
                });
                // Back press or a touch outside the dialog cancels it and rolls the spinner-driven
                // fields and the label back to their values from when it opened.
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_date = previous_date;
                        selected_customer = previous_customer;
                        textViewResultPeriod.setText(previous_period);
                    }
                });
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });


        // The screen's own back control closes the activity.
        LinearLayout linearLayout = findViewById(R.id.linear_layout_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the initial list last, after every view it updates has been looked up.
        getReportSales();
    }

    /**
     * Requests the default credit-sales list with only business_id, so the filter fields are not
     * sent and the server picks the range. The response handling matches getReportSalesFilter.
     */
    private void getReportSales() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        // Shown until either callback runs; both callbacks hide it.
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-backend.example/api/v1/report-credit-sales-default")
                .addBodyParameter("business_id",business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response",response.toString());

                        // Clears before refilling so rows from an earlier response do not
                        // accumulate.
                        if (reportSaleList.size() > 0) {
                            reportSaleList.clear();
                        }

                        JSONArray jsonArray= null;
                        try {
                            // Re-parses the response's text into a separate array; on a parse
                            // error jsonArray stays null.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //handle no search results
                        if (jsonArray.length()==0){
                            // An empty response hides the table and summary and shows the
                            // no-results card; any rows show the table and summary and hide the
                            // card.
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        }
                        else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        //setting result count
                        result_count=jsonArray.length();
                        // The count comes from the raw array length, so rows skipped by a
                        // JSONException below are still counted.
                        textViewResultCount.setText("Currenty showing "+String.valueOf(result_count)+" records");//total count text

                        ReportSale reportSale;
                        // Running sum of each row's amount field, shown formatted in the summary.
                        double totalAmount=0;
                        for ( int i = 0; i < jsonArray.length(); i++){
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String receipt_no = object.getString("receipt_no");
                                String sale_id = object.getString("sale_id");
                                String amount = object.getString("amount");
                                String vat_tax = object.getString("vat_tax");
                                String amount_received = object.getString("amount_received");
                                String balance = object.getString("balance");
                                String payment_status = object.getString("payment_status");
                                String payment_method = object.getString("payment_method");
                                String payment_reference = object.getString("payment_reference");

                                String business_id = object.getString("business_id");
                                String business_name = object.getString("business_name");
                                String business_address = object.getString("business_address");
                                String customer_id = object.getString("customer_id");
                                String customer_name = object.getString("customer_name");

                                String user_id = object.getString("user_id");
                                String user_name = object.getString("user_name");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                // The constructor receives payment_method, payment_reference and
                                // payment_status in this order, which is not the order they were
                                // read above; check ReportSale's constructor before reordering
                                // anything.
                                reportSale= new ReportSale(id,receipt_no,sale_id,amount,vat_tax,amount_received,balance,payment_method,payment_reference,payment_status,business_id,business_name,business_address,customer_id,customer_name,user_id,user_name,created_at,updated_at);
                                reportSaleList.add(reportSale);

                                // Example: amounts "150.00" and "49.5" add up to 199.5, which
                                // formatNumber shows as 199.50 with grouping.
                                double paid_amount=Double.parseDouble(amount);
                                totalAmount+=paid_amount;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The total goes through formatNumber for grouping and two decimals.
                        textViewTotalAmount.setText(formatNumber(String.valueOf(totalAmount)));
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));
                        // A new adapter is created for every response instead of notifying the old
                        // one; it wraps the same reportSaleList instance.
                        reportSaleAdapter=new ReportSaleAdapter(ReportCreditSalesActivity.this,reportSaleList);
                        recyclerViewReportSale.setAdapter(reportSaleAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // On error only the spinner is hidden; the previous rows, counts and
                        // result_count stay as they were.
                        cardViewProgress.setVisibility(View.GONE);
                        // handle error
                        Log.d("ReportSale error",error.toString());
                    }
                });
    }

    /**
     * Requests the list for the current filter fields. Response handling is a copy of
     * getReportSales, so parsing or summary changes must be made in both methods.
     */
    private void getReportSalesFilter() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);
        // The body carries exactly the values the download URLs use, so an export matches what is
        // on screen after a successful filter.
        AndroidNetworking.post("https://pos-backend.example/api/v1/report-credit-sales-filter")
                .addBodyParameter("business_id",business_id)
                .addBodyParameter("date",selected_date)
                .addBodyParameter("custom_date",custom_date)
                .addBodyParameter("custom_start_date",custom_start_date)
                .addBodyParameter("custom_end_date",custom_end_date)
                .addBodyParameter("customer_id",selected_customer)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response",response.toString());

                        // Clears the shared list before it is filled with the filtered rows.
                        if (reportSaleList.size() > 0) {
                            reportSaleList.clear();
                        }

                        JSONArray jsonArray= null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //handle no search results
                        if (jsonArray.length()==0){
                            // Same empty and non-empty visibility switch as the default loader.
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        }
                        else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        //setting result count
                        result_count=jsonArray.length();
                        textViewResultCount.setText("Currenty showing "+String.valueOf(result_count)+" records");//total count text

                        ReportSale reportSale;
                        double totalAmount=0;
                        for ( int i = 0; i < jsonArray.length(); i++){
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String receipt_no = object.getString("receipt_no");
                                String sale_id = object.getString("sale_id");
                                String amount = object.getString("amount");
                                String vat_tax = object.getString("vat_tax");
                                String amount_received = object.getString("amount_received");
                                String balance = object.getString("balance");
                                String payment_status = object.getString("payment_status");
                                String payment_method = object.getString("payment_method");
                                String payment_reference = object.getString("payment_reference");

                                String business_id = object.getString("business_id");
                                String business_name = object.getString("business_name");
                                String business_address = object.getString("business_address");
                                String customer_id = object.getString("customer_id");
                                String customer_name = object.getString("customer_name");

                                String user_id = object.getString("user_id");
                                String user_name = object.getString("user_name");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                reportSale= new ReportSale(id,receipt_no,sale_id,amount,vat_tax,amount_received,balance,payment_method,payment_reference,payment_status,business_id,business_name,business_address,customer_id,customer_name,user_id,user_name,created_at,updated_at);
                                reportSaleList.add(reportSale);

                                double paid_amount=Double.parseDouble(amount);
                                // Adds each row's amount to the filtered total shown in the
                                // summary.
                                totalAmount+=paid_amount;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        textViewTotalAmount.setText(formatNumber(String.valueOf(totalAmount)));
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));
                        reportSaleAdapter=new ReportSaleAdapter(ReportCreditSalesActivity.this,reportSaleList);
                        // Replaces the adapter so the table shows only the filtered rows.
                        recyclerViewReportSale.setAdapter(reportSaleAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed filter request leaves the earlier list, counts and result_count
                        // in place.
                        cardViewProgress.setVisibility(View.GONE);
                        // handle error
                        Log.d("ReportSale error",error.toString());
                    }
                });
    }

    /**
     * Shown after a storage permission was permanently denied; it can send the user to this app's
     * system settings page.
     */
    private void showSettingsDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));

        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: Uri built from the app's own package name makes the settings screen
                // open on this app's details.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 101 identifies this launch. When the user comes back, permissions
                // are checked again only when a download button is tapped.
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel just closes the dialog; no download is attempted.
                dialog.cancel();
            }
        });
        builder.show();

    }


    // convert an amount into ThousandSeparator(,)
    public String formatNumber(String value){
        // Parses the text and formats it with grouping and two decimals, e.g. "1234567.5" becomes
        // "1,234,567.50"; the separators follow the default locale. Text that does not parse is
        // returned unchanged.
        try {
            double amount = Double.parseDouble(value);
            value = String.format("%,.2f", amount);
        }
        catch (Exception e){

        }
        return value;
    }
}
