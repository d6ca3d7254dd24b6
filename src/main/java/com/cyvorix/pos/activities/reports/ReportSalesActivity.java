/*
 * Shows a sales report for the business id kept in shared preferences: it loads a default list on
 * start, lets the user narrow it through a filter dialog, and downloads the same report as a
 * spreadsheet or a PDF. The filter lives in string fields that the dialog's spinners and date
 * pickers write directly, and both the filter request and the two download URLs read those same
 * fields. Each list response clears and refills one shared list, updates the totals and the result
 * count, and binds a new adapter. Downloads run only after both storage permissions are granted
 * and the latest response had rows.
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
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.ReportSale;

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
 * Keeps all report and filter state in plain instance fields and not in saved-instance state, so
 * filter choices and loaded rows last only as long as this activity instance.
 */
public class ReportSalesActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    /**
     * Progress card shown when a list load or a download starts, and hidden again in every success
     * and error callback of those requests.
     */
    CardView cardViewProgress;
    /**
     * Wraps the results table; it is hidden together with the summary when a response is empty and
     * shown again as soon as a response has rows.
     */
    HorizontalScrollView horizontalScrollView;
    /**
     * Shown only while the latest list response had no rows, as the opposite of the table and the
     * summary.
     */
    CardView cardViewNoResults;
    LinearLayout linearLayoutSummary;
    /**
     * The period text is rewritten as the date spinner changes and is put back on dialog cancel;
     * the count text shows how many rows the latest response held.
     */
    TextView textViewResultPeriod, textViewResultCount;
    /**
     * Summary totals: the summed amount of the loaded rows and the number of rows in the response.
     */
    TextView textViewTotalAmount, textViewSaleCount;
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults;

    private RecyclerView recyclerViewReportSale;
    /**
     * Backing list reused across loads: each response clears it before refilling it, and a fresh
     * adapter is bound to it every time.
     */
    private List<ReportSale> reportSaleList = new ArrayList<>();
    private ReportSaleAdapter reportSaleAdapter;

    /**
     * Filter values sent to the server. The literal text null, not a Java null, marks a filter as
     * unset; the date starts as current_week, which is also what the dialog's first date entry
     * selects.
     */
    String selected_date = "current_week", selected_payment = "null", selected_user = "null", selected_customer = "null";
    /**
     * Custom dates in the picker's year-month-day text or the text null; only the dialog's submit
     * button assigns them, so the spinners never change them.
     */
    String custom_date = "null", custom_start_date = "null", custom_end_date = "null";
    /**
     * Name of the last requested spreadsheet; the completion callback reads this field back to
     * open the file, so a second tap before completion changes which file gets opened.
     */
    String excel_file = "";
    /**
     * Name of the last requested PDF, read back by the PDF completion callback the same way the
     * spreadsheet name is.
     */
    String pdf_file = "";
    /**
     * Row count of the latest list response; it stays 0 until the first load succeeds, and both
     * export buttons refuse to download while it is 0.
     */
    int result_count = 0;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_sales);

        // Installs an empty VM policy in place of any earlier one, so no VM-level checks apply; on
        // newer Android versions this keeps the file Uri intents started after a download from
        // being rejected for exposing a file path.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Progress, the no-results card and the summary all start hidden; the first response
        // decides which of them show.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewReportSale = findViewById(R.id.recycler_view);
        // Vertical list layout with the default animator for row changes.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewReportSale.setLayoutManager(linearLayoutManager);
        recyclerViewReportSale.setItemAnimator(new DefaultItemAnimator());

        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewTotalAmount = findViewById(R.id.text_view_total_sales);
        textViewSaleCount = findViewById(R.id.text_view_total_count);
        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutSummary.setVisibility(View.GONE);

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Spreadsheet export: checks permissions, then downloads a file built by the server from
        // the current filter fields and tries to open it.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both storage permissions on every tap; the listener below runs only
                // after the user or the system has answered.
                Dexter.withActivity(ReportSalesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // When any permission is refused nothing is downloaded; only the
                        // permanent-denial check further down still runs.
                        if (report.areAllPermissionsGranted()) {
                            // Refuses the export when the last load returned no rows, showing a
                            // toast instead of sending a request.
                            if(result_count>0){
                                SharedPreferences userPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                // Falls back to the text business_id when no id was stored, and
                                // that text is then sent as the id.
                                String business_id = userPref.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                // The date pattern gives the same file name to every spreadsheet
                                // export made on the same day.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                // Carries the same filter fields as the filtered list request, but
                                // as query parameters of a download rather than a posted form, so
                                // the file matches the filter set in the dialog.
                                String url = "https://pos-api.example/api/v1/report-sales-generate-excel?business_id="+business_id
                                        +"&date="+selected_date+"&custom_date="+custom_date+"&custom_start_date="+custom_start_date+
                                        "&custom_end_date="+custom_end_date+"&customer_id="+selected_customer+
                                        "&user_id="+selected_user+"&payment_method="+selected_payment;

                                // File name is a fixed prefix, then today's date in year-month-day
                                // form, lower-cased, then the .xls extension.
                                excel_file = "shoppos-sale-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";
                                Log.d("File url", url);

                                // Saves the response straight into the public Downloads folder
                                // under the name just built.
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
                                                Toast.makeText(ReportSalesActivity.this,"Downloaded!", Toast.LENGTH_SHORT).show();

                                                // Rebuilds the same Downloads path plus the
                                                // excel_file field, which must still hold this
                                                // download's name.
                                                Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(path, "application/vnd.ms-excel");
                                                try
                                                {
                                                    // With no app able to open the type, the exception
                                                    // is caught and ignored, so the user sees only the
                                                    // Downloaded toast.
                                                    startActivity(intent);
                                                }
                                                catch (ActivityNotFoundException e)
                                                {

                                                }
                                            }
                                            @Override
                                            public void onError(ANError anError) {
                                                Log.e("ERROR FILE", anError.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportSalesActivity.this,"Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }else {
                                Toast.makeText(ReportSalesActivity.this,"No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Checked whether or not the grant succeeded; after a permanent denial the
                        // system will not ask again, so the user is offered the settings screen.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        // Lets the system permission dialog appear again without showing any
                        // custom explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        // Same flow as the spreadsheet button, with the PDF endpoint, a .pdf file name and the PDF
        // MIME type; it uses its own file name field so its completion opens its own file.
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dexter.withActivity(ReportSalesActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (result_count > 0) {
                                SharedPreferences userPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                String business_id = userPref.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                String url = "https://pos-api.example/api/v1/report-sales-generate-pdf?business_id=" + business_id
                                        + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date +
                                        "&custom_end_date=" + custom_end_date + "&customer_id=" + selected_customer +
                                        "&user_id=" + selected_user + "&payment_method=" + selected_payment;

                                // Built from the same prefix as the spreadsheet name but ending in
                                // .pdf, so the two exports of one day differ only by extension.
                                pdf_file = "shoppos-sale-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";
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
                                                Toast.makeText(ReportSalesActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // PDF MIME type picks which viewer apps can answer
                                                // the intent; with none, the catch below leaves only
                                                // the toast.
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
                                                Toast.makeText(ReportSalesActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportSalesActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
            }
        });

        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        // Builds a fresh dialog on every tap, so the spinner lists and the customer and user data
        // are fetched again each time it opens.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialogBuilder = new AlertDialog.Builder(ReportSalesActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.dialog_filter_sale, null);

                // Snapshots the current filter and period text, because the spinners below write
                // straight into the activity fields while the dialog is open; the cancel listener
                // restores these.
                final String previous_date = selected_date;
                final String previous_customer = selected_customer;
                final String previous_user = selected_user;
                final String previous_payment = selected_payment;
                // Period text is kept as a CharSequence so cancel can restore it exactly as it was
                // displayed.
                final CharSequence previous_period = textViewResultPeriod.getText();

                SharedPreferences userPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                String business_id = userPref.getString("business_id", "business_id");

                // The three date fields start hidden; the date spinner shows the single field or
                // the pair to match Custom Date or Custom Range.
                final EditText editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                final EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                final EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                // Spinner positions map to server date keys by index in the listener below, so
                // inserting or reordering entries here must be matched there.
                List<String> date_list = new ArrayList<String>();
                date_list.add("Select Date");
                date_list.add("All Time");
                date_list.add("Today");
                date_list.add("Current Week");
                date_list.add("Last Week");
                date_list.add("Current Month");
                date_list.add("Current Year");
                date_list.add("Custom Date");
                date_list.add("Custom Range");
                ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(ReportSalesActivity.this, R.layout.spinner_item_black, date_list);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(spinnerArrayAdapter);
                // A spinner reports its initial selection once it is laid out, so opening the
                // dialog already sets selected_date to current_week and the period text; this is
                // why the previous values were saved above.
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0 is the prompt entry and is treated exactly like Current Week.
                        if (i == 0) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");

                        } else if (i == 1) {
                            // All Time sends the text null, which is how this screen asks for no
                            // date filter.
                            selected_date = "null";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for all time");

                        } else if (i == 2) {
                            selected_date = "today";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current date");

                        } else if (i == 3) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");

                        } else if (i == 4) {
                            selected_date = "last_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for last week");

                        } else if (i == 5) {
                            selected_date = "current_month";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current month");

                        } else if (i == 6) {
                            selected_date = "current_year";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current year");

                        } else if (i == 7) {
                            // Custom Date leaves the period text unchanged until a date is picked;
                            // the picker's callback then writes it.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                        } else if (i == 8) {
                            // Custom Range shows both start and end fields and hides the
                            // single-date field.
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

                // Filled by the response; position i of the customer spinner maps to entry i - 1
                // here because position 0 is the prompt.
                final List<Customer> customerList = new ArrayList<>();
                final Spinner spinnerCustomer = dialogView.findViewById(R.id.spinner_customer);
                // Loads customers asynchronously; until the reply arrives the customer spinner has
                // no adapter, so a submit before then sends whatever selected_customer already
                // held.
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
                                    // Works on a re-parsed string copy of the response array
                                    // rather than the array itself.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                List<String> customer_name_list = new ArrayList<String>();
                                customer_name_list.add("Select Customer");

                                for (int i = 0; i < jsonArray.length(); i++) {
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

                                        // A customer is added to both lists only after all eight
                                        // fields read without error, so a malformed row is skipped
                                        // in both and the offset of one between them stays right.
                                        Customer customer = new Customer(id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                                        customerList.add(customer);
                                        customer_name_list.add(first_name + " " + last_name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter(ReportSalesActivity.this, R.layout.spinner_item_black, customer_name_list);
                                spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCustomer.setAdapter(spinnerArrayAdapter2);
                                spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // For example, picking position 3 selects
                                        // customerList.get(2), the third customer that parsed;
                                        // position 0 clears the filter.
                                        if (i == 0) {
                                            selected_customer = "null";
                                        } else {
                                            selected_customer = customerList.get(i - 1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                // Errors are only logged; the customer spinner then stays without
                                // entries and selected_customer keeps its value.
                                Log.d("Customer error", error.toString());
                            }
                        });

                // Same pattern as the customers: filled by the response and indexed by spinner
                // position minus one.
                final List<Employee> userList = new ArrayList<>();
                final Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);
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

                                List<String> employee_name_list = new ArrayList<String>();
                                employee_name_list.add("Select User");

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

                                        // Like the customers, an employee is added to both lists
                                        // only when every field reads, keeping names and entries
                                        // aligned.
                                        Employee employee = new Employee(id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);
                                        userList.add(employee);
                                        employee_name_list.add(first_name + " " + last_name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ArrayAdapter spinnerArrayAdapter2 = new ArrayAdapter(ReportSalesActivity.this, R.layout.spinner_item_black, employee_name_list);
                                spinnerArrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUser.setAdapter(spinnerArrayAdapter2);
                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        if (i == 0) {
                                            selected_user = "null";
                                        } else {
                                            // Stores the employee's id as the user filter sent to
                                            // the server.
                                            selected_user = userList.get(i - 1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                // Errors are only logged; the user spinner stays empty and
                                // selected_user keeps its value.
                                Log.d("Country error", error.toString());
                            }
                        });

                Spinner spinnerPayment = dialogView.findViewById(R.id.spinner_payment_method);
                List<String> payment_list = new ArrayList<String>();
                payment_list.add("Select Payment");
                payment_list.add("Cash");
                payment_list.add("Credit");

                ArrayAdapter spinnerArrayAdapter4 = new ArrayAdapter(ReportSalesActivity.this, R.layout.spinner_item_black, payment_list);
                spinnerArrayAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPayment.setAdapter(spinnerArrayAdapter4);
                spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Maps positions 0, 1 and 2 to null, cash and credit; these strings go
                        // verbatim to the server.
                        if (i == 0) {
                            selected_payment = "null";
                        } else if (i == 1) {
                            selected_payment = "cash";
                        } else if (i == 2) {
                            selected_payment = "credit";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Each date field opens a picker on touch instead of taking typed text.
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reacts only to the press, not the release, so one tap opens one picker;
                        // returning true consumes the event so the field does not go on to treat
                        // it as a text tap.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            // The picker starts on today's date, read from the device calendar.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesActivity.this, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    // Picker months are zero-based, so 1 is added and single
                                    // digits get a leading zero; the day is written without
                                    // padding, so month index 8 and day 5 end as -09-5.
                                    month = month + 1;
                                    String month_value = String.valueOf(month);
                                    if (month < 10) {
                                        month_value = "0" + month;
                                    }
                                    // This text is what submit later reads back as custom_date.
                                    editTextCustomDate.setText(year + "-" + month_value + "-" + day);

                                    //Set result period
                                    textViewResultPeriod.setText("Results for date - " + year + "-" + month_value + "-" + day);

                                }
                            }, year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesActivity.this, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    month = month + 1;
                                    String month_value = String.valueOf(month);
                                    if (month < 10) {
                                        month_value = "0" + month;
                                    }
                                    // This text is what submit reads back as custom_start_date.
                                    editTextStartDate.setText(year + "-" + month_value + "-" + day);

                                }
                            }, year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    ReportSalesActivity.this, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int day) {
                                    month = month + 1;
                                    String month_value = String.valueOf(month);
                                    if (month < 10) {
                                        month_value = "0" + month;
                                    }
                                    // This text is what submit reads back as custom_end_date.
                                    editTextEndDate.setText(year + "-" + month_value + "-" + day);

                                }
                            }, year, month, day);
                            datePickerDialog.show();
                            return true;
                        }
                        return false;
                    }
                });

                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                // The dialog's back control finishes the activity itself rather than only closing
                // the dialog.
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                final Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                // Validates the date fields for the chosen date option, then runs the filtered
                // load and closes the dialog; any failed check returns early and keeps the dialog
                // open.
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Check for empty fields
                        custom_date = "null";
                        // custom_date was just reset to null, so a value from an earlier submit is
                        // not sent when a different date option is chosen now.
                        if(selected_date.equalsIgnoreCase("custom_date")){
                            custom_date = editTextCustomDate.getText().toString();
                            // An empty field gets an error mark and the method returns, so nothing
                            // is sent.
                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }

                        // The range values are reset the same way, so they carry text only when
                        // Custom Range is selected.
                        custom_start_date = "null";
                        custom_end_date = "null";
                        if(selected_date.equalsIgnoreCase("custom_range")){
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

                            // SimpleDateFormat ignores the letter count of a number field when the
                            // fields are separated, so the unpadded day written by the picker
                            // still parses; on a parse failure the trace is printed and the
                            // request still goes out.
                            try {
                                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
                                Date startDate = dates.parse(custom_start_date);
                                Date endDate = dates.parse(custom_end_date);

                                // Only a start strictly after the end is rejected; equal dates
                                // pass as a one-day range.
                                if (startDate.compareTo(endDate) > 0) {
                                    Toast.makeText(ReportSalesActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs the filtered request with the fields just set; the dialog is
                        // dismissed at once, before the response arrives.
                        getReportSalesFilter();

                        dialogBuilder.dismiss();
                    }
                });

                // Cancel restores the four selections and the period text; the custom date fields
                // need no restore because only submit writes them.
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
                // The inflated view is attached to the dialog before show, after all of its
                // listeners are in place.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // Screen-level back control that simply finishes this activity.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the unfiltered report after every view used by its callbacks has been found.
        getReportSales();
    }

    /**
     * Posts only the business id to the default report endpoint and renders the reply; unlike the
     * filtered load it sends none of the filter fields.
     */
    private void getReportSales() {
        SharedPreferences userPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = userPref.getString("business_id", "business_id");

        //Show Progress until response loads
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/report-sales-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Progress is hidden first, before any parsing or view updates in this
                        // callback.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());

                        // Clears the previous load's rows so the list holds only this response.
                        if (reportSaleList.size() > 0) {
                            reportSaleList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty reply shows the no-results card and hides the table and
                        // summary; any rows reverse all three.
                        if(jsonArray.length()==0){
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        }else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        //Result count
                        result_count = jsonArray.length();
                        // result_count gates both export buttons; it takes the raw array length,
                        // so rows that later fail to parse still count.
                        textViewResultCount.setText("Currenty showing "+ String.valueOf(result_count)+" records");

                        // Running sum of the amount field of every row that reads fully.
                        double total_reciepts = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String receipt_no = jsonObject.getString("receipt_no");
                                String sale_id = jsonObject.getString("sale_id");
                                String amount = jsonObject.getString("amount");
                                String vat_tax = jsonObject.getString("vat_tax");
                                String amount_received = jsonObject.getString("amount_received");
                                String balance = jsonObject.getString("balance");
                                String payment_status = jsonObject.getString("payment_status");
                                String payment_method = jsonObject.getString("payment_method");
                                String payment_reference = jsonObject.getString("payment_reference");
                                String business_id = jsonObject.getString("business_id");
                                String business_name = jsonObject.getString("business_name");
                                String business_address = jsonObject.getString("business_address");
                                String customer_id = jsonObject.getString("customer_id");
                                String customer_name = jsonObject.getString("customer_name");
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // The constructor takes payment_method before payment_status, the
                                // reverse of the order the fields are read above.
                                ReportSale reportSale = new ReportSale(id, receipt_no, sale_id, amount, vat_tax, amount_received, balance,
                                        payment_method, payment_reference, payment_status, business_id, business_name, business_address, customer_id,
                                        customer_name, user_id, user_name, created_at, updated_at);
                                // A row is added and its amount summed only when all its fields
                                // read; for example amounts 100.00 and 25.5 sum to 125.5, shown as
                                // 125.50.
                                reportSaleList.add(reportSale);

                                //Compute totals
                                total_reciepts = total_reciepts + Double.parseDouble(amount);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The sum goes through formatNumber for grouping separators and two
                        // decimals.
                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_reciepts)));
                        // Sale count is the raw array length, the same number as result_count.
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));

                        //Binding to Adapter
                        reportSaleAdapter = new ReportSaleAdapter(ReportSalesActivity.this, reportSaleList);
                        // A new adapter is bound on every load instead of notifying the old one of
                        // changes.
                        recyclerViewReportSale.setAdapter(reportSaleAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportSale error", error.toString());
                    }
                });
    }

    /**
     * Posts every filter field as a form parameter, with unset ones as the text null, then renders
     * the reply exactly as the default load does.
     */
    private void getReportSalesFilter() {
        SharedPreferences userPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = userPref.getString("business_id", "business_id");

        //Show Progress until response loads
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/report-sales-filter")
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
                        // Progress is hidden before the reply is read, as in the default load.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report sale response", response.toString());

                        // The earlier rows, default or filtered, are dropped so the list shows
                        // only this filter's results.
                        if (reportSaleList.size() > 0) {
                            reportSaleList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        //Result count
                        result_count = jsonArray.length();
                        // Updating result_count here means the export buttons are allowed or
                        // blocked by the filtered result, not the default one.
                        textViewResultCount.setText("Currenty showing "+ String.valueOf(result_count)+" records");

                        double total_reciepts = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String receipt_no = jsonObject.getString("receipt_no");
                                String sale_id = jsonObject.getString("sale_id");
                                String amount = jsonObject.getString("amount");
                                String vat_tax = jsonObject.getString("vat_tax");
                                String amount_received = jsonObject.getString("amount_received");
                                String balance = jsonObject.getString("balance");
                                String payment_status = jsonObject.getString("payment_status");
                                String payment_method = jsonObject.getString("payment_method");
                                String payment_reference = jsonObject.getString("payment_reference");
                                String business_id = jsonObject.getString("business_id");
                                String business_name = jsonObject.getString("business_name");
                                String business_address = jsonObject.getString("business_address");
                                String customer_id = jsonObject.getString("customer_id");
                                String customer_name = jsonObject.getString("customer_name");
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                ReportSale reportSale = new ReportSale(id, receipt_no, sale_id, amount, vat_tax, amount_received, balance,
                                        payment_method, payment_reference, payment_status, business_id, business_name, business_address, customer_id,
                                        customer_name, user_id, user_name, created_at, updated_at);
                                // Totals are recomputed from this response only, so the summary
                                // always matches the rows on screen.
                                reportSaleList.add(reportSale);

                                //Compute totals
                                total_reciepts = total_reciepts + Double.parseDouble(amount);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_reciepts)));
                        textViewSaleCount.setText(String.valueOf(jsonArray.length()));

                        //Binding to Adapter
                        reportSaleAdapter = new ReportSaleAdapter(ReportSalesActivity.this, reportSaleList);
                        // Rebinding a new adapter replaces whatever the default load had shown.
                        recyclerViewReportSale.setAdapter(reportSaleAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed filter load leaves the previous rows and result_count in place,
                        // so an export still uses the last good count.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportSale error", error.toString());
                    }
                });
    }

    /**
     * Offers to open this app's page in system settings, where permissions denied for good can be
     * granted by hand.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes this prompt before leaving for the settings screen.
                dialog.cancel();
                // navigating user to app settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package scheme with this app's package name selects this app's details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Started for a result with request code 101.
                startActivityForResult(intent, 101);
            }
        });
        // The negative button only closes the prompt and leaves the permissions as they were.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Parses the text as a double and formats it with grouping and two decimals in the default
     * locale, so 1234.5 becomes 1,234.50 in an English locale.
     */
    public String formatNumber(String val){
        String num = "";
        try {
            double v = Double.parseDouble(val);
            // Grouping and decimal marks follow the default locale, so the separators shown can
            // differ between devices.
            num = String.format("%,.2f", v);
        }catch (Exception e){
            // Any parse failure, including a null input, returns the input unchanged.
            num = val;
        }
        return num;
    }
}
