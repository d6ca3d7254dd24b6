/*
 * Shows a per-customer credit report for the business whose id is kept in shared preferences, and
 * exports it as an Excel or PDF file. On start, getReportCredits posts the business id and fills
 * the list and the summary from the rows returned. The filter dialog loads the customer list into
 * a spinner, and its submit button writes the choice into selected_customer before calling
 * getReportCreditsFilter. The Excel and PDF buttons ask for storage permissions through Dexter,
 * download a server-built file for the same selected_customer into the public Downloads folder,
 * then open it in a viewer app. Both exports are refused while result_count, set by the most
 * recent load, is zero.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.cyvorix.pos.adapters.ReportCreditAdapter;
import com.cyvorix.pos.models.Customer;
import com.cyvorix.pos.models.ReportCredit;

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
 * Screen state lives in fields shared by every callback. The load methods write reportCreditList
 * and result_count, the filter dialog writes selected_customer, and the export handlers read
 * selected_customer and result_count and write the file names.
 */
public class ReportCreditActivity extends BaseActivity {
    CardView cardViewProgress, cardViewNoResults;
    LinearLayout linearLayoutExcel, linearLayoutPdf, linearLayoutFilterResults;
    HorizontalScrollView horizontalScrollView;
    TextView textViewResultCount, textViewTotalAmount, textViewCreditCount;
    LinearLayout linearLayoutSummary;

    RelativeLayout relativeLayout;
    private RecyclerView recyclerViewReportCredit;
    private ReportCreditAdapter reportCreditAdapter;
    /**
     * Filled in place by both load methods, which clear it first, then handed to a new adapter on
     * each response.
     */
    private List<ReportCredit> reportCreditList = new ArrayList<>();

    /**
     * The literal string "null" stands for no customer chosen. It goes unchanged into the filter
     * request body and into the export query strings.
     */
    String selected_customer = "null";

    /**
     * Set when a download starts and read again in its completion callback to rebuild the saved
     * file's path; the PDF button uses pdf_file in the same way.
     */
    String excel_file = "";
    String pdf_file = "";

    /**
     * Raw number of rows in the last response, counted before zero-total rows are dropped. For
     * example, 5 rows with 2 totals of "0" give result_count 5 but only 3 list entries.
     */
    int result_count = 0;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        // Inflates the layout, hides the progress, no-results and summary views until the first
        // response decides what to show, wires every click handler, and starts the unfiltered load
        // as its last step.
        setContentView(R.layout.activity_report_credit);
        // Default VM policy, so file:// URIs can be handed to viewer apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy must be in place before either download callback starts a viewer with
        // Uri.fromFile.
        StrictMode.setVmPolicy(builder.build());

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Shown while a request runs and hidden again in each response and error callback.
        cardViewProgress.setVisibility(View.GONE);

        horizontalScrollView = findViewById(R.id.horizontal_scroll_view);

        cardViewNoResults = findViewById(R.id.card_view_no_results);
        cardViewNoResults.setVisibility(View.GONE);

        recyclerViewReportCredit = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewReportCredit.setLayoutManager(mLayoutManager);
        recyclerViewReportCredit.setItemAnimator(new DefaultItemAnimator());

        textViewResultCount = findViewById(R.id.text_view_result_count);
        textViewTotalAmount = findViewById(R.id.text_view_total_sales);
        textViewCreditCount = findViewById(R.id.text_view_total_count);

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        // Stays hidden until a load returns at least one row.
        linearLayoutSummary.setVisibility(View.GONE);

        linearLayoutExcel = findViewById(R.id.linear_layout_excel);
        // Excel export: checks permissions first, then result_count, then downloads the file and
        // opens it.
        linearLayoutExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dexter requests both storage permissions on every click. When they are already
                // granted, the listener runs at once.
                Dexter.withActivity(ReportCreditActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // When only some permissions are granted, nothing is downloaded. A dialog
                        // appears only if one of them was denied permanently.
                        if(report.areAllPermissionsGranted()) {
                            // Zero here means the most recent load returned no rows at all, so
                            // there is nothing to export.
                            if(result_count > 0) {
                                SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                // When no id has been stored, the literal key name is sent as the
                                // business id.
                                String business_id = sharedPref.getString("business_id", "business_id");

                                // Hidden again by both onDownloadComplete and onError, so the
                                // progress card never stays up after the request ends.
                                cardViewProgress.setVisibility(View.VISIBLE);
                                // The file name is a fixed prefix plus today's date as yyyy-MM-dd,
                                // so two exports on the same day write to the same name.
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                // With no filter applied, customer_id carries the text "null",
                                // matching what the list filter sends.
                                String url = "https://pos-api.example/api/v1/report-credit-generate-excel?business_id=" + business_id + "&customer_id=" + selected_customer;
                                // Kept in a field because onDownloadComplete runs later and must
                                // locate the same file.
                                excel_file = "possuite-credit-report-excel" + dateFormat.format(date).toLowerCase() + ".xls";
                                Log.d("File url", url);
                                // The library writes the response body into the public Downloads
                                // directory under excel_file.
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
                                                Toast.makeText(ReportCreditActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                // Rebuilds the same directory and name used for the
                                                // download target, so the viewer opens exactly the
                                                // file just written.
                                                Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), excel_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                // The viewer is started with CLEAR_TOP and an
                                                // explicit Excel MIME type, so only apps that
                                                // declare that type are offered.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(path, "application/vnd.ms-excel");
                                                // When no installed app handles the type, the
                                                // exception is swallowed and the "Downloaded!" toast
                                                // is the only feedback.
                                                try {
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                // The failure is logged, the progress card is hidden
                                                // and a toast is shown. Any partial file is not
                                                // touched here.
                                                Log.e("ERROR FILE", anError.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportCreditActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportCreditActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Checked after the grant branch and independently of it, so it only
                        // matters when permissions were refused and the user can no longer be
                        // prompted.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // Permission is denied permanently, navigate to settings to enable
                            showSettingsDialog();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Lets the system prompt go ahead without first showing a rationale
                        // screen.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
            }
        });

        // PDF export: same flow as the Excel button, but with the PDF endpoint, the pdf_file field
        // and the application/pdf type.
        linearLayoutPdf = findViewById(R.id.linear_layout_pdf);
        linearLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(ReportCreditActivity.this)
                        .withPermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {
                            if(result_count > 0) {
                                SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                String business_id = sharedPref.getString("business_id", "business_id");

                                cardViewProgress.setVisibility(View.VISIBLE);
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = new Date();

                                String url = "https://pos-api.example/api/v1/report-credit-generate-pdf?business_id=" + business_id + "&customer_id=" + selected_customer;
                                // Stored in pdf_file for the completion callback. It uses the same
                                // date suffix, so one PDF per day is kept under this name.
                                pdf_file = "possuite-credit-report-excel" + dateFormat.format(date).toLowerCase() + ".pdf";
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
                                                Toast.makeText(ReportCreditActivity.this, "Downloaded!", Toast.LENGTH_SHORT).show();

                                                // Rebuilds the saved PDF's path from the Downloads
                                                // directory and pdf_file.
                                                Uri path = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf_file));
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.setDataAndType(path, "application/pdf");
                                                try {
                                                    // As with the Excel export, a missing viewer app is
                                                    // ignored after the toast.
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                }
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                Log.e("ERROR FILE", anError.toString());
                                                cardViewProgress.setVisibility(View.GONE);
                                                Toast.makeText(ReportCreditActivity.this, "Failed to download!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            } else {
                                Toast.makeText(ReportCreditActivity.this, "No results to generate file", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // Permission is denied permanently, navigate to settings to enable
                            showSettingsDialog();
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
            }
        });

        // Filter dialog: builds a new dialog on each click, loads customers into its spinner, and
        // applies the choice only when submit is pressed.
        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog and view per click, so spinner contents and the pending choice
                // never carry over from an earlier opening.
                final androidx.appcompat.app.AlertDialog dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ReportCreditActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_filter_credit, null);

                SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                String business_id = sharedPref.getString("business_id", "business_id");

                // Holds customers in response order, with each one at its spinner position minus
                // one, because position 0 is the placeholder.
                final List<Customer> customerList = new ArrayList<>();
                // Spinner choice held until submit, so a closed dialog leaves the filter as is.
                final String[] pending_customer = {selected_customer};
                // Empty when the dialog first appears; it is filled only when the customer request
                // below answers.
                final Spinner spinnerCustomer = dialogView.findViewById(R.id.spinner_customer);
                // Asynchronous: the dialog is shown right away, and the spinner gets its adapter
                // in onResponse.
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
                                    // Rebuilds the array from the response's string form before
                                    // reading it.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<String> item_filter = new ArrayList<String>();
                                // Position 0 is the placeholder entry that maps back to "null".
                                item_filter.add("Select Customer");

                                // Both lists are appended only after every field has been read. A
                                // customer missing any field is skipped in both, which keeps
                                // spinner positions and customerList indexes aligned.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject jsonObject= jsonArray.getJSONObject(i);

                                        String customer_id = jsonObject.getString("id");
                                        String first_name = jsonObject.getString("first_name");
                                        String last_name = jsonObject.getString("last_name");
                                        String phone_number = jsonObject.getString("phone_number");
                                        String email = jsonObject.getString("email");
                                        String notes = jsonObject.getString("notes");
                                        String created_at = jsonObject.getString("created_at");
                                        String updated_at = jsonObject.getString("updated_at");

                                        Customer customer = new Customer(customer_id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                                        customerList.add(customer);

                                        // The spinner label is first and last name joined by a
                                        // space; the id stays in customerList.
                                        item_filter.add(first_name + " " + last_name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // The closed spinner uses the app's black item layout, the open
                                // list uses the platform dropdown layout.
                                ArrayAdapter<String> adapter_filter = new ArrayAdapter<>(ReportCreditActivity.this, R.layout.spinner_item_black, item_filter);
                                adapter_filter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCustomer.setAdapter(adapter_filter);
                                spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int item_pos, long id) {
                                        // For example, item_pos 3 maps to customerList.get(2), the
                                        // third customer returned.
                                        if(item_pos == 0) {
                                            pending_customer[0] = "null";
                                        } else {
                                            pending_customer[0] = customerList.get(item_pos - 1).getId();
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            }

                            @Override
                            public void onError(ANError anError) {
                                // On failure the spinner stays empty, so submit reapplies the
                                // pending value, which is still the current selected_customer.
                                Log.d("Customer error", anError.toString());
                            }
                        });

                LinearLayout linearLayoutBack = dialogView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing here drops pending_customer, and the current filter and list
                        // stay as they are.
                        dialogBuilder.dismiss();
                    }
                });

                Button buttonSubmit = dialogView.findViewById(R.id.button_submit);
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The field must be set before the request, because getReportCreditsFilter
                        // reads selected_customer when it builds its body.
                        selected_customer = pending_customer[0];
                        getReportCreditsFilter();
                        dialogBuilder.dismiss();

                    }
                });

                // The view must be attached before show() for the custom layout to appear.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // First load, unfiltered, while selected_customer is still "null".
        getReportCredits();

    }

    /**
     * Posts the business id to the default report endpoint and fills the list, counts and total
     * from the array returned. Each call replaces everything shown before.
     */
    private void getReportCredits() {
        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPref.getString("business_id", "business_id");

        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-api.example/api/v1/report-credit-default")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden first, so the progress card goes away even when the body has no
                        // rows.
                        cardViewProgress.setVisibility(View.GONE);
                        // Running sum of the totals of the rows that are kept, shown as the
                        // summary amount.
                        double total_amount = 0.000;

                        Log.d("Report sale response", response.toString());
                        // Cleared in place so that old rows never mix with the new response.
                        if(reportCreditList.size() > 0) {
                            reportCreditList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results card and hides the table and the
                        // summary. Any rows make the opposite choice.
                        if(jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        // Counts every row returned, including those dropped below for a zero
                        // total. It is this count that allows exports.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject= jsonArray.getJSONObject(i);

                                String customer_id = jsonObject.getString("id");
                                String first_name = jsonObject.getString("first_name");
                                String last_name = jsonObject.getString("last_name");
                                String phone_number = jsonObject.getString("phone_number");
                                String email = jsonObject.getString("email");
                                String notes = jsonObject.getString("notes");
                                // Amounts are kept as strings in ReportCredit; only the total is
                                // parsed, for the summary sum.
                                String pending_amount = jsonObject.getString("pending_amount");
                                String paid_amount = jsonObject.getString("paid_amount");
                                String total_amount_ = jsonObject.getString("total_amount");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // Only an exact "0" is dropped. A total such as "0.00" is kept and
                                // adds nothing to the sum.
                                if(!total_amount_.equalsIgnoreCase("0")) {
                                    ReportCredit reportCredit = new ReportCredit(customer_id, first_name, last_name, phone_number, email, notes,
                                            pending_amount, paid_amount, total_amount_, created_at, updated_at);
                                    reportCreditList.add(reportCredit);
                                    // For example, totals "150" and "49.5" give a sum of 199.5,
                                    // shown as 199.50 with grouping.
                                    total_amount = total_amount + Double.parseDouble(total_amount_);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The sum goes through formatNumber for two decimals and locale grouping.
                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_amount)));
                        // Counts kept rows only, so it can be lower than the result count shown
                        // above.
                        textViewCreditCount.setText(String.valueOf(reportCreditList.size()));

                        // A new adapter is built on each response rather than notifying the old
                        // one, so the list always shows the freshly cleared and refilled data.
                        reportCreditAdapter = new ReportCreditAdapter(ReportCreditActivity.this, reportCreditList);
                        recyclerViewReportCredit.setAdapter(reportCreditAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the list, counts and visibility keep their previous state;
                        // only the progress card is hidden.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportCredit error", anError.toString());
                    }
                });
    }

    /**
     * Same handling as getReportCredits, but posts to the filter endpoint with selected_customer
     * as customer_id, so "null" asks for the unfiltered set. It is called only from the dialog's
     * submit button.
     */
    private void getReportCreditsFilter() {
        SharedPreferences sharedPref = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPref.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/report-credit-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("customer_id", selected_customer)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        double total_amount = 0.000;

                        Log.d("Report sale response", response.toString());
                        // The list is shared with getReportCredits; clearing it here replaces the
                        // rows of whichever load ran last.
                        if(reportCreditList.size() > 0) {
                            reportCreditList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(jsonArray.length() == 0) {
                            cardViewNoResults.setVisibility(View.VISIBLE);
                            horizontalScrollView.setVisibility(View.GONE);
                            linearLayoutSummary.setVisibility(View.GONE);
                        } else {
                            cardViewNoResults.setVisibility(View.GONE);
                            horizontalScrollView.setVisibility(View.VISIBLE);
                            linearLayoutSummary.setVisibility(View.VISIBLE);
                        }

                        // Overwrites the count from the default load, so exports follow the
                        // filtered result.
                        result_count = jsonArray.length();
                        textViewResultCount.setText("Currenty showing " + String.valueOf(result_count) + " results");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject= jsonArray.getJSONObject(i);

                                String customer_id = jsonObject.getString("id");
                                String first_name = jsonObject.getString("first_name");
                                String last_name = jsonObject.getString("last_name");
                                String phone_number = jsonObject.getString("phone_number");
                                String email = jsonObject.getString("email");
                                String notes = jsonObject.getString("notes");
                                String pending_amount = jsonObject.getString("pending_amount");
                                String paid_amount = jsonObject.getString("paid_amount");
                                String total_amount_ = jsonObject.getString("total_amount");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // The same exact-"0" skip as the default load; keep the two in
                                // step when changing either one.
                                if(!total_amount_.equalsIgnoreCase("0")) {
                                    ReportCredit reportCredit = new ReportCredit(customer_id, first_name, last_name, phone_number, email, notes,
                                            pending_amount, paid_amount, total_amount_, created_at, updated_at);
                                    reportCreditList.add(reportCredit);
                                    total_amount = total_amount + Double.parseDouble(total_amount_);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        textViewTotalAmount.setText(formatNumber(String.valueOf(total_amount)));
                        textViewCreditCount.setText(String.valueOf(reportCreditList.size()));

                        // Again a new adapter over the shared list, matching the default load.
                        reportCreditAdapter = new ReportCreditAdapter(ReportCreditActivity.this, reportCreditList);
                        recyclerViewReportCredit.setAdapter(reportCreditAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ReportCredit error", anError.toString());
                    }
                });
    }

    /**
     * Shown when a storage permission was denied permanently. It offers the app settings page,
     * since the system will no longer prompt for it.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before leaving for settings, so it is gone when the user
                // comes back.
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
        // Opens this package's app details page, where the user can grant storage access. It is
        // checked again on the next export click.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The request code is passed, but this class handles no result, so the flow resumes only
        // when the user taps an export again.
        startActivityForResult(intent, 101);
    }

    /**
     * Formats a numeric string with two decimals and the default locale's grouping, for example
     * "1234.5" becomes "1,234.50". Any parse failure, including null input, is caught and returns
     * the input unchanged, so "abc" stays "abc" and null returns null.
     */
    public String formatNumber(String number_input) {
        String number_output = "";
        try {
            number_output = String.format("%,.2f", Double.parseDouble(number_input));
        } catch (Exception e) {
            number_output = number_input;
        }
        return number_output;
    }
}
