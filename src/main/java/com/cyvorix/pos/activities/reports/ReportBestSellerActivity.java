/*
 * Shows a best-seller report for the business whose id is kept in shared preferences, loading it
 * from a server endpoint as a JSON array and listing each entry in a RecyclerView. On creation the
 * screen wires its buttons and fires an unfiltered request. A filter dialog lets the user pick a
 * period, which is stored in the selected_date and custom date fields and sent with a second,
 * filtered request. Both requests refill one shared list, rebuild the adapter and set
 * result_count, which the Excel and PDF buttons check before downloading a generated file for the
 * same period fields into the public Downloads folder. Downloads first ask for storage permissions
 * through Dexter and, once finished, hand the file to a viewer app through an ACTION_VIEW intent.
 */
package com.cyvorix.pos.activities.reports;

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
import com.cyvorix.pos.adapters.ReportBestSellerAdapter;
import com.cyvorix.pos.models.ReportBestSeller;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on BaseActivity; its state lives in the fields below, which the click handlers, the
 * filter dialog and the network callbacks read and write.
 */
public class ReportBestSellerActivity extends BaseActivity {

    /**
     * The progress card is shown when a request or download starts and is hidden again in both its
     * success and error callbacks; the no-results card takes the table's place when a response
     * array is empty.
     */
    CardView cardViewProgress, cardViewNoResults;
    /**
     * Wraps the result table; it is hidden when a response has no entries and shown again when one
     * does.
     */
    HorizontalScrollView horizontalScrollView;
    RelativeLayout relativeLayout;

    private RecyclerView recyclerViewItem;
    /**
     * One list instance is reused by both fetch methods: each response clears it and appends the
     * parsed rows, and a new adapter is built over it, so rows from an earlier load never mix with
     * new ones.
     */
    private List<ReportBestSeller> reportBestSellerList = new ArrayList<>();
    private ReportBestSellerAdapter reportBestSellerAdapter;

    /**
     * Export buttons, the filter button, the result count line and the period label that the
     * spinner and date pickers update.
     */
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults;
    TextView textViewResultCount, textViewResultPeriod;

    String selected_item = "null";
    /**
     * Export file names are kept in fields rather than locals so each download's completion
     * callback can rebuild the saved file's path; starting another export of the same kind
     * replaces the stored name.
     */
    String excel_file = "";
    String pdf_file = "";
    /**
     * Period code sent with the filter request and the export URLs; it starts at current_month,
     * and the "All Time" choice stores the string "null", not a Java null.
     */
    String selected_date = "current_month";
    /**
     * Custom dates hold the string "null" until a date picker fills them with yyyy-MM-dd style
     * text; they keep their last value across dialog openings and are sent whatever period is
     * chosen.
     */
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";
    /**
     * Number of entries in the last successful response, counting any that failed to parse; the
     * export buttons refuse to download while it is zero, and a failed request leaves it
     * unchanged.
     */
    int result_count = 0;

    /**
     * Builds the screen: binds views, installs the export, filter and back handlers, then starts
     * the unfiltered load so the list fills without user action.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_best_seller);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        /*
         * Initializing Views
         * */
        relativeLayout = findViewById(R.id.relative_layout);

        /*
         * Card View Progress
         * */
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Both cards start hidden; the request started at the end of this method shows the
        // progress card while it runs.
        cardViewProgress.setVisibility(View.GONE);

        /*
         * Horizontal Scroll View
         * */
        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        /*
         * CardView no results
         * */
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // The no-results card stays hidden until a response actually comes back empty.
        cardViewNoResults.setVisibility(View.GONE);
        /*
         * RecyclerView Items
         * */
        recyclerViewItem = findViewById(R.id.recycler_view);
        // Vertical list; its rows come from the adapter set after each response.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewItem.setLayoutManager(layoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        /*
         * TextViews
         * */
        textViewResultCount = findViewById(R.id.text_view_result_count);
        // No period text is set here; it is first written when the filter spinner or a date picker
        // changes the period.
        textViewResultPeriod = findViewById(R.id.text_view_result_period);

        /*
         * Linear Layout Excel
         */
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Excel export: asks for storage permissions, then, when there are results, downloads a
        // server-generated spreadsheet for the current period fields and opens it.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dexter requests both permissions together and reports the combined outcome to
                // the listener below.
                Dexter.withActivity(ReportBestSellerActivity.this).withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The export runs only when every requested permission is granted.
                        if (report.areAllPermissionsGranted()){
                            // result_count reflects the last loaded list; a zero count stops the
                            // download and shows a toast instead.
                            if (result_count > 0) {
                                SharedPreferences sharedPrefs = getSharedPreferences("telepos", MODE_PRIVATE);
                                // If no business id has been stored, the default string
                                // business_id is sent in its place.
                                String business_id = sharedPrefs.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);
                                // The date pattern gives a digits-and-dashes stamp for the file
                                // name, so exports made on the same day reuse the same name and
                                // the download targets the same file.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();
                                // Period values are read from the fields at click time; the
                                // spinner writes selected_date as soon as a choice is made in the
                                // filter dialog, so the file can reflect a period that was picked
                                // but never submitted.
                                String excel_file_url = "https://pos-api.example/api/v1/report-best-seller-generate-excel?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date;
                                excel_file = "turepos-best-seller-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";
                                Log.d("File url", excel_file_url);
                                // Files go to the shared public Downloads directory, the same
                                // place the completion callback looks for them.
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                                // The download runs asynchronously; the progress card stays up
                                // until onDownloadComplete or onError hides it.
                                AndroidNetworking.download(excel_file_url, dirPath, excel_file).setTag("downloadTest").setPriority(Priority.HIGH).build().setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                        // Progress is only logged, never shown to the user.
                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                    }
                                }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // The progress card is hidden before the viewer is
                                        // launched, so it is gone when the user comes back.
                                        cardViewProgress.setVisibility(View.GONE);
                                        Toast.makeText(ReportBestSellerActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                        // The path is rebuilt from the Downloads directory and the
                                        // excel_file field, matching the directory and name given
                                        // to the download call.
                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // CLEAR_TOP is set on the view intent, and the MIME type
                                        // tells the system which apps may open the spreadsheet.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setDataAndType(path, "application/vnd.ms-excel");
                                        // When no installed app handles the type, the exception is
                                        // caught and ignored, so the user sees only the Downloaded
                                        // toast.
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // A failure hides the progress card and shows a toast;
                                        // nothing is retried.
                                        Log.e("ERROR FILE", anError.toString());
                                        cardViewProgress.setVisibility(View.GONE);
                                        Toast.makeText(ReportBestSellerActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                // Reached when permissions are granted but the last load returned
                                // no entries.
                                Toast.makeText(ReportBestSellerActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system permission prompt without showing any
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        /*
         * PDF
         */
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // PDF export follows the same steps as the Excel export, differing only in the endpoint,
        // the file extension, the field holding the name and the MIME type.
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(ReportBestSellerActivity.this).withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()){
                            if (result_count > 0) {
                                SharedPreferences sharedPrefs = getSharedPreferences("telepos", MODE_PRIVATE);
                                String business_id = sharedPrefs.getString("business_id", "business_id");
                                cardViewProgress.setVisibility(View.VISIBLE);
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();
                                // Uses the same query parameters as the Excel URL, so both files
                                // describe the same period.
                                String pdf_file_url = "https://pos-api.example/api/v1/report-best-seller-generate-pdf?business_id=" + business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date;
                                // The name shares the prefix and date stamp of the Excel file but
                                // ends in .pdf, so the two exports do not overwrite each other.
                                pdf_file = "turepos-best-seller-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";
                                Log.d("File url", pdf_file_url);
                                String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                                AndroidNetworking.download(pdf_file_url, dirPath, pdf_file).setTag("downloadTest").setPriority(Priority.HIGH).build().setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                    }
                                }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        cardViewProgress.setVisibility(View.GONE);
                                        Toast.makeText(ReportBestSellerActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                        Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // The PDF MIME type lets the system offer a PDF viewer; as
                                        // with the spreadsheet, a missing viewer is ignored.
                                        intent.setDataAndType(path, "application/pdf");
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Log.e("ERROR FILE", anError.toString());
                                        cardViewProgress.setVisibility(View.GONE);
                                        Toast.makeText(ReportBestSellerActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                Toast.makeText(ReportBestSellerActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }if (report.isAnyPermissionPermanentlyDenied()) {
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


        /*
         * Linear Layout Filter Results
         */
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        // Filter dialog: a fresh dialog is inflated on every click, so the spinner always starts
        // at position 0 and the custom date fields start hidden, while the period fields keep the
        // values set last time.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportBestSellerActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent because the AlertDialog becomes its container through
                // setView below.
                View dialogView = inflater.inflate(R.layout.dialog_filter_best_seller, null);
                SharedPreferences sharedPrefs = getSharedPreferences("telepos", MODE_PRIVATE);
                String business_id = sharedPrefs.getString("business_id", "business_id");

                EditText editTextCustomDate, editTextStartDate, editTextEndDate;
                editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                // The custom date inputs stay hidden until the matching spinner choice reveals
                // them.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                // Spinner positions map directly to period codes in onItemSelected, so reordering
                // or inserting entries here needs the same change in the position checks below.
                List<String> categories = new ArrayList<String>();
                categories.add("Select Date");
                categories.add("All Time");
                categories.add("Today");
                categories.add("Current Week");
                categories.add("Last Week");
                categories.add("Current Month");
                categories.add("Current Year");
                categories.add("Custom Date");
                categories.add("Custom Range");
                // The closed spinner uses the app's black item layout; the open list uses the
                // platform's default dropdown row.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReportBestSellerActivity.this, R.layout.spinner_item_black, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(dataAdapter);
                // A one-element array lets the anonymous listener change the flag, which a final
                // local boolean would not allow.
                final boolean[] initialSelection = {true};
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A Spinner reports its first selection once it is laid out; that initial
                        // position 0 report is skipped so the period chosen last time stays.
                        // Choosing "Select Date" afterwards behaves exactly like "Current Month".
                        if (position == 0 && initialSelection[0]){
                            initialSelection[0] = false;
                            return;
                        }
                        // Any later selection clears the flag, so only the very first report at
                        // position 0 is ignored.
                        initialSelection[0] = false;
                        if (position == 0){
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        }else if (position == 1){
                            // "All Time" sends the literal string "null" as the period, the same
                            // text the custom date fields hold when unset.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");
                        }else if (position == 2){
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");
                        }else if (position == 3){
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        }else if (position == 4){
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");
                        }else if (position == 5){
                            // "Current Month" stores the same code the field starts with, so it
                            // matches the unfiltered default period.
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");
                        }else if (position == 6){
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");
                        }else if (position == 7){
                            // No period text is set for this choice; the custom date picker writes
                            // it once a date is chosen, and until then the label keeps its
                            // previous text.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        }else if (position == 8){
                            // Start and end inputs appear; the range values come from their date
                            // pickers and, if never picked, stay at their previous value or
                            // "null".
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
                // The touch listener opens a date picker instead of letting the user type, preset
                // to today's date.
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Only the press event opens the picker; other touch actions fall through,
                        // so one tap yields a single dialog.
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            // date picker dialog
                            DatePickerDialog picker = new DatePickerDialog(ReportBestSellerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            String month;
                                            // The picker's month is zero-based, so one is added
                                            // and single digits get a leading zero: monthOfYear 2
                                            // gives "03", monthOfYear 10 gives "11". The day is
                                            // appended as it comes.
                                            if ((monthOfYear+1) < 10){
                                                month = "0" + (monthOfYear+1);
                                            }else {
                                                month = String.valueOf((monthOfYear+1));
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextCustomDate.setText(year + "-" + month + "-" + dayOfMonth );
                                            // The same text goes into the field, into custom_date
                                            // for the server, and into the period label below.
                                            custom_date = year + "-" + month + "-" + dayOfMonth;
                                            textViewResultPeriod.setText("Results for date - " + year + "-" + month + "-" + dayOfMonth);
                                        }
                                    }, mYear, mMonth, mDay);
                            picker.show();

                            // Returning true consumes the press so the EditText's own handling of
                            // it does not run.
                            return true;
                        }
                        return false;
                    }
                });

                // The start date picker works like the custom date one but stores
                // custom_start_date and leaves the period label untouched.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            // date picker dialog
                            DatePickerDialog picker = new DatePickerDialog(ReportBestSellerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            String month;
                                            if ((monthOfYear+1) < 10){
                                                month = "0" + (monthOfYear+1);
                                            }else {
                                                month = String.valueOf((monthOfYear+1));
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextStartDate.setText(year + "-" + month + "-" + dayOfMonth );
                                            // Stored in the same text form shown in the field; the
                                            // range reaches the server as two separate strings.
                                            custom_start_date = year + "-" + month + "-" + dayOfMonth;
                                        }
                                    }, mYear, mMonth, mDay);
                            picker.show();

                            return true;
                        }
                        return false;
                    }
                });

                // The end date picker mirrors the start one, storing custom_end_date.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR); // current year
                            int mMonth = c.get(Calendar.MONTH); // current month
                            int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                            // date picker dialog
                            DatePickerDialog picker = new DatePickerDialog(ReportBestSellerActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                            String month;
                                            if ((monthOfYear+1) < 10){
                                                month = "0" + (monthOfYear+1);
                                            }else {
                                                month = String.valueOf((monthOfYear+1));
                                            }
                                            // set day of month , month and year value in the edit text
                                            editTextEndDate.setText(year + "-" + month + "-" + dayOfMonth );
                                            custom_end_date = year + "-" + month + "-" + dayOfMonth;
                                        }
                                    }, mYear, mMonth, mDay);
                            picker.show();

                            return true;
                        }
                        return false;
                    }
                });

                // The dialog layout has its own back control; it calls finish on the activity,
                // closing the report screen rather than only the dialog.
                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Submit sends the filtered request with the period fields as they stand.
                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed right after the request is queued; the response
                        // arrives later and fills the list on its own.
                        getBestSellerItemsFilter();
                        dialogBuilder.dismiss();
                    }
                });
                // The view is attached before show so the dialog opens with the inflated layout.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        /*
         * Linear Layout Back
         */
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // The screen-level back control closes the activity.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
         * Making API Call
         * */
        getBestSellerItems();
    }

    /**
     * Loads the default best-seller list by posting only the business id; the response handling
     * below matches the filtered load.
     */
    private void getBestSellerItems(){
        SharedPreferences sharedPrefs = getSharedPreferences("telepos", MODE_PRIVATE);
        // A missing id falls back to the string business_id, which is also what gets logged.
        String business_id = sharedPrefs.getString("business_id", "business_id");
        Log.d("BUSINESS_ID", business_id);

        // A client with 500-second connect, read and write timeouts is built for this request
        // alone; the filtered request uses the library's default client.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(500, TimeUnit.SECONDS)
                .readTimeout(500, TimeUnit.SECONDS)
                .writeTimeout(500, TimeUnit.SECONDS)
                .build();
        /*
         * Making a call to the API
         * */
        cardViewProgress.setVisibility(View.VISIBLE);
        // Sends the business id as a form body parameter and expects a JSON array in reply.
        AndroidNetworking.post("https://pos-api.example/api/v1/report-best-seller-default")
                .addBodyParameter("business_id", business_id)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The progress card is hidden first, before the response is inspected.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        // Clearing before parsing keeps rows from an earlier load out of the new
                        // list.
                        if (reportBestSellerList.size() > 0){
                            reportBestSellerList.clear();
                        }
                        JSONArray responseArray = null;
                        try {
                            // The response is copied into a new JSONArray by reparsing its text.
                            responseArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array swaps the table for the no-results card; any entries
                        // bring the table back.
                        if (responseArray.length() == 0){
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        }else{
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // The count is taken from the raw array before parsing, so entries that
                        // fail below still count toward the displayed total and the export check.
                        result_count = responseArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        for (int i = 0; i < responseArray.length(); i++) {
                            try {
                                // Every entry must carry all twenty keys, since getString throws
                                // when a key is absent; such an entry is skipped by the catch
                                // below and the loop moves on.
                                JSONObject obj = responseArray.getJSONObject(i);
                                String id = obj.getString("id");
                                String category_id = obj.getString("category_id");
                                String business_id = obj.getString("business_id");
                                String name = obj.getString("name");
                                String purchase_price = obj.getString("purchase_price");
                                String selling_price = obj.getString("selling_price");
                                String image = obj.getString("image");
                                String track_inventory = obj.getString("track_inventory");
                                String sku = obj.getString("sku");
                                String quantity = obj.getString("quantity");
                                String low_stock_count = obj.getString("low_stock_count");
                                String barcode = obj.getString("barcode");
                                String item_type = obj.getString("item_type");
                                String enabled = obj.getString("enabled");
                                String quantity_sold = obj.getString("quantity_sold");
                                String total_amount = obj.getString("total_amount");
                                String user_id = obj.getString("user_id");
                                String enable_tax = obj.getString("enable_tax");
                                String created_at = obj.getString("created_at");
                                String updated_at = obj.getString("updated_at");

                                // The argument order here differs from the order the keys are read
                                // above, for example business_id is passed before category_id and
                                // enabled near the end, so a new field must be placed by its
                                // position in this call, not by where it is read.
                                ReportBestSeller reportBestSeller = new ReportBestSeller(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku, quantity, low_stock_count, barcode, item_type, enable_tax, quantity_sold, total_amount, user_id, enabled, created_at, updated_at);
                                reportBestSellerList.add(reportBestSeller);

                            } catch (JSONException e) {
                                // A failed entry is logged and the rest of the array is still
                                // processed.
                                e.printStackTrace();
                                Log.d("ERROR", e.toString());
                            }
                        }
                        // A new adapter is set on each response over the same list, which redraws
                        // every row.
                        reportBestSellerAdapter = new ReportBestSellerAdapter(ReportBestSellerActivity.this, reportBestSellerList);
                        recyclerViewItem.setAdapter(reportBestSellerAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the progress card is hidden and the error logged; the list,
                        // count and cards keep their previous state.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Best seller error", anError.toString());
                    }
                });
    }

    /**
     * Loads the list for the period chosen in the filter dialog and applies the response the same
     * way the default load does.
     */
    private void getBestSellerItemsFilter(){
        SharedPreferences sharedPrefs = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPrefs.getString("business_id", "business_id");
        /*
         * Making a call to the API
         * */
        cardViewProgress.setVisibility(View.VISIBLE);
        // Sends the business id, the period code and all three custom dates every time; custom
        // values that the period does not use go as their last picked value or the string "null".
        AndroidNetworking.post("https://pos-api.example/api/v1/report-best-seller-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Same handling as the default load: hide progress, clear the list,
                        // reparse, then toggle the cards.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());
                        if (reportBestSellerList.size() > 0){
                            reportBestSellerList.clear();
                        }
                        JSONArray responseArray = null;
                        try {
                            responseArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (responseArray.length() == 0){
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                        }else{
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                        }
                        // The count includes entries that fail to parse, as in the default load.
                        result_count = responseArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");
                        for (int i = 0; i < responseArray.length(); i++) {
                            try {
                                JSONObject obj = responseArray.getJSONObject(i);
                                String id = obj.getString("id");
                                String category_id = obj.getString("category_id");
                                String business_id = obj.getString("business_id");
                                String name = obj.getString("name");
                                String purchase_price = obj.getString("purchase_price");
                                String selling_price = obj.getString("selling_price");
                                String image = obj.getString("image");
                                String track_inventory = obj.getString("track_inventory");
                                String sku = obj.getString("sku");
                                String quantity = obj.getString("quantity");
                                String low_stock_count = obj.getString("low_stock_count");
                                String barcode = obj.getString("barcode");
                                String item_type = obj.getString("item_type");
                                String enabled = obj.getString("enabled");
                                String quantity_sold = obj.getString("quantity_sold");
                                String total_amount = obj.getString("total_amount");
                                String user_id = obj.getString("user_id");
                                String enable_tax = obj.getString("enable_tax");
                                String created_at = obj.getString("created_at");
                                String updated_at = obj.getString("updated_at");

                                ReportBestSeller reportBestSeller = new ReportBestSeller(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku, quantity, low_stock_count, barcode, item_type, enable_tax, quantity_sold, total_amount, user_id, enabled, created_at, updated_at);
                                reportBestSellerList.add(reportBestSeller);

                            } catch (JSONException e) {
                                // Unlike the default load, a failed entry here is printed but not
                                // passed to Log.d.
                                e.printStackTrace();
                            }
                        }
                        // Rebuilding the adapter replaces whatever the default load or an earlier
                        // filter showed.
                        reportBestSellerAdapter = new ReportBestSellerAdapter(ReportBestSellerActivity.this, reportBestSellerList);
                        recyclerViewItem.setAdapter(reportBestSellerAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed filter leaves the previous list and count in place while the
                        // period label already shows the newly chosen period.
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
        // Explains that permissions were permanently denied and offers to open the app settings;
        // both export buttons show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        // The positive choice closes the dialog before leaving for the settings screen.
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        // Cancel closes the dialog and does nothing else.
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
        // Opens the system app-details screen for this package, where the user can grant the
        // storage permissions by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from this app's package name points the settings screen at its own
        // details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is passed along with the intent.
        startActivityForResult(intent, 101);
    }
}
