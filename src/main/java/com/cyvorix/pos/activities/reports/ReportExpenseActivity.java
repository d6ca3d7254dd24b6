/*
 * Shows a business's expense report: it loads expense rows from a server, lists them, and adds up
 * a total and a pending amount. When the screen is created, myCustomOnCreate finds the views and
 * attaches the listeners, then calls getExpenses for the first list. A filter dialog writes the
 * selected_* and custom_* fields. Its Submit button sends those fields to getExpensesFilter, which
 * rebuilds the same list and totals. The spreadsheet and PDF buttons send the same fields as query
 * parameters, save the file into public Downloads and open it in a viewer. They run only after
 * storage permission is granted and the last response had at least one row.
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
import com.cyvorix.pos.adapters.ReportExpenseAdapter;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.Expense;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in these instance fields, and the anonymous listeners below read and
 * write them. A change made in the filter dialog is therefore seen by the next request and the
 * next download.
 */
public class ReportExpenseActivity extends BaseActivity {

    /**
     * These views are looked up in myCustomOnCreate. The response handlers switch their visibility
     * to show either the result list with its summary or the no-results card.
     */
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults, linearLayoutSummary;
    RelativeLayout relativeLayout;
    TextView textViewTotalAmount, textViewPendingAmount, textViewResultCount, textViewResultPeriod;
    HorizontalScrollView horizontalScrollView;
    CardView cardViewNoResults, cardViewProgress;

    /**
     * This one list is reused. Each response clears it, refills it from the JSON, and hands it to
     * a newly built adapter.
     */
    private List<Expense> expenseList = new ArrayList<>();
    private RecyclerView recyclerViewExpense;
    private ReportExpenseAdapter reportExpenseAdapter;
    /**
     * The filter values are sent as plain text, with the literal "null" standing for no filter on
     * that field. selected_date holds period keys such as "today" or "custom_range". The type and
     * status fields hold the codes "0" to "2". excel_file and pdf_file keep the last generated
     * file names so the download callbacks can find the file again.
     */
    String selected_date = "current_week", selected_status = "null", selected_user = "null", selected_expense_type = "null", custom_date = "null", custom_start_date = "null", custom_end_date = "null", excel_file = "", pdf_file = "";

    /**
     * This is the number of rows in the most recent response. It starts at 0, so both download
     * buttons show the no-results toast until a response with at least one row has arrived.
     */
    int result_count = 0;

    /**
     * Does all setup in one pass: find the views, attach the button and dialog listeners, and only
     * then start the first load. Because the load comes last, every view the response handler
     * touches is already assigned when its callback runs.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_report_expense);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card stays hidden until a request starts. Each request shows it and hides
        // it again in both the success and the error callback.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        cardViewNoResults = findViewById(R.id.card_view_no_results);
        // The no-results card stays hidden at start. Only a response with an empty array makes it
        // visible.
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewExpense = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The linear manager gives a single vertical list. The adapter is set later, once rows
        // have arrived.
        recyclerViewExpense.setLayoutManager(linearLayoutManager);
        recyclerViewExpense.setItemAnimator(new DefaultItemAnimator());

        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewPendingAmount = findViewById(R.id.text_view_pending_amount);
        textViewTotalAmount = findViewById(R.id.text_view_total_expenses);

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        // The totals bar stays hidden until a non-empty response makes it visible.
        linearLayoutSummary.setVisibility(View.GONE);

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both storage permissions are requested on every click. Dexter skips the prompt
                // for permissions already granted, and all further work happens in
                // onPermissionsChecked.
                Dexter.withActivity(ReportExpenseActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                // Only a full grant starts a download. The permanent-denial check
                                // further down is a separate if, so it runs whether or not this
                                // branch was taken.
                                if (report.areAllPermissionsGranted()) {

                                    // result_count comes from the last list response. A zero count
                                    // stops the request before any file name is generated.
                                    if (result_count > 0) {

                                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                        // If no business is stored, the key name itself is sent as
                                        // the id.
                                        String business_id = sharedPreferences.getString("business_id", "business_id");

                                        // The progress card stays up until onDownloadComplete or
                                        // onError hides it.
                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();

                                        // The query carries the same eight values that
                                        // getExpensesFilter posts, so the file follows the current
                                        // filter fields. With the starting values this gives
                                        // date=current_week, and every other filter is "null".
                                        String path = "https://pos-api.example/api/v1/report-expense-generate-excel?business_id="+ business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&expense_type=" + selected_expense_type + "&user_id=" + selected_user + "&status=" + selected_status;
                                        // The name ends in the current date in yyyy-MM-dd form, so
                                        // every spreadsheet downloaded on the same day gets the
                                        // same name. The field keeps the name for the completion
                                        // callback, which runs later.
                                        excel_file = "turepos-expense-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";

                                        Log.d("File url", path);

                                        // The file goes straight into the shared public Downloads
                                        // directory, which is why the storage permissions are
                                        // checked first.
                                        AndroidNetworking.download(path, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),excel_file)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .setDownloadProgressListener(new DownloadProgressListener() {
                                                    @Override
                                                    public void onProgress(long bytesDownloaded, long totalBytes) {
                                                        // Only the bytes received so far are logged.
                                                        // totalBytes is not used, so no percentage is shown.
                                                        Log.d("PROGRESS", String.valueOf(bytesDownloaded));
                                                    }
                                                })
                                                .startDownload(new DownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {

                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportExpenseActivity.this, "Downloaded!",Toast.LENGTH_SHORT).show();

                                                        // The path is rebuilt from the same Downloads
                                                        // directory and the excel_file field, so it points
                                                        // at the file just written.
                                                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),excel_file);

                                                        Uri uri = Uri.fromFile(file);
                                                        Intent objIntent;
                                                        objIntent = new Intent(Intent.ACTION_VIEW);
                                                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // Setting the MIME type lets the system offer apps
                                                        // that open spreadsheets. Without it, the
                                                        // ACTION_VIEW intent might match no handler.
                                                        objIntent.setDataAndType(uri, "application/vnd.ms-excel");

                                                        // If no installed app handles the type, the
                                                        // exception is caught and nothing more happens. The
                                                        // downloaded file stays in Downloads.
                                                        try {
                                                            startActivity(objIntent);
                                                        } catch (ActivityNotFoundException e) {

                                                        }


                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {

                                                        // Any network or write failure ends here. The
                                                        // progress card is hidden and a toast is shown, and
                                                        // the filter state is left as it was.
                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportExpenseActivity.this, "Failed to download!",Toast.LENGTH_SHORT).show();

                                                    }
                                                });

                                    } else {

                                        // Shown when the last response held zero rows. In that
                                        // case no request is made and the permission grant is
                                        // simply unused.
                                        Toast.makeText(ReportExpenseActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();

                                    }

                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // Offers a route to the app's settings screen, because after a
                                    // permanent denial the system no longer shows its own prompt.
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continuing the token makes the system prompt appear again,
                                // without showing any custom explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        // This handler follows the same path as the spreadsheet handler. Only the endpoint, the
        // file name's extension and the MIME type differ.
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dexter.withActivity(ReportExpenseActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {

                                if (report.areAllPermissionsGranted()) {

                                    if (result_count > 0) {

                                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                                        String business_id = sharedPreferences.getString("business_id", "business_id");

                                        cardViewProgress.setVisibility(View.VISIBLE);

                                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        Date date = new Date();

                                        // This has the same query layout as the spreadsheet
                                        // request, but points at the PDF endpoint.
                                        String path = "https://pos-api.example/api/v1/report-expense-generate-pdf?business_id="+ business_id + "&date=" + selected_date + "&custom_date=" + custom_date + "&custom_start_date=" + custom_start_date + "&custom_end_date=" + custom_end_date + "&expense_type=" + selected_expense_type + "&user_id=" + selected_user + "&status=" + selected_status;
                                        pdf_file = "turepos-expense-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";

                                        Log.d("File url", path);

                                        AndroidNetworking.download(path, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),pdf_file)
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
                                                        Toast.makeText(ReportExpenseActivity.this, "Downloaded!",Toast.LENGTH_SHORT).show();

                                                        // The path is rebuilt from pdf_file, set just before
                                                        // the download started.
                                                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),pdf_file);

                                                        Uri uri = Uri.fromFile(file);
                                                        Intent objIntent;
                                                        objIntent = new Intent(Intent.ACTION_VIEW);
                                                        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        // The PDF MIME type lets the chooser offer PDF
                                                        // viewers for the file URI.
                                                        objIntent.setDataAndType(uri, "application/pdf");

                                                        try {
                                                            startActivity(objIntent);
                                                        } catch (ActivityNotFoundException e) {
                                                            
                                                        }


                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {

                                                        Log.e("ERROR FILE", anError.toString());
                                                        cardViewProgress.setVisibility(View.GONE);
                                                        Toast.makeText(ReportExpenseActivity.this, "Failed to download!",Toast.LENGTH_SHORT).show();

                                                    }
                                                });

                                    } else {

                                        Toast.makeText(ReportExpenseActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();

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
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog and a new view are built on each click. The view is attached just
                // before show(), after every listener below has been wired.
                AlertDialog dialogBuilder = new AlertDialog.Builder(ReportExpenseActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_expense, null);
                // The user spinner is filled later and opens on its placeholder; a cancelled
                // dialog keeps the user filter in effect.
                final String previous_user = selected_user;


                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                // This id is sent only with the employee-list request that fills the user spinner.
                String business_id = sharedPreferences.getString("business_id", "business_id");

                EditText editTextDate = dialogView.findViewById(R.id.edit_text_custom_date);
                EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);

                // All three date fields start hidden. The period spinner's callback reveals them
                // for the custom modes.
                editTextDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                // The labels are read by position. Their order must match both the index list
                // passed to setSelection and the branches in onItemSelected.
                List<String> dateList = new ArrayList<String>();
                dateList.add("Select Date");
                dateList.add("All Time");
                dateList.add("Today");
                dateList.add("Current Week");
                dateList.add("Last Week");
                dateList.add("Current Month");
                dateList.add("Current Year");
                dateList.add("Custom Date");
                dateList.add("Custom Range");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ReportExpenseActivity.this,R.layout.spinner_item_black, dateList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(dataAdapter);
                // The index into this key list picks the label to show. For example, selected_date
                // "last_week" has index 4, which selects "Last Week", and "null" has index 1,
                // which selects "All Time".
                spinnerDate.setSelection(Arrays.asList("", "null", "today", "current_week", "last_week", "current_month", "current_year", "custom_date", "custom_range").indexOf(selected_date));
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The spinner opens on the period already in effect, so its initial
                        // callback keeps that period. Choosing position 0 resets the period to
                        // "current_week" and rewrites the period label. Position 0 and position 3
                        // send the same value.
                        if (i == 0) {

                            selected_date = "current_week";

                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current week");

                        } else if (i == 1) {

                            selected_date = "null";

                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for all time");

                        } else if (i == 2) {

                            selected_date = "today";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current date");
                        } else if (i == 3) {

                            selected_date = "current_week";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current week");
                        } else if (i == 4) {

                            selected_date = "last_week";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for last week");
                        } else if (i == 5) {

                            selected_date = "current_month";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current month");
                        } else if (i == 6) {

                            selected_date = "current_year";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResultPeriod.setText("Results for current year");
                        } else if (i == 7) {

                            // Unlike the other branches, this one leaves the period label
                            // unchanged. The label is written by the date picker callback once a
                            // date has been chosen.
                            selected_date = "custom_date";
                            editTextDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                        } else if (i == 8) {

                            // Both range fields become visible. Submit then requires both to be
                            // filled and checks their order.
                            selected_date = "custom_range";
                            editTextDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.VISIBLE);
                            editTextEndDate.setVisibility(View.VISIBLE);

                            textViewResultPeriod.setText("Results for custom range");

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // Each employee is added here and to spinnerArray in the same pass. Spinner
                // position p therefore maps to userList entry p - 1, because position 0 is the
                // placeholder.
                final List<Employee> userList = new ArrayList<>();
                final Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);

                // The user list is loaded asynchronously every time the dialog opens. Until the
                // response arrives the spinner has no adapter, and if the request fails it never
                // gets one, leaving selected_user as it was.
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
                                    // The array is rebuilt from its own text, so the loop below
                                    // works on a copy of the response.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                List<String> spinnerArray = new ArrayList<>();
                                spinnerArray.add("Select User");

                                // A row missing any of the nine keys throws before either list is
                                // added to. That row is skipped in both lists, which keeps them
                                // aligned.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        final String id = jsonObject.getString("id");
                                        final String first_name = jsonObject.getString("first_name");
                                        final String last_name = jsonObject.getString("last_name");
                                        final String phone_number = jsonObject.getString("phone_number");
                                        final String email = jsonObject.getString("email");
                                        final String employee_role = jsonObject.getString("employee_role");
                                        final String employee_enabled = jsonObject.getString("employee_enabled");
                                        final String created_at = jsonObject.getString("created_at");
                                        final String updated_at = jsonObject.getString("updated_at");

                                        // All nine fields are kept, but only getId is read later,
                                        // in the user spinner listener.
                                        Employee employee = new Employee(id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);
                                        userList.add(employee);

                                        // The display name is first and last name joined by a
                                        // single space.
                                        spinnerArray.add(first_name + " " + last_name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }


                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReportExpenseActivity.this, R.layout.spinner_item_black, spinnerArray);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter leaves position 0 selected. The first
                                // selection callback therefore sets selected_user to "null", and
                                // the cancel listener restores the value saved in previous_user.
                                spinnerUser.setAdapter(adapter);

                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                        // Position 0 clears the user filter back to the literal
                                        // "null", as the type and status spinners also do.
                                        if (i == 0) {

                                            selected_user = "null";

                                        } else {

                                            // The offset skips the placeholder. For example,
                                            // position 2 reads userList index 1, the second
                                            // employee returned.
                                            selected_user = userList.get(i - 1).getId();

                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            }

                            @Override
                            public void onError(ANError anError) {

                                // A failed employee fetch is only logged. The dialog stays usable
                                // with the other filters.
                                Log.d("Country error", anError.toString());
                            }
                        });

                final Spinner spinnerExpenseType = dialogView.findViewById(R.id.spinner_expense_type);
                List<String> expenseTypeList = new ArrayList<String>();
                // The list order matters: the listener maps each position to a type code by its
                // index.
                expenseTypeList.add("Select Type");
                expenseTypeList.add("General");
                expenseTypeList.add("Wage");
                expenseTypeList.add("Invoice");

                ArrayAdapter<String> expenseTypeAdapter = new ArrayAdapter<String>(ReportExpenseActivity.this,R.layout.spinner_item_black, expenseTypeList);
                expenseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerExpenseType.setAdapter(expenseTypeAdapter);
                // The spinner opens on the current code. For example, "1" is at index 2 and
                // selects "Wage", while "null" is at index 0 and selects the placeholder.
                spinnerExpenseType.setSelection(Arrays.asList("null", "0", "1", "2").indexOf(selected_expense_type));

                spinnerExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The spinner opens on the type already in effect. Position 0 clears
                        // selected_expense_type back to "null", which is sent as literal text.
                        // Positions 1 to 3 map to codes "0" to "2" in list order.
                        if (i == 0) {

                            selected_expense_type = "null";

                        } else if (i == 1) {

                            selected_expense_type = "0";

                        } else if (i == 2) {

                            selected_expense_type = "1";

                        } else if (i == 3) {

                            selected_expense_type = "2";

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                final Spinner spinnerStatus = dialogView.findViewById(R.id.spinner_status);
                List<String> statusList = new ArrayList<String>();
                statusList.add("Select Status");
                statusList.add("Pending");
                statusList.add("Paid");
                statusList.add("Cancelled");

                ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(ReportExpenseActivity.this,R.layout.spinner_item_black, statusList);
                statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerStatus.setAdapter(statusAdapter);
                // This uses the same lookup as the type spinner. For example, "2" selects
                // "Cancelled" at position 3.
                spinnerStatus.setSelection(Arrays.asList("null", "0", "1", "2").indexOf(selected_status));

                spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The spinner opens on the status already in effect. Position 0 clears
                        // selected_status back to "null". Positions 1 to 3 send "0" (Pending), "1"
                        // (Paid) and "2" (Cancelled), which are the codes the totals test against.
                        if (i == 0) {

                            selected_status = "null";

                        } else if (i == 1) {

                            selected_status = "0";

                        } else if (i == 2) {

                            selected_status = "1";

                        } else if (i == 3) {

                            selected_status = "2";

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // The picker opens on the first touch, and returning true consumes that press, so
                // this field is filled only through the picker. All other touch actions return
                // false.
                editTextDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            // The picker starts on the device's current date.
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                    // DatePicker months run from 0, so 1 is added. For example, a
                                    // raw month of 2 becomes 3 and is padded to "03". Months 10 to
                                    // 12 are used as they are, and the day is written without
                                    // padding, so day 5 stays "5".
                                    int new_month = month + 1;
                                    String month_val = String.valueOf(new_month);

                                    if (new_month < 10) {
                                        month_val = "0" + new_month;
                                    }

                                    // The chosen date is written to the field and to the period
                                    // label at once. Submit later reads the field's text into
                                    // custom_date.
                                    editTextDate.setText(year + "-" + month_val + "-" + dayOfMonth);
                                    textViewResultPeriod.setText("Results for date - " + year + "-" + month_val + "-" + dayOfMonth);

                                }
                            }, year, month, day);
                            datePickerDialog.show();

                            return true;
                        }
                        return false;
                    }
                });

                // This works the same way as the custom-date field, but writes only the start
                // field. It leaves the period label as the range branch set it.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {


                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                    int new_month = month + 1;
                                    String month_val = String.valueOf(new_month);

                                    if (new_month < 10) {
                                        month_val = "0" + new_month;
                                    }

                                    // Submit reads this text into custom_start_date and compares
                                    // it with the end date.
                                    editTextStartDate.setText(year + "-" + month_val + "-" + dayOfMonth);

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

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(ReportExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                    int new_month = month + 1;
                                    String month_val = String.valueOf(new_month);

                                    if (new_month < 10) {
                                        month_val = "0" + new_month;
                                    }

                                    // Submit reads this text into custom_end_date, and it must not
                                    // come before the start date.
                                    editTextEndDate.setText(year + "-" + month_val + "-" + dayOfMonth);

                                }
                            }, year, month, day);
                            datePickerDialog.show();

                            return true;
                        }
                        return false;
                    }
                });

                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        finish();

                    }
                });

                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                // Validation runs in order: custom date, then start, then end, then range order.
                // The first failure returns early, which leaves the dialog open and sends no
                // request.
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Resetting on every submit means a date typed in an earlier custom mode
                        // is not sent once another period is chosen.
                        custom_date = "null";

                        if (selected_date.equalsIgnoreCase("custom_date")) {

                            custom_date = editTextDate.getText().toString();

                            // An empty field marks its error on the field and returns, so no
                            // request is sent.
                            if (TextUtils.isEmpty(custom_date)) {

                                editTextDate.setError("Enter custom date");
                                return;

                            }

                        }

                        // The range values are cleared for the same reason as custom_date. They
                        // get values again only while the range mode is chosen.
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

                            // Both texts are parsed as yyyy-MM-dd. Equal dates pass. A start date
                            // after the end date, for example start day 10 and end day 3 of the
                            // same month, stops the submit with a toast.
                            try {

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                if (sdf.parse(custom_start_date).compareTo(sdf.parse(custom_end_date)) > 0) {

                                    Toast.makeText(ReportExpenseActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;

                                }

                            } catch (ParseException e) {
                                // Text that does not parse is only logged, and the submit
                                // continues with the raw strings.
                                e.printStackTrace();
                            }

                        }


                        // The request starts before the dialog closes. Its response then replaces
                        // the list and the totals.
                        getExpensesFilter();

                        dialogBuilder.dismiss();

                    }
                });

                // Back presses and touches outside the dialog cancel it and land here. dismiss()
                // from Submit does not call this listener, so a submitted user choice is kept.
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_user = previous_user;
                    }
                });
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

        // The first load uses the default endpoint and sends only business_id. None of the filter
        // fields are sent, even though selected_date starts as "current_week".
        getExpenses();

    }

    /**
     * Posts the business id, then rebuilds expenseList, result_count, the two totals and the
     * adapter from the returned array. It shares everything but the endpoint, the parameters and
     * the totals formatting with getExpensesFilter.
     */
    private void getExpenses() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        // The progress card is hidden first thing in both callbacks, so it never stays up after a
        // reply.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/report-expense-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report expense response", response.toString());

                        // The list is emptied before parsing, so rows from an earlier response are
                        // never mixed with new ones.
                        if (expenseList.size() > 0) {

                            expenseList.clear();

                        }

                        JSONArray jsonArray = null;
                        try {

                            jsonArray = new JSONArray(String.valueOf(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Exactly one of two displays is shown: the no-results card, or the
                        // scrolling list together with the summary bar.
                        if (jsonArray.length() == 0) {

                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);

                        } else {

                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);

                        }

                        // The count includes rows that fail to parse below, because it is taken
                        // from the array length before the loop.
                        result_count = jsonArray.length();

                        // Amounts are added as doubles. For example, rows of 100 with status "0",
                        // 50 with status "1" and 30 with status "2" give a total of 150 and a
                        // pending amount of 100.
                        double total_amount = 0.00;
                        double pending_amount = 0.00;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                final String id = jsonObject.getString("id");
                                final String user_id = jsonObject.getString("user_id");
                                final String business_id = jsonObject.getString("business_id");
                                final String expense_type = jsonObject.getString("expense_type");
                                final String payment_method = jsonObject.getString("payment_method");
                                final String amount = jsonObject.getString("amount");
                                final String beneficiary = jsonObject.getString("beneficiary");
                                final String reference_no = jsonObject.getString("reference_no");
                                final String invoice_no = jsonObject.getString("invoice_no");
                                final String invoice_file = jsonObject.getString("invoice_file");
                                final String enable_due_date = jsonObject.getString("enable_due_date");
                                final String due_date = jsonObject.getString("due_date");
                                final String status = jsonObject.getString("status");
                                final String created_at = jsonObject.getString("created_at");
                                final String updated_at = jsonObject.getString("updated_at");

                                Expense expense = new Expense(id, business_id, user_id, expense_type, payment_method, amount, beneficiary, reference_no, invoice_no, invoice_file, enable_due_date, due_date, status, created_at, updated_at);
                                expenseList.add(expense);

                                // Rows with status "2" (Cancelled in the filter dialog) are left
                                // out of the total. All other statuses count.
                                if (!status.equalsIgnoreCase("2")) {

                                    total_amount += Double.parseDouble(amount);

                                }

                                // Only status "0" (Pending) adds to the pending amount, and such
                                // rows are also counted in the total.
                                if (status.equalsIgnoreCase("0")){

                                    pending_amount += Double.parseDouble(amount);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Both totals are shown in Double's default text, so 150 appears as
                        // "150.0".
                        textViewPendingAmount.setText(String.valueOf(pending_amount));
                        textViewTotalAmount.setText(String.valueOf(total_amount));

                        // A new adapter is built around the refilled list on every response.
                        reportExpenseAdapter = new ReportExpenseAdapter(ReportExpenseActivity.this, expenseList);
                        recyclerViewExpense.setAdapter(reportExpenseAdapter);

                    }

                    @Override
                    public void onError(ANError anError) {

                        cardViewProgress.setVisibility(View.GONE);

                        // An error only hides the progress card and logs. The list, the totals and
                        // result_count keep their previous values.
                        Log.d("Expense error", anError.toString());

                    }
                });

    }

    /**
     * Posts the business id with all seven filter fields, then parses and sums in the same way as
     * getExpenses. The totals are formatted through formatNumber.
     */
    private void getExpensesFilter() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // Each field is sent as it stands, including the literal "null" for any filter left unset.
        AndroidNetworking.post("https://pos-api.example/api/v1/report-expense-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("expense_type", selected_expense_type)
                .addBodyParameter("user_id", selected_user)
                .addBodyParameter("status", selected_status)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report expense response", response.toString());

                        if (expenseList.size() > 0) {

                            expenseList.clear();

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

                        // Downloads are allowed or refused based on this count, which refers to
                        // the filtered results.
                        result_count = jsonArray.length();

                        double total_amount = 0.00;
                        double pending_amount = 0.00;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                final String id = jsonObject.getString("id");
                                final String user_id = jsonObject.getString("user_id");
                                final String business_id = jsonObject.getString("business_id");
                                final String expense_type = jsonObject.getString("expense_type");
                                final String payment_method = jsonObject.getString("payment_method");
                                final String amount = jsonObject.getString("amount");
                                final String beneficiary = jsonObject.getString("beneficiary");
                                final String reference_no = jsonObject.getString("reference_no");
                                final String invoice_no = jsonObject.getString("invoice_no");
                                final String invoice_file = jsonObject.getString("invoice_file");
                                final String enable_due_date = jsonObject.getString("enable_due_date");
                                final String due_date = jsonObject.getString("due_date");
                                final String status = jsonObject.getString("status");
                                final String created_at = jsonObject.getString("created_at");
                                final String updated_at = jsonObject.getString("updated_at");

                                Expense expense = new Expense(id, business_id, user_id, expense_type, payment_method, amount, beneficiary, reference_no, invoice_no, invoice_file, enable_due_date, due_date, status, created_at, updated_at);
                                expenseList.add(expense);

                                if (!status.equalsIgnoreCase("2")) {

                                    total_amount += Double.parseDouble(amount);

                                }

                                if (status.equalsIgnoreCase("0")) {

                                    pending_amount += Double.parseDouble(amount);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // The totals go through formatNumber, so in an English locale a pending
                        // amount of 1234.5 is shown as "1,234.50".
                        textViewPendingAmount.setText(formatNumber(String.valueOf(pending_amount)));
                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_amount)));

                        // The list is shared with the new adapter, just as in getExpenses.
                        reportExpenseAdapter = new ReportExpenseAdapter(ReportExpenseActivity.this, expenseList);
                        recyclerViewExpense.setAdapter(reportExpenseAdapter);

                    }

                    @Override
                    public void onError(ANError anError) {

                        cardViewProgress.setVisibility(View.GONE);

                        // On error the previous list, totals and result_count all stay in place.
                        Log.d("Expense error", anError.toString());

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
                // Opens this app's details page in system settings, where the user can grant the
                // storage permissions by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 101 tags the return from settings. Nothing in this class reads the
                // result.
                startActivityForResult(intent, 101);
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

    /**
     * Parses the text as a double and formats it with thousands separators and two decimals in the
     * device's default locale. For example, "150.0" becomes "150.00" and "1234.5" becomes
     * "1,234.50". Text that does not parse is returned unchanged.
     */
    public String formatNumber(String value) {
        try {
            value = String.format("%,.2f", Double.parseDouble(value));
        } catch (Exception ignored) {
        }
        return value;
    }

}
