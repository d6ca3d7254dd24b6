/*
 * Shows a business's financial statement totals (revenue, sales cost, sales profit, expenses, tax
 * and net income) fetched from a remote report endpoint, and lets the user narrow them to a period
 * through a filter dialog. Setup in myCustomOnCreate wires the views, picks the purchases label
 * from the stored business type and starts an unfiltered load through getFinancialStatement. The
 * filter dialog writes the period choice into the shared fields selected_date, custom_date,
 * custom_start_date and custom_end_date, and its submit button hands them to
 * getFinancialStatementFilter. Both loaders fill the same text views in the same way, formatting
 * amounts with formatNumber and coloring profit and net income by sign.
 */
package com.cyvorix.pos.activities.reports;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFinancialStatementActivity extends BaseActivity {
    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    TextView textViewTotalRevenue, textViewSalesCost, textViewSalesProfit, textViewTotalExpenses, textViewTotalTax, textViewNetIncome, textViewResults, textViewPurchaseInputs;
    LinearLayout linearLayoutFilterResults;

    /**
     * Period key sent as the "date" parameter of the filtered request; each spinner position maps
     * to one key, and the literal string "null" stands for all time. It starts as current_month,
     * though the first load through getFinancialStatement sends no period at all.
     */
    String selected_date = "current_month";
    /**
     * These three hold the literal string "null" unless their mode was submitted; the submit
     * handler resets them before each filtered request, so a date typed for an earlier choice is
     * never sent with a different mode.
     */
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_financial_statement);

        // The builder gets no detect or penalty calls, so this replaces the process's VM policy
        // with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);

        cardViewProgress.setVisibility(View.GONE);

        textViewTotalRevenue = findViewById(R.id.text_view_total_revenue);
        textViewSalesCost = findViewById(R.id.text_view_total_sales_cost);
        textViewSalesProfit = findViewById(R.id.text_view_total_sales_profit);
        textViewTotalExpenses = findViewById(R.id.text_view_total_expenses);
        textViewTotalTax = findViewById(R.id.text_view_total_tax);
        textViewNetIncome = findViewById(R.id.text_view_net_income);
        textViewResults = findViewById(R.id.text_view_result);
        textViewPurchaseInputs = findViewById(R.id.text_view_purchases_inputs);

        // The fallback "business_type" never equals "3", so a missing stored value takes the
        // "Total Purchases" branch; the same test in both loaders decides whether inputs are
        // folded into the sales cost.
        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String b_type = preferences.getString("business_type", "business_type");

        if (b_type.equalsIgnoreCase("3")) {
            textViewPurchaseInputs.setText("Purchases / Inputs");
        } else {
            textViewPurchaseInputs.setText("Total Purchases");
        }

        linearLayoutFilterResults = findViewById(R.id.linear_layout_filter);
        linearLayoutFilterResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog and layout are built on every tap, so the date fields start empty
                // and hidden each time it opens.
                AlertDialog alertDialog = new AlertDialog.Builder(ReportFinancialStatementActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                final View convertView = inflater.inflate(R.layout.dialog_filter_financial, null);

                // Snapshot of the period and its label taken before the spinner fires, so the
                // cancel listener can put both back if the user leaves without submitting.
                final String previous_date = selected_date;
                final CharSequence previous_period = textViewResults.getText();

                final EditText editTextCustomDate = convertView.findViewById(R.id.edit_text_custom_date);
                final EditText editTextStartDate = convertView.findViewById(R.id.edit_text_start_date);
                final EditText editTextEndDate = convertView.findViewById(R.id.edit_text_end_date);

                editTextCustomDate.setVisibility(View.GONE);
                editTextStartDate.setVisibility(View.GONE);
                editTextEndDate.setVisibility(View.GONE);

                Spinner spinnerDate = convertView.findViewById(R.id.spinner_date);

                // The order of this list is the position mapping used in the listener below;
                // inserting or removing an entry shifts every branch there.
                List<String> categories = new ArrayList();
                categories.add("Select Date");
                categories.add("All Time");
                categories.add("Today");
                categories.add("Current Week");
                categories.add("Last Week");
                categories.add("Current Month");
                categories.add("Current Year");
                categories.add("Custom Date");
                categories.add("Custom Range");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter(ReportFinancialStatementActivity.this, R.layout.spinner_item_black, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerDate.setAdapter(dataAdapter);

                // The spinner reports its initial position 0 once the dialog lays out, so each
                // opening starts again from current_month. Cancelling the dialog restores the
                // period in effect.
                spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            selected_date = "current_month";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for current month");

                        } else if (position == 1) {
                            // All time is sent as the string "null" in the date parameter, the
                            // same marker used for unused custom dates.
                            selected_date = "null";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for all time");
                        } else if (position == 2) {
                            selected_date = "today";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for current date");
                        } else if (position == 3) {
                            selected_date = "current_week";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for current week");

                        } else if (position == 4) {
                            selected_date = "last_week";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for last week");
                        } else if (position == 5) {
                            selected_date = "current_month";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for current month");
                        } else if (position == 6) {
                            selected_date = "current_year";

                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);

                            textViewResults.setText("Results for current year");
                        } else if (position == 7) {
                            // Unlike the other modes, no label is set here; the submit handler
                            // writes it once a date has been entered.
                            selected_date = "custom_date";
                            editTextCustomDate.setVisibility(View.VISIBLE);
                            editTextStartDate.setVisibility(View.GONE);
                            editTextEndDate.setVisibility(View.GONE);
                        } else if (position == 8) {
                            selected_date = "custom_range";
                            editTextCustomDate.setVisibility(View.GONE);
                            editTextStartDate.setVisibility(View.VISIBLE);
                            editTextEndDate.setVisibility(View.VISIBLE);

                            // This generic label is replaced on submit by one that shows the
                            // actual start and end dates.
                            textViewResults.setText("Results for custom range");
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press opens the picker, and returning true consumes it so the
                        // field never takes the touch itself; other touch actions return false and
                        // fall through. The picker opens on today's date.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog dialog = new DatePickerDialog(ReportFinancialStatementActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months are zero-based, so one is added and single
                                    // digits are padded, while the day is not padded: a month
                                    // index of 2 and day 5 produce "year-03-5".
                                    ++month;
                                    String s_month = String.valueOf(month);
                                    if (month < 10) {
                                        s_month = "0" + month;
                                    }

                                    editTextCustomDate.setText(year + "-" + s_month + "-" + dayOfMonth);
                                }
                            }, year, month, day);

                            dialog.show();

                            return true;
                        }
                        return false;
                    }
                });

                // Same picker flow as the custom date field, writing into the range start field.
                editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog dialog = new DatePickerDialog(ReportFinancialStatementActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    ++month;
                                    String s_month = String.valueOf(month);
                                    if (month < 10) {
                                        s_month = "0" + month;
                                    }

                                    editTextStartDate.setText(year + "-" + s_month + "-" + dayOfMonth);
                                }
                            }, year, month, day);

                            dialog.show();

                            return true;
                        }
                        return false;
                    }
                });

                // Same picker flow again, writing into the range end field.
                editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog dialog = new DatePickerDialog(ReportFinancialStatementActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    ++month;
                                    String s_month = String.valueOf(month);
                                    if (month < 10) {
                                        s_month = "0" + month;
                                    }

                                    editTextEndDate.setText(year + "-" + s_month + "-" + dayOfMonth);
                                }
                            }, year, month, day);

                            dialog.show();

                            return true;
                        }
                        return false;
                    }
                });

                LinearLayout linearLayoutBack = convertView.findViewById(R.id.linear_layout_back);
                linearLayoutBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This link in the dialog finishes the whole activity, not only the
                        // dialog.
                        finish();
                    }
                });

                Button sendBtn = convertView.findViewById(R.id.button_submit);
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each custom value is reset to "null" before its mode is checked; any
                        // failed check returns early, leaving the dialog open and sending no
                        // request.
                        custom_date = "null";
                        if (selected_date.equalsIgnoreCase("custom_date")) {
                            custom_date = editTextCustomDate.getText().toString();

                            if (TextUtils.isEmpty(custom_date)) {
                                editTextCustomDate.setError("Enter custom date");
                                return;
                            }

                            textViewResults.setText("Result showing date: " + custom_date);
                        }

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

                            try {
                                // The pattern reads the pickers' output, including a one-digit day
                                // such as "5".
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date date1 = sdf.parse(custom_start_date);
                                Date date2 = sdf.parse(custom_end_date);

                                // Equal dates pass, so a one-day range is allowed; only a start
                                // later than the end stops the submit, with a toast and the dialog
                                // left open.
                                boolean greater = date1.compareTo(date2) > 0;

                                if (greater) {
                                    Toast.makeText(ReportFinancialStatementActivity.this, "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            textViewResults.setText("Result showing range: " + custom_start_date + " - " + custom_end_date);
                        }

                        // The request goes out before the dialog closes; dismissing does not fire
                        // the cancel listener, so the new period and label stay in place.
                        getFinancialStatementFilter();
                        alertDialog.dismiss();
                    }
                });

                // Runs when the dialog is cancelled rather than submitted, for example with the
                // back key or a touch outside, and restores the snapshot taken when it opened.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        selected_date = previous_date;
                        textViewResults.setText(previous_period);
                    }
                });
                alertDialog.setView(convertView);
                alertDialog.show();
            }
        });

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load of the screen, with no period parameters; later filtered loads go through
        // getFinancialStatementFilter.
        getFinancialStatement();
    }

    /**
     * Posts only the stored business id and fills the totals views from the reply. The response
     * handling is duplicated in getFinancialStatementFilter, so a change to field names or display
     * rules has to be made in both.
     */
    private void getFinancialStatement() {
        SharedPreferences pref = getSharedPreferences("telepos", MODE_PRIVATE);
        // The fallback is the literal key name, so a missing id is sent as that string rather than
        // left out.
        String business_id = pref.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/report-financial-statement")
                .addBodyParameter("business_id", business_id)
                .setTag("sale-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Results", response.toString());

                        try {

                            // All seven fields are read before any view is changed, so a missing
                            // key throws JSONException and leaves the whole screen as it was.
                            String total_revenue = response.getString("total_revenue");
                            String total_inputs = response.getString("total_inputs");
                            String total_sales_cost = response.getString("total_sales_cost");
                            String total_sales_profit = response.getString("total_sales_profit");
                            String total_expenses = response.getString("total_expenses");
                            String total_tax = response.getString("total_tax");
                            String total_net_income = response.getString("total_net_income");

                            SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                            String b_type = preferences.getString("business_type", "business_type");

                            // For business type "3" the shown sales cost is inputs plus sales
                            // cost: "100" and "250.5" give 350.5, displayed as "350.50". Other
                            // types show the sales cost alone and ignore total_inputs.
                            if (b_type.equalsIgnoreCase("3")) {
                                double sales_cost = Double.parseDouble(total_inputs) + Double.parseDouble(total_sales_cost);
                                textViewSalesCost.setText("" + formatNumber(String.valueOf(sales_cost)));
                            } else {
                                textViewSalesCost.setText("" + formatNumber(total_sales_cost));
                            }

                            textViewTotalRevenue.setText("" + formatNumber(total_revenue));
                            textViewSalesProfit.setText("" + formatNumber(total_sales_profit));
                            textViewTotalExpenses.setText("" + formatNumber(total_expenses));
                            textViewTotalTax.setText("" + formatNumber(total_tax));
                            textViewNetIncome.setText("" + formatNumber(total_net_income));

                            // Coloring runs after all texts are set; zero counts as non-negative
                            // and gets the second color, and any negative value gets the first.
                            if (Double.parseDouble(total_sales_profit) < 0) {
                                textViewSalesProfit.setTextColor(Color.parseColor("#B22222"));
                            } else {
                                textViewSalesProfit.setTextColor(Color.parseColor("#32CD32"));
                            }

                            if (Double.parseDouble(total_net_income) < 0) {
                                textViewNetIncome.setTextColor(Color.parseColor("#B22222"));
                            } else {
                                textViewNetIncome.setTextColor(Color.parseColor("#32CD32"));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // A non-numeric amount reaching a parseDouble call ends the update
                            // here, so views already set keep their new text while later views and
                            // the colors keep their old state.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Failures are only logged; the views keep whatever figures they showed
                        // before.
                        Log.d("SUMMARY ERROR", error.toString());
                    }
                });
    }

    /**
     * Same as getFinancialStatement, but also sends the period key and the three custom date
     * strings as set by the filter dialog's submit handler, which must run first so the values
     * match the chosen mode.
     */
    private void getFinancialStatementFilter() {
        SharedPreferences pref = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = pref.getString("business_id", "business_id");

        // For a custom range, date is "custom_range" with both range strings filled and
        // custom_date "null"; for a single date, custom_date is filled and the range strings are
        // "null"; every other mode sends "null" for all three.
        AndroidNetworking.post("https://pos-api.example/api/v1/report-financial-statement-filter")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", selected_date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .setTag("sale-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Results", response.toString());

                        try {

                            // Same reads as in getFinancialStatement: every key is read before any
                            // view changes, so a missing key leaves the screen unchanged.
                            String total_revenue = response.getString("total_revenue");
                            String total_inputs = response.getString("total_inputs");
                            String total_sales_cost = response.getString("total_sales_cost");
                            String total_sales_profit = response.getString("total_sales_profit");
                            String total_expenses = response.getString("total_expenses");
                            String total_tax = response.getString("total_tax");
                            String total_net_income = response.getString("total_net_income");

                            SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                            String b_type = preferences.getString("business_type", "business_type");

                            // Same business type rule as the unfiltered load, adding inputs to
                            // sales cost for type "3".
                            if (b_type.equalsIgnoreCase("3")) {
                                double sales_cost = Double.parseDouble(total_inputs) + Double.parseDouble(total_sales_cost);
                                textViewSalesCost.setText("" + formatNumber(String.valueOf(sales_cost)));
                            } else {
                                textViewSalesCost.setText("" + formatNumber(total_sales_cost));
                            }

                            textViewTotalRevenue.setText("" + formatNumber(total_revenue));
                            textViewSalesProfit.setText("" + formatNumber(total_sales_profit));
                            textViewTotalExpenses.setText("" + formatNumber(total_expenses));
                            textViewTotalTax.setText("" + formatNumber(total_tax));
                            textViewNetIncome.setText("" + formatNumber(total_net_income));

                            // Same sign rule as the unfiltered load: only negative values get the
                            // first color.
                            if (Double.parseDouble(total_sales_profit) < 0) {
                                textViewSalesProfit.setTextColor(Color.parseColor("#B22222"));
                            } else {
                                textViewSalesProfit.setTextColor(Color.parseColor("#32CD32"));
                            }

                            if (Double.parseDouble(total_net_income) < 0) {
                                textViewNetIncome.setTextColor(Color.parseColor("#B22222"));
                            } else {
                                textViewNetIncome.setTextColor(Color.parseColor("#32CD32"));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // As in the unfiltered load, a bad number stops the update partway
                            // through.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Errors are only logged, so the screen keeps the previous period's
                        // figures while the label may already name the new period.
                        Log.d("SUMMARY ERROR", error.toString());
                    }
                });
    }

    /**
     * Parses the value as a double and formats it with grouping and two decimals in the default
     * locale, so "1234567.891" becomes "1,234,567.89" where the comma is the grouping mark. Any
     * value that fails to parse, including null, is returned unchanged, so a non-numeric server
     * string is displayed as received.
     */
    public String formatNumber(String value) {
        try {
            double doubleValue = Double.parseDouble(value);
            return String.format("%,.2f", doubleValue);
        } catch (Exception ignored) {
            return value;
        }
    }
}
