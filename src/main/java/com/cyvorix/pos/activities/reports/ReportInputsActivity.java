/*
 * Shows a business's input records as a report list with pending and total sums, lets the user
 * narrow the list through a filter dialog, and downloads the same report as a spreadsheet or PDF
 * file. On creation the activity wires every widget and listener, then loads the default list;
 * submitting the filter dialog reloads through the filter request instead. The filter choices live
 * in shared string fields: the dialog's spinners and submit handler write them, the filter request
 * sends them, and both export buttons reuse them as query parameters. result_count, set by
 * whichever load answered last, decides whether an export may start. Every request reads the
 * business id from the app's private shared preferences.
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
import com.cyvorix.pos.adapters.ReportInputAdapter;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.Input;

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
 * Screen for the input report; all network and dialog callbacks run back into this activity and
 * update its widgets and fields directly, so the fields below are shared state between the
 * loaders, the filter dialog and the export handlers.
 */
public class ReportInputsActivity extends BaseActivity {

    //Create Variables
    RelativeLayout relativeLayout;
    /**
     * Progress card shown while a list load or a file download is running, and hidden again in
     * both the success and the error callback of each request.
     */
    CardView cardViewProgress;

    //RecyclerView
    private List<Input> inputList = new ArrayList<>();
    private RecyclerView recyclerViewInput;
    /**
     * Recreated with the current inputList after every successful load and set on the RecyclerView
     * again, rather than notified of changes.
     */
    private ReportInputAdapter reportInputAdapter;

    /**
     * Shown in place of the scrolling table and the summary when a load returns an empty array,
     * and hidden again when a later load returns rows.
     */
    CardView cardViewNoResults;

    //Filter
    LinearLayout linearLayoutFilterResults;

    //Summary
    TextView textViewResultPeriod;
    TextView textViewResultCount;
    /**
     * Receives the sum of amounts whose status is "0"; getInputs writes the raw double text while
     * getInputsFilter passes it through formatNumber first.
     */
    TextView textViewPendingAmount;
    /**
     * Receives the sum of all amounts except those with status "2".
     */
    TextView textViewTotalAmount;
    /**
     * Stays hidden until a load returns at least one row.
     */
    LinearLayout linearLayoutSummary;

    /**
     * Both export buttons run the same storage permission check and refuse to download while
     * result_count is zero.
     */
    LinearLayout linearLayoutExcel;
    LinearLayout linearLayoutPdf;

    //Filter Options
    String selected_date = "current_week";
    /**
     * Filter values are kept as strings; the literal text "null" marks "no choice" and is sent as
     * it stands to the filter request and the export URLs. selected_date starts as "current_week",
     * the same value dialog position 0 chooses.
     */
    String selected_status = "null";
    String selected_user = "null";
    /**
     * The custom date and the range bounds are filled only by the dialog's submit handler and only
     * for the matching date mode; every submit first sets them back to "null".
     */
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";

    //File name
    String excel_file = "";
    /**
     * excel_file and pdf_file hold the name of the last requested download so each completion
     * callback can point at the same file inside Downloads.
     */
    String pdf_file = "";
    /**
     * Number of rows from the most recent successful load; zero until the first response arrives,
     * so both exports show the "No results" toast before then.
     */
    int result_count = 0;

    //Horizontal scroll
    HorizontalScrollView horizontalScrollView;

    /**
     * Sets the layout, hides the progress, no-results and summary views until a load answers,
     * attaches the export, filter and back handlers, and only then starts the default load, so
     * every view the response callback touches is already found and configured.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_inputs);

        //Reset the VM policy so downloaded files can be opened through file uris
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        //Widgets
        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start; each request shows it and its callbacks hide it.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        //Filter Results
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);

        //No Results
        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);

        //Recycler view data
        recyclerViewInput = findViewById(R.id.recycler_view);
        // Vertical linear layout: one report row after another.
        RecyclerView.LayoutManager recyclerViewDataLayoutManager = new LinearLayoutManager(this);
        recyclerViewInput.setLayoutManager(recyclerViewDataLayoutManager);
        recyclerViewInput.setItemAnimator(new DefaultItemAnimator());

        //Summary
        textViewResultPeriod = findViewById(R.id.text_view_result_period);
        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewPendingAmount = findViewById(R.id.text_view_pending_amount);
        textViewTotalAmount = findViewById(R.id.text_view_total_inputs);
        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutSummary.setVisibility(View.GONE);

        //Excel
        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for both storage permissions each time the button is pressed; the download
                // starts only when every permission is granted.
                Dexter.withActivity(ReportInputsActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // result_count comes from the last finished load, so an export is
                            // allowed only when the list on screen has rows, whatever filter the
                            // fields now hold.
                            if (result_count > 0) {
                                //Get business details
                                SharedPreferences prefs = getSharedPreferences(
                                        "telepos", Context.MODE_PRIVATE);
                                // When no business id was stored, the default is the key text
                                // itself, and that text is what the request carries.
                                String business_id = prefs.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                // The query string is joined by plain concatenation from the
                                // current filter fields, so the file covers the filter last
                                // submitted or restored, with "null" for every unused option.
                                String file_url = "https://pos-api.example/api/v1/report-input-generate-excel?business_id=" + business_id
                                        + "&date=" + selected_date
                                        + "&custom_date=" + custom_date
                                        + "&custom_start_date=" + custom_start_date
                                        + "&custom_end_date=" + custom_end_date
                                        + "&user_id=" + selected_user
                                        + "&status=" + selected_status;

                                // The name is a fixed prefix plus today's date in yyyy-MM-dd form,
                                // so a second export on the same day targets the same name in
                                // Downloads.
                                excel_file = "turepos-input-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";
                                Log.d("File url", file_url);

                                // Saves into the public Downloads directory under excel_file;
                                // download progress is only logged, never shown.
                                AndroidNetworking.download(file_url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), excel_file)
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
                                                // The progress card is hidden before the viewer is
                                                // launched, so it is gone even when no app can open
                                                // the file.
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportInputsActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                // Points a view intent at the stored file name
                                                // inside Downloads with the spreadsheet MIME type so
                                                // the system offers an app that handles it.
                                                Uri data = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                Intent open_intent = new Intent(Intent.ACTION_VIEW);
                                                open_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                open_intent.setDataAndType(data, "application/vnd.ms-excel");
                                                // When no installed app handles the type, the
                                                // exception is caught and nothing opens; the
                                                // downloaded file stays in Downloads.
                                                try {

                                                    startActivity(open_intent);

                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                // On failure only the progress card is hidden and a
                                                // toast shown; nothing is retried.
                                                Log.e("ERROR FILE", error.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportInputsActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportInputsActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // Checked on the same report after the granted branch, so a refusal
                            // that is not permanent simply ends without a download or a dialog.
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues without showing any explanation, so the system permission
                        // prompt appears again right away.
                        token.continuePermissionRequest();
                    }
                }).check();


            }
        });

        //Pdf
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF export follows the same steps as the spreadsheet export and differs only
                // in the request path, the file extension and the MIME type used to open the
                // result.
                Dexter.withActivity(ReportInputsActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE

                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (result_count > 0) {
                                //Get business details
                                SharedPreferences prefs = getSharedPreferences(
                                        "telepos", Context.MODE_PRIVATE);
                                String business_id = prefs.getString("business_id", "business_id");

                                // Progress is shown only after the permission and result checks
                                // have passed.
                                cardViewProgress.setVisibility(View.VISIBLE);

                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                String file_url = "https://pos-api.example/api/v1/report-input-generate-pdf?business_id=" + business_id
                                        + "&date=" + selected_date
                                        + "&custom_date=" + custom_date
                                        + "&custom_start_date=" + custom_start_date
                                        + "&custom_end_date=" + custom_end_date
                                        + "&user_id=" + selected_user
                                        + "&status=" + selected_status;

                                // Uses the same prefix as the spreadsheet name with a .pdf
                                // extension, so the two exports of one day differ only by
                                // extension.
                                pdf_file = "turepos-input-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";
                                Log.d("File url", file_url);

                                // The request, tag and priority match the spreadsheet export; only
                                // the saved file name differs.
                                AndroidNetworking.download(file_url, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), pdf_file)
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
                                                Toast.makeText(ReportInputsActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                Uri data = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                Intent open_intent = new Intent(Intent.ACTION_VIEW);
                                                open_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // application/pdf makes the chooser offer PDF
                                                // viewers for the saved file.
                                                open_intent.setDataAndType(data, "application/pdf");
                                                try {

                                                    startActivity(open_intent);

                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                Log.e("ERROR FILE", error.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportInputsActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportInputsActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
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

        // Builds a new dialog and new adapters each time it opens, so the spinners and date texts
        // start from their first entries rather than from the last submitted filter.
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Filter options
                AlertDialog dialogBuilder = new AlertDialog.Builder(ReportInputsActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_input, null);
                final SharedPreferences prefs = getSharedPreferences(
                        "telepos", Context.MODE_PRIVATE);
                String business_id = prefs.getString("business_id", "business_id");

                // Snapshot of the filter taken before the dialog's spinners begin overwriting the
                // fields; the cancel listener puts these values back. The custom dates are not
                // saved because only submit changes them.
                final String previous_date = selected_date;
                final String previous_user = selected_user;
                final String previous_status = selected_status;
                // The period caption is saved as well because the date spinner and the custom date
                // picker rewrite it at once, before submit.
                final CharSequence previous_period = textViewResultPeriod.getText();

                //Text box
                EditText editTextCustomDate = dialogView.findViewById(R.id.edit_text_custom_date);
                EditText editTextStartDate = dialogView.findViewById(R.id.edit_text_start_date);
                EditText editTextEndDate = dialogView.findViewById(R.id.edit_text_end_date);
                // All three date texts start hidden; the date spinner reveals only those its
                // current choice needs.
                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                //Date options
                Spinner spinnerDate = dialogView.findViewById(R.id.spinner_date);
                //spinner Drop down elements
                String[] drop_down_date_items = new String[]{"Select Date", "All Time", "Today", "Current Week", "Last Week", "Current Month", "Current Year", "Custom Date", "Custom Range"};

                //create an adapter to describe how the items are displayed
                ArrayAdapter<String> spinnerDateAdapter = new ArrayAdapter<String>(ReportInputsActivity.this, R.layout.spinner_item_black, drop_down_date_items);
                //set the spinners adapter to the previously created one.
                spinnerDateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Positions map to server keywords in the listener below: 0 "Select Date" and 3
                // both give "current_week", 1 "All Time" gives "null", 7 and 8 switch to a custom
                // date or range, so this array's order must stay in step with those position
                // checks.
                spinnerDate.setAdapter(spinnerDateAdapter);
                //Date Listener
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Writes selected_date and the caption as soon as a row is chosen, before
                    // submit. The spinner also reports its first position when it is laid out, so
                    // opening the dialog alone sets selected_date to "current_week" unless the
                    // dialog is later cancelled.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 behaves exactly like position 3, so leaving the placeholder
                        // chosen filters to the current week.
                        if (position == 0) {
                            selected_date = "current_week";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                            textViewResultPeriod.setText("Results for current week");
                        } else if (position == 1) {
                            // "All Time" is sent as the "null" text, meaning no date limit is
                            // given.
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
                        }else if (position == 4) {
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
                            // The custom date choice leaves the caption untouched; the date picker
                            // callback writes it once a day is picked.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        } else if (position == 8) {
                            // Shows the start and end fields; submit will require both and check
                            // their order.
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

                //Users
                // Declare list of employees
                final List<Employee> userList = new ArrayList<>();
                Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);
                // The employee list is fetched each time the dialog opens; until the reply arrives
                // the user spinner has no adapter and selected_user keeps its earlier value.
                AndroidNetworking.post("https://pos-api.example/api/v1/employee-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("Country response", response.toString());

                                //Convert response to JSON format
                                JSONArray jsonarray = null;
                                try {
                                    // Builds a fresh array by turning the response into text and
                                    // parsing it again.
                                    jsonarray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //Declare spinner list
                                List<String> user_names = new ArrayList<String>();
                                // Placeholder at position 0 stands for "no user" in the listener
                                // below.
                                user_names.add("Select User");

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobject = null;
                                    try {
                                        jsonobject = jsonarray.getJSONObject(i);
                                        // A missing key among these throws JSONException, which
                                        // skips that employee in both lists together because both
                                        // adds come after all the reads.
                                        String user_id = jsonobject.getString("id");
                                        String first_name = jsonobject.getString("first_name");
                                        String last_name = jsonobject.getString("last_name");
                                        String phone_number = jsonobject.getString("phone_number");
                                        String email = jsonobject.getString("email");
                                        String employee_role = jsonobject.getString("employee_role");
                                        String employee_enabled = jsonobject.getString("employee_enabled");
                                        String created_at = jsonobject.getString("created_at");
                                        String updated_at = jsonobject.getString("updated_at");

                                        Employee employee = new Employee(user_id, first_name, last_name, phone_number, email, employee_role, employee_enabled, created_at, updated_at);

                                        userList.add(employee);
                                        // The display name is first and last name joined by one
                                        // space; equal names stay separate entries, told apart
                                        // only by position.
                                        user_names.add(first_name + " " + last_name);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                //User Drop down menu
                                //create an adapter to describe how the items are displayed
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ReportInputsActivity.this, R.layout.spinner_item_black, user_names);
                                //set the spinners adapter to the previously created one.
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUser.setAdapter(spinnerArrayAdapter);
                                //Selection of Users
                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Position 0 resets the user to "null"; any other position
                                        // maps back one step, so position 2 picks userList.get(1)
                                        // and its id.
                                        if (position == 0) {
                                            selected_user = "null";
                                        } else {
                                            selected_user = userList.get(position - 1).getId();
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                // On error the user spinner stays empty and the error is only
                                // logged.
                                Log.d("Country error", error.toString());
                            }
                        });

                //Input statuses
                //Status options
                Spinner spinnerStatus = dialogView.findViewById(R.id.spinner_status);
                //spinner Drop down elements
                String[] drop_down_status_items = new String[]{"Select Status", "Pending", "Paid", "Cancelled"};

                //create an adapter to describe how the items are displayed
                ArrayAdapter<String> spinnerStatusAdapter = new ArrayAdapter<String>(ReportInputsActivity.this, R.layout.spinner_item_black, drop_down_status_items);
                //set the spinners adapter to the previously created one.
                spinnerStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Status positions map to codes in the listener below: Pending gives "0", Paid
                // "1", Cancelled "2", the same codes the load handlers use for the pending and
                // total sums.
                spinnerStatus.setAdapter(spinnerStatusAdapter);
                //Status Listener
                spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The placeholder clears the status filter to the "null" text.
                        if (position == 0) {
                            selected_status = "null";
                        } else {
                            if (position == 1) {
                                selected_status = "0";
                            } else if (position == 2) {
                                selected_status = "1";
                            } else if (position == 3) {
                                selected_status = "2";
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


                /**
                 * Custom date selection
                 * */
                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    // Opens a date picker on finger down and returns true to consume that event,
                    // so the field does not start its own text editing; every other touch action
                    // returns false.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                            //obtain the input from the user
                            final Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            // create the datepickerdialog object
                            DatePickerDialog dpd = new DatePickerDialog(ReportInputsActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                                            //Get month
                                            month = month + 1;
                                            String adjusted_month = String.valueOf(month);
                                            if (month < 10) {
                                                adjusted_month = "0" + month;
                                            }

                                            // Set date string
                                            editTextCustomDate.setText(year + "-" + adjusted_month + "-" + day);
                                            // The caption is set here, not in the spinner
                                            // listener, so it shows the chosen day.
                                            textViewResultPeriod.setText("Results for date - " + year + "-" + adjusted_month + "-" + day);
                                        }
                                    }, year, month, day);
                            dpd.show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                /**
                 * Start date selection
                 * */
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    // Same picker flow for the range start; the caption is not changed here
                    // because the spinner already set it for the range mode.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                            //obtain the input from the user
                            final Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            // create the datepickerdialog object
                            DatePickerDialog dpd = new DatePickerDialog(ReportInputsActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                                            //Get month
                                            month = month + 1;
                                            String adjusted_month = String.valueOf(month);
                                            if (month < 10) {
                                                adjusted_month = "0" + month;
                                            }

                                            // Set date string
                                            editTextStartDate.setText(year + "-" + adjusted_month + "-" + day);
                                        }
                                    }, year, month, day);
                            dpd.show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                /**
                 * End date selection
                 * */
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    // Same picker flow for the range end.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                            //obtain the input from the user
                            final Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);

                            // create the datepickerdialog object
                            DatePickerDialog dpd = new DatePickerDialog(ReportInputsActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                                            //Get month
                                            month = month + 1;
                                            String adjusted_month = String.valueOf(month);
                                            if (month < 10) {
                                                adjusted_month = "0" + month;
                                            }

                                            // Set date string
                                            editTextEndDate.setText(year + "-" + adjusted_month + "-" + day);
                                        }
                                    }, year, month, day);
                            dpd.show();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });


                // The back control inside the dialog finishes the whole activity, not only the
                // dialog.
                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                //Go back
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Submit validates the custom date texts for the chosen mode, then reloads and
                // closes the dialog.
                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                //Submit filter
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //select custom date
                        custom_date = "null";
                        // The custom date is reset to "null" first so a value from an earlier
                        // submit is not sent with a non-custom date mode.
                        if (selected_date.equalsIgnoreCase("custom_date")) {
                            custom_date = editTextCustomDate.getText().toString();
                            // An empty field shows an error on it and returns, leaving the dialog
                            // open with nothing reloaded.
                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }
                        }

                        //select custom range
                        custom_start_date = "null";
                        // Both range bounds are reset for the same reason before the range mode
                        // fills them.
                        custom_end_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_range")) {
                            //Custom start date
                            custom_start_date = editTextStartDate.getText().toString();
                            if (TextUtils.isEmpty(custom_start_date)) {
                                editTextStartDate.setError("Enter start date");
                                return;
                            }

                            //Custom end date
                            custom_end_date = editTextEndDate.getText().toString();
                            if (TextUtils.isEmpty(custom_end_date)) {
                                editTextEndDate.setError("Enter end date");
                                return;
                            }

                            //Check if start date is greater than end date
                            try {
                                // Both bounds are parsed with one pattern and compared; equal
                                // dates pass, while a start after the end shows a toast and keeps
                                // the dialog open.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date date1 = sdf.parse(custom_start_date);
                                Date date2 = sdf.parse(custom_end_date);

                                if (date1.compareTo(date2) > 0) {
                                    Toast.makeText(ReportInputsActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                // When either text cannot be parsed, the exception is only logged
                                // and submission goes on with the texts as entered.
                                e.printStackTrace();
                            }

                        }


                        // The filter request reads the fields when it is built, so it is made
                        // before the dialog closes; dismiss does not call the cancel listener, so
                        // the new choices stay in the fields.
                        getInputsFilter();
                        dialogBuilder.dismiss();
                    }
                });
                // Cancelling by back press or by touching outside restores the snapshot taken when
                // the dialog opened; the custom dates are left as they were.
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_date = previous_date;
                        selected_user = previous_user;
                        selected_status = previous_status;
                        textViewResultPeriod.setText(previous_period);
                    }
                });
                // The inflated view must be set before show so the dialog displays the filter
                // layout.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        //Go back
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // Leaves the report screen.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Default load runs last, after every view and listener is ready.
        getInputs();
    }

    /**
     * Loads the unfiltered report for the business, replaces inputList, switches between the empty
     * and filled views, sets result_count, sums the amounts and rebinds the list. It runs once
     * from creation; later reloads go through getInputsFilter.
     */
    private void getInputs() {
        //Get business details
        final SharedPreferences prefs = getSharedPreferences(
                "telepos", Context.MODE_PRIVATE);
        String business_id = prefs.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        //Load inputs
        AndroidNetworking.post("https://pos-api.example/api/v1/report-input-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray input_response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Report input response", input_response.toString());

                        //Clear the data in the list
                        if (inputList.size() > 0) {
                            inputList.clear();
                        }

                        //Convert response to JSON format
                        JSONArray jsonarray = null;
                        try {
                            // Builds a fresh array by turning the response into text and parsing
                            // it again.
                            jsonarray = new JSONArray(String.valueOf(input_response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Check if there are results
                        if (jsonarray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        double pending_amount = 0.0;
                        double total_amount = 0.0;
                        // result_count is the array length, so it also counts rows that fail to
                        // parse in the loop below.
                        result_count = jsonarray.length();

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = null;
                            try {
                                jsonobject = jsonarray.getJSONObject(i);
                                String id = jsonobject.getString("id");
                                String user_id = jsonobject.getString("user_id");
                                // This local business_id belongs to the row and hides the outer
                                // one inside the loop; it is what goes into the Input.
                                String business_id = jsonobject.getString("business_id");
                                String input_name = jsonobject.getString("name");
                                String payment_method_id = jsonobject.getString("payment_method");
                                String amount = jsonobject.getString("amount");
                                String beneficiary = jsonobject.getString("beneficiary");
                                String reference_no = jsonobject.getString("reference_no");
                                String status = jsonobject.getString("status");
                                String created_at = jsonobject.getString("created_at");
                                String updated_at = jsonobject.getString("updated_at");

                                // The constructor takes business_id before user_id, the reverse of
                                // the order the keys are read above.
                                Input input = new Input(id, business_id, user_id, input_name, payment_method_id, amount, beneficiary,
                                        reference_no, status, created_at, updated_at);

                                inputList.add(input);

                                //Compute summary
                                if (!status.equalsIgnoreCase("2")) {
                                    total_amount = total_amount + Double.parseDouble(amount);
                                }

                                if (status.equalsIgnoreCase("0")) {
                                    pending_amount = pending_amount + Double.parseDouble(amount);
                                }

                            } catch (JSONException e) {
                                // A row with a missing key is logged and skipped, so it neither
                                // appears in the list nor adds to the sums.
                                e.printStackTrace();
                            }
                        }

                        // Written as raw double text here, so a total of 150 shows as "150.0".
                        textViewPendingAmount.setText(String.valueOf(pending_amount));
                        textViewTotalAmount.setText(String.valueOf(total_amount));

                        //Binding data to view
                        reportInputAdapter = new ReportInputAdapter(ReportInputsActivity.this, inputList);
                        // A new adapter over the same inputList replaces the previous one.
                        recyclerViewInput.setAdapter(reportInputAdapter);

                    }

                    @Override
                    public void onError(ANError error) {
                        // On error only the progress card is hidden; the list, result_count and
                        // the views keep their previous state.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Input error", error.toString());

                    }
                });


    }

    /**
     * Same handling as getInputs, but the request posts the current filter fields to the filter
     * endpoint and the sums are shown through formatNumber.
     */
    private void getInputsFilter() {
        //Get business details
        final SharedPreferences prefs = getSharedPreferences(
                "telepos", Context.MODE_PRIVATE);
        String business_id = prefs.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        //Load filtered inputs
        AndroidNetworking.post("https://pos-api.example/api/v1/report-input-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("user_id", selected_user)
                .addBodyParameter("status", selected_status)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray input_response) {

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Report input response", input_response.toString());

                        //Clear the data in the list
                        if (inputList.size() > 0) {
                            // Cleared only once the reply arrives, so a failed request leaves the
                            // old rows in place.
                            inputList.clear();
                        }

                        //Convert response to JSON format
                        JSONArray jsonarray = null;
                        try {
                            jsonarray = new JSONArray(String.valueOf(input_response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Check if there are results
                        if (jsonarray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        double pending_amount = 0.0;
                        double total_amount = 0.0;
                        // Gates the exports, so after a filter that returns nothing both buttons
                        // show the "No results" toast.
                        result_count = jsonarray.length();

                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = null;
                            try {
                                jsonobject = jsonarray.getJSONObject(i);
                                String id = jsonobject.getString("id");
                                String user_id = jsonobject.getString("user_id");
                                String business_id = jsonobject.getString("business_id");
                                String input_name = jsonobject.getString("name");
                                String payment_method_id = jsonobject.getString("payment_method");
                                String amount = jsonobject.getString("amount");
                                String beneficiary = jsonobject.getString("beneficiary");
                                String reference_no = jsonobject.getString("reference_no");
                                String status = jsonobject.getString("status");
                                String created_at = jsonobject.getString("created_at");
                                String updated_at = jsonobject.getString("updated_at");

                                Input input = new Input(id, business_id, user_id, input_name, payment_method_id, amount, beneficiary,
                                        reference_no, status, created_at, updated_at);

                                inputList.add(input);

                                //Compute summary
                                if (!status.equalsIgnoreCase("2")) {
                                    total_amount = total_amount + Double.parseDouble(amount);
                                }

                                if (status.equalsIgnoreCase("0")) {
                                    pending_amount = pending_amount + Double.parseDouble(amount);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Formatted here, so a pending sum of 1234.5 shows as "1,234.50" in a
                        // locale that groups with commas.
                        textViewPendingAmount.setText(formatNumber(String.valueOf(pending_amount)));
                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_amount)));

                        //Binding data to view
                        reportInputAdapter = new ReportInputAdapter(ReportInputsActivity.this, inputList);
                        // A new adapter over the refreshed list replaces the old one.
                        recyclerViewInput.setAdapter(reportInputAdapter);

                    }

                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        // The error is only logged; the previous list and counts remain.
                        Log.d("Input error", error.toString());

                    }
                });


    }


    //Check permissions
    private void showSettingsDialog() {
        // Offers to open this app's details page in system settings, where a permanently denied
        // storage permission can be granted again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the settings page opens so it is not left behind on
                // return.
                dialog.cancel();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package:" Uri from this app's own package name, which the details
                // settings action needs to pick the right app.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 101 tags the settings launch.
                startActivityForResult(intent, 101);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no download starts.
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Formats a numeric string with digit grouping and two decimals using the default locale, and
     * returns the input unchanged when it is not a number.
     */
    public String formatNumber(String requiredString) {

        try {
            // "%,.2f" groups thousands and rounds to two places: "1234.5" becomes "1,234.50" under
            // comma grouping.
            return String.format("%,.2f", Double.parseDouble(requiredString));
        } catch (Exception ex) {
            // Any parse failure, such as text that is not a number, falls back to the original
            // text instead of throwing.
            return requiredString;
        }
    }
}
