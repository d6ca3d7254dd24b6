/*
 * Shows a customer report for one business and lets the user filter it by period and export it as
 * a file. On start it posts to a default report endpoint. The filter dialog's spinner writes
 * selected_date at once; submitting fills the custom_* fields and posts them to a filter endpoint,
 * while cancelling restores the earlier period. Both responses clear and refill one shared
 * customer list and bind a new adapter. The Excel and PDF buttons first ask for storage
 * permissions, then, only when the last load returned rows, download a server-built file for the
 * same filter into Downloads and open it.
 */
package com.cyvorix.pos.activities.reports;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.cyvorix.pos.adapters.ReportCustomerAdapter;
import com.cyvorix.pos.models.Customer;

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
 * Activity holding all report state in plain fields that the click listeners, the dialog callbacks
 * and the network callbacks share; every callback here runs on the UI thread through the
 * libraries' listeners, so no locking is done.
 */
public class ReportCustomerActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    HorizontalScrollView horizontalScrollView;
    /**
     * cardViewProgress is the loading indicator shown while any load or download is running;
     * cardViewNoResults is shown instead of the horizontal scroll view when a load returns an
     * empty array.
     */
    CardView cardViewProgress, cardViewNoResults;


    private RecyclerView recyclerViewCustomer;
    /**
     * One list instance for the whole activity: each successful load clears it and refills it,
     * then wraps it in a fresh adapter.
     */
    private List<Customer> reportCustomerList = new ArrayList<>();
    private ReportCustomerAdapter reportCustomerAdapter;

    LinearLayout linearLayoutFilterResults;
    LinearLayout linearLayoutExcel;
    LinearLayout linearLayoutPdf;
    TextView textViewResultCount, textViewResultPeriod;

    /**
     * Period key sent as the date parameter of the filter request and the export URLs; its
     * starting value is the same one that spinner positions 0 and 5 write.
     */
    String selected_date = "current_month";
    /**
     * The custom_* values use the literal text "null" to mean no value, and that text is sent to
     * the server unchanged; they only take real dates on a valid submit of the matching period.
     */
    String selected_payment = "null", selected_user = "null",
            selected_customer = "null", custom_date = "null", custom_start_date = "null", custom_end_date = "null";
    /**
     * Name of the last requested export file; the download completion callback reads this field
     * again to build the file URI, so it must match the name passed to the download call.
     */
    String excel_file = "", pdf_file = "";

    /**
     * Row count of the last successful load, as reported by the array length; stays 0 until the
     * first response, so exporting before any data arrives only shows the no-results toast.
     */
    int result_count = 0;

    /**
     * Setup hook from BaseActivity: inflates the layout, finds views, wires every listener, and
     * only then starts the first load, so the response callback always finds its views ready.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_customer);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Progress and no-results cards start hidden; the load callbacks switch them as responses
        // arrive.
        cardViewProgress.setVisibility(View.GONE);
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewCustomer = findViewById(R.id.recycler_view);

        // Vertical list layout with the default item animator for the customer rows.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewCustomer.setLayoutManager(mLayoutManager);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());

        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewResultPeriod = findViewById(R.id.text_view_result_period);

        // Excel export button: the whole export runs inside the permission callback, so nothing is
        // downloaded until Dexter reports the result of the storage permission request.
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both read and write storage permissions are requested together; the listener
                // below receives one report covering both.
                Dexter.withActivity(ReportCustomerActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            // Called once the user has answered; the granted branch and the
                            // permanent-denial branch are checked separately, and when every
                            // permission is granted none can be permanently denied, so at most one
                            // of them acts.
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    // Uses the count of the last load, not the current filter, so
                                    // a filter changed but not submitted still exports only if the
                                    // previous load had rows.
                                    if (result_count>0) {

                                        // Business id comes from the app's private preferences
                                        // file; when no id is stored, the literal text business_id
                                        // is sent in its place.
                                        String business_id = getSharedPreferences("telepos", Context.MODE_PRIVATE).getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        // The date pattern only adds digits and dashes to the file
                                        // name, so the lowercasing leaves it unchanged; two
                                        // exports on the same day get the same name.
                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        // The export uses the activity's filter fields.
                                        // selected_date changes as soon as the spinner moves, but
                                        // is restored if the dialog is closed without submitting.
                                        // The custom_* fields change only on submit.
                                        String file_url = "https://pos-api.example/api/v1/" + "report-customer-generate-excel"
                                                + "?business_id=" + business_id + "&date=" + selected_date
                                                + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date;

                                        // Example: a fixed prefix followed by the current date in
                                        // yyyy-MM-dd form and then .xls.
                                        excel_file = "turepos-customer-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";

                                        Log.d("File url", file_url);

                                        // Saves straight into the public Downloads directory under
                                        // excel_file; the tag and high priority are passed to the
                                        // networking library's queue.
                                        AndroidNetworking.download(file_url,
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                                                excel_file).setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    // Progress is only logged as bytes received;
                                                    // totalBytes is ignored and nothing on screen shows
                                                    // it.
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    // On success the progress card is hidden, a toast is
                                                    // shown and the saved file is handed to any app that
                                                    // can view Excel files.
                                                    @Override
                                                    public void onDownloadComplete() {
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCustomerActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        // Rebuilds the same path used for the download from
                                                        // the Downloads directory and the excel_file field.
                                                        Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));

                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        // The view intent is typed with the Excel MIME type
                                                        // so the system picks a spreadsheet viewer for the
                                                        // file URI.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                                                        // If no installed app handles the type, the
                                                        // exception is caught and ignored; the file stays in
                                                        // Downloads and the user sees only the earlier
                                                        // toast.
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }
                                                    }

                                                    // Download failure: the error is logged, the
                                                    // progress card is hidden and a failure toast is
                                                    // shown; any partial file is left to the library.
                                                    @Override
                                                    public void onError(ANError anError) {
                                                        // handle error
                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCustomerActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        // Shown when the last load returned no rows, so no request
                                        // is made.
                                        Toast.makeText(ReportCustomerActivity.this,"No results to generate file",Toast.LENGTH_LONG).show();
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
                                // Continues straight to the system permission prompt without
                                // showing any custom explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        // PDF export button; it follows the same steps as the Excel button, differing only in the
        // endpoint, the file extension and the viewer MIME type.
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportCustomerActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    if (result_count>0) {

                                        // Read again on each click, so a business id changed in
                                        // preferences is used by the next export.
                                        String business_id = getSharedPreferences("telepos", Context.MODE_PRIVATE).getString("business_id", "business_id");
                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();
                                        // Same query string as the Excel export, built from the
                                        // current filter fields by plain concatenation with no URL
                                        // encoding.
                                        String file_url = "https://pos-api.example/api/v1/" + "report-customer-generate-pdf"
                                                + "?business_id=" + business_id + "&date=" + selected_date
                                                + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date;

                                        // Shares the Excel file's prefix and date, so on one day
                                        // the two exports differ only by the .xls or .pdf
                                        // extension.
                                        pdf_file = "turepos-customer-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";

                                        Log.d("File url", file_url);

                                        // Downloads into the public Downloads directory under
                                        // pdf_file, which the completion callback reads again.
                                        AndroidNetworking.download(file_url,
                                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                                                pdf_file).setTag("downloadTest")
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
                                                        // Mirrors the Excel success path: hides progress,
                                                        // toasts and opens the saved file.
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCustomerActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();
                                                        Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));

                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The PDF MIME type lets the system choose a PDF
                                                        // viewer for the file URI.
                                                        intent.setDataAndType(uri, "application/pdf");
                                                        // A missing PDF viewer is caught and ignored,
                                                        // leaving the file in Downloads.
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }
                                                    }

                                                    // Failure handling matches the Excel export: log,
                                                    // hide progress, toast.
                                                    @Override
                                                    public void onError(ANError anError) {
                                                        // handle error
                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportCustomerActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(ReportCustomerActivity.this,"No results to generate file",Toast.LENGTH_LONG).show();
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
                                // As with the Excel export, the permission request resumes without
                                // a custom rationale dialog.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        // Filter button: builds a fresh dialog on every click, so no dialog state carries over
        // between openings except the activity fields.
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportCustomerActivity.this).create();
                // The period key and period text are captured before the spinner can change them,
                // so the cancel listener can put both back.
                final String previous_date = selected_date;
                final CharSequence previous_period = textViewResultPeriod.getText();
                LayoutInflater inflater = getLayoutInflater();
                // The dialog layout is inflated with no parent and attached later with setView.
                View dialogView = inflater.inflate(R.layout.dialog_filter_customer, null);

                String business_id = getSharedPreferences("telepos", Context.MODE_PRIVATE).getString("business_id", "business_id");

                LinearLayout linearLayoutBack;
                final EditText editTextCustomDate, editTextStartDate, editTextEndDate;
                Button buttonSubmit;

                editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                // All three date inputs stay hidden until the spinner picks a custom period.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinner_date = dialogView.findViewById(R.id.spinner_date);
                // Spinner position decides selected_date in the listener below, by index: for
                // example position 7, Custom Date, writes custom_date and position 8 writes
                // custom_range.
                List<String> list_date = new ArrayList<String>();
                list_date.add("Select Date");
                list_date.add("All Time");
                list_date.add("Today");
                list_date.add("Current Week");
                list_date.add("Last Week");
                list_date.add("Current Month");
                list_date.add("Current Year");
                list_date.add("Custom Date");
                list_date.add("Custom Range");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReportCustomerActivity.this, R.layout.spinner_item_black, list_date);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_date.setAdapter(dataAdapter);
                // A Spinner also reports its starting selection, so opening the dialog runs this
                // with position 0 and resets selected_date and the period text to the current
                // month until the user picks again.
                spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0, the Select Date prompt, is handled exactly like Current
                        // Month at position 5.
                        if (i==0) {
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        } else if (i==1) {
                            // All Time sends the literal text "null" as the period, the same
                            // marker used for empty custom fields.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");
                        } else if (i==2) {
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");
                        } else if (i==3) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        } else if (i==4) {
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");
                        } else if (i==5) {
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        } else if (i==6) {
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");
                        } else if (i==7) {
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        } else if (i==8) {
                            // Custom Range shows both range inputs and sets a generic period text;
                            // the picked start and end dates do not change it.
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

                // The custom date field acts as a date picker trigger: a touch opens the picker
                // instead of letting the user type.
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // Only the finger-down event opens a picker, so one tap opens one dialog;
                        // returning true consumes that event so the text field's own touch
                        // handling does not run for it.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            // Each picker starts on today's date, not on a date already in the
                            // field.
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCustomerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            // Calendar months are zero-based, so one is added and
                                            // single-digit months are zero-padded; the day is not
                                            // padded. Example: month index 2 and day 5 produce
                                            // month 03 and day 5, written as year-03-5.
                                            String mon = "";
                                            int month = monthOfYear+1;

                                            mon = String.valueOf(month);
                                            if (month<10) {
                                                mon = "0"+month;
                                            }

                                            // The field text is what submit later reads and sends
                                            // as custom_date.
                                            editTextCustomDate.setText(year + "-"
                                                    + mon + "-" + dayOfMonth);

                                            // Only the single-date picker also updates the period
                                            // label on screen.
                                            textViewResultPeriod.setText("Results for date - "+year + "-"
                                                    + mon + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                            return true;
                        }

                        return false;
                    }
                });

                // Start date field: same picker behaviour as the custom date field.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCustomerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            // Same month conversion as the custom date: zero-based
                                            // month plus one, padded below 10, day left unpadded.
                                            String mon = "";
                                            int month = monthOfYear+1;

                                            mon = String.valueOf(month);
                                            if (month<10) {
                                                mon = "0"+month;
                                            }

                                            // Only the field is set; the range is checked for
                                            // order on submit.
                                            editTextStartDate.setText(year + "-"
                                                    + mon + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                            return true;
                        }

                        return false;
                    }
                });

                // End date field: same picker behaviour again.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                            // date picker dialog
                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportCustomerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {

                                            // Same conversion; for example month index 11 gives 12
                                            // with no padding.
                                            String mon = "";
                                            int month = monthOfYear+1;

                                            mon = String.valueOf(month);
                                            if (month<10) {
                                                mon = "0"+month;
                                            }

                                            // The end date is read and compared with the start
                                            // date when the user submits.
                                            editTextEndDate.setText(year + "-"
                                                    + mon + "-" + dayOfMonth);

                                        }
                                    }, mYear, mMonth, mDay);
                            datePickerDialog.show();

                            return true;
                        }

                        return false;
                    }
                });

                // This back control in the dialog finishes the whole activity, not only the
                // dialog.
                linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // Submit validates the inputs for the chosen period, then starts the filtered load
                // and closes the dialog; each failed check returns early and leaves the dialog
                // open.
                buttonSubmit = dialogView.findViewById(R.id.button_submit);
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reset to the marker first, so switching away from Custom Date stops an
                        // old date being sent; a submit rejected by a later check has still
                        // already changed these fields.
                        custom_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_date")) {
                            custom_date = editTextCustomDate.getText().toString();
                            // An empty field is flagged on the input itself and blocks the submit.
                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }

                        // Both range ends are reset for every submit, so only Custom Range sends
                        // real dates.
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

                            // Parsing lets the unpadded day written by the pickers compare
                            // correctly as a date rather than as text.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                            try {
                                // Only a start after the end is rejected; equal start and end
                                // dates pass, giving a one-day range.
                                if(sdf.parse(custom_start_date).compareTo(sdf.parse(custom_end_date))>0)
                                {

                                    Toast.makeText(ReportCustomerActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                // Text that does not parse is only logged, and the submit goes on
                                // with the raw strings.
                                e.printStackTrace();
                            }
                        }

                        // The filtered load reads the fields at call time, so it must come after
                        // the assignments above.
                        getCustomersFilter();
                        // dismiss, unlike cancel, does not trigger the cancel listener, so the
                        // submitted period is kept.
                        dialogBuilder.dismiss();

                    }
                });

                // Runs when the dialog is cancelled by back or an outside touch, undoing the
                // spinner's immediate changes.
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_date = previous_date;
                        textViewResultPeriod.setText(previous_period);
                    }
                });
                // The view is attached before show so the dialog opens with the filter layout.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();

            }
        });

        // Screen-level back control; it closes the activity.
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // First load runs with no filter parameters besides the business id.
        getCustomers();

    }

    /**
     * Loads the default report by posting only the business id, then fills the shared list and
     * rebinds the adapter on response.
     */
    private void getCustomers() {
        String business_id = getSharedPreferences("telepos", Context.MODE_PRIVATE).getString("business_id", "business_id");
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/" + "report-customer-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH).build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // The progress card is hidden first, so it goes away even if parsing below fails.
                cardViewProgress.setVisibility(View.GONE);
                Log.d("Report customer", response.toString());

                // The old rows are dropped before the new ones are added, so reloads never
                // duplicate entries.
                if (reportCustomerList.size()>0) {
                    reportCustomerList.clear();
                }

                // Builds a second array by parsing the response's own string form; all later reads
                // use this copy.
                JSONArray jArray = null;
                try {
                    jArray = new JSONArray(String.valueOf(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty array swaps the table out for the no-results card; any rows switch them
                // back.
                if (jArray.length()==0) {
                    cardViewNoResults.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.GONE);
                } else {
                    cardViewNoResults.setVisibility(View.GONE);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                }

                // The count is taken from the array before any element is parsed, and it feeds
                // both the label and the export gate.
                result_count = jArray.length();
                textViewResultCount.setText("Currenty showing "+String.valueOf(result_count)+" results");

                // Each element is read field by field; getString throws if a key is absent, and
                // then only that element is skipped, while the count above still includes it.
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject object = jArray.getJSONObject(i);

                        String customer_id = object.getString("id");
                        String first_name = object.getString("first_name");
                        String last_name = object.getString("last_name");
                        String phone_number = object.getString("phone_number");
                        String email = object.getString("email");
                        String notes = object.getString("notes");
                        String created_at = object.getString("created_at");
                        String updated_at = object.getString("updated_at");

                        // The eight fields are passed to Customer in the order shown.
                        Customer customer = new Customer(customer_id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                        reportCustomerList.add(customer);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is created for every response rather than notifying the existing
                // one.
                reportCustomerAdapter = new ReportCustomerAdapter(ReportCustomerActivity.this, reportCustomerList);
                recyclerViewCustomer.setAdapter(reportCustomerAdapter);
            }

            // On failure only the progress card is hidden; the previous rows, count and labels
            // stay on screen.
            @Override
            public void onError(ANError anError) {
                cardViewProgress.setVisibility(View.GONE);
                Log.d("Customer error", anError.toString());
            }
        });
    }

    /**
     * Filtered load: posts the business id, the period key and the three custom values, sending
     * any unset custom value as the literal text "null".
     */
    private void getCustomersFilter() {
        String business_id = getSharedPreferences("telepos", Context.MODE_PRIVATE).getString("business_id", "business_id");
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/" + "report-customer-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .setPriority(Priority.HIGH).build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Response handling below matches the default load step for step: hide progress,
                // clear, reparse, toggle empty state, count, parse rows, rebind.
                cardViewProgress.setVisibility(View.GONE);
                Log.d("Report customer", response.toString());

                // Clearing first keeps a filtered result from mixing with the previous load's
                // rows.
                if (reportCustomerList.size()>0) {
                    reportCustomerList.clear();
                }

                JSONArray jArray = null;
                try {
                    jArray = new JSONArray(String.valueOf(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Empty filtered results hide the table and show the no-results card.
                if (jArray.length()==0) {
                    cardViewNoResults.setVisibility(View.VISIBLE);
                    horizontalScrollView.setVisibility(View.GONE);
                } else {
                    cardViewNoResults.setVisibility(View.GONE);
                    horizontalScrollView.setVisibility(View.VISIBLE);
                }

                // The export buttons now see the filtered count, so an empty filter blocks
                // exports.
                result_count = jArray.length();
                textViewResultCount.setText("Currenty showing "+String.valueOf(result_count)+" results");

                // Elements missing any of the eight keys are skipped individually by the catch.
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject object = jArray.getJSONObject(i);

                        String customer_id = object.getString("id");
                        String first_name = object.getString("first_name");
                        String last_name = object.getString("last_name");
                        String phone_number = object.getString("phone_number");
                        String email = object.getString("email");
                        String notes = object.getString("notes");
                        String created_at = object.getString("created_at");
                        String updated_at = object.getString("updated_at");

                        Customer customer = new Customer(customer_id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                        reportCustomerList.add(customer);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Rebinding with a new adapter refreshes the list for the new filter.
                reportCustomerAdapter = new ReportCustomerAdapter(ReportCustomerActivity.this, reportCustomerList);
                recyclerViewCustomer.setAdapter(reportCustomerAdapter);
            }

            // A failed filter request leaves the earlier results and count in place, although
            // selected_date and the custom fields already hold the new filter used by exports.
            @Override
            public void onError(ANError anError) {
                cardViewProgress.setVisibility(View.GONE);
                Log.d("Customer error", anError.toString());
            }
        });
    }

    /**
     * Shown when a storage permission is permanently denied; it offers to open this app's system
     * settings page so the user can grant it there.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the settings screen opens, so it is gone when the
                // user returns.
                dialog.cancel();

                // The package URI points the system settings page at this app's own entry.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Started with request code 101.
                startActivityForResult(intent, 101);
            }
        });
        // Cancel only closes the dialog; the export is not attempted.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

}
