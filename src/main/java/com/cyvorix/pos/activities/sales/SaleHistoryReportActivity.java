/*
 * Shows a filtered list of sale records for the current business. Filter values arrive as intent
 * extras in myCustomOnCreate, which binds the views and then calls getSaleHistory once. That
 * method posts the filters plus the stored business id to the sale-report endpoint. Its
 * asynchronous response callback rebuilds saleHistoryList, keeping rows according to the signed-in
 * employee's role, then hands the list to a new SaleHistoryAdapter. Tapping a row opens
 * SaleReceiptActivity for it. The fields are the state shared between setup and the callback, so
 * the views must be bound before the request is sent.
 */
package com.cyvorix.pos.activities.sales;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.SaleHistoryAdapter;
import com.cyvorix.pos.models.SaleHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleHistoryReportActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    private RecyclerView recyclerViewSaleHistory;
    LinearLayout linearLayoutNoResults;
    private SaleHistoryAdapter saleHistoryAdapter;
    /**
     * Backing list shared by the adapter and the row click handler; it is emptied and refilled on
     * each response, so adapter positions index straight into it.
     */
    private List<SaleHistory> saleHistoryList = new ArrayList<>();

    /**
     * Filter values sent unchanged as request body parameters; they keep the literal text "null"
     * only when getIntent returns null, otherwise each is replaced by the matching extra.
     */
    String date = "null";
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";
    String customer_id = "null";
    String user_id = "null";
    String payment_method = "null";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sale_history_report);

        Intent intent = getIntent();
        if (intent != null) {
            date = intent.getStringExtra("date");
            custom_date = intent.getStringExtra("custom_date");
            custom_start_date = intent.getStringExtra("custom_start_date");
            custom_end_date = intent.getStringExtra("custom_end_date");
            customer_id = intent.getStringExtra("customer_id");
            user_id = intent.getStringExtra("user_id");
            payment_method = intent.getStringExtra("payment_method");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card and the empty-results panel start hidden; the response callback later
        // chooses between showing the list and showing the empty panel.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleHistory = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewSaleHistory.setLayoutManager(layoutManager);
        recyclerViewSaleHistory.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSaleHistory();
    }

    private void getSaleHistory() {
        // The business id is read from the "telepos" preferences; if it was never stored, the
        // literal text "business_id" is sent in its place.
        SharedPreferences pref = getSharedPreferences("telepos", MODE_PRIVATE);
        final String business_id = pref.getString("business_id", "business_id");

        Log.d("business_id", business_id);
        Log.d("date", date);
        Log.d("custom_date", custom_date);
        Log.d("custom_start_date", custom_start_date);
        Log.d("custom_end_date", custom_end_date);
        Log.d("customer_id", customer_id);
        Log.d("user_id", user_id);
        Log.d("payment_method", payment_method);

        // Asynchronous high-priority form POST carrying all eight values; the outcome arrives
        // later in onResponse or onError, after myCustomOnCreate has returned.
        AndroidNetworking.post("https://pos-api.example/api/v1/sale-report-list")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("date", date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("customer_id", customer_id)
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("payment_method", payment_method)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("SaleHistory response", response.toString());

                        // Emptying first keeps rows from an earlier response from being repeated
                        // when the list is rebuilt.
                        if (saleHistoryList.size() > 0) {
                            saleHistoryList.clear();
                        }

                        JSONArray result = null;
                        try {
                            // Parses the response's text into a new JSONArray, so all later reads
                            // use that copy.
                            JSONArray jsonArray = new JSONArray(String.valueOf(response));
                            result = jsonArray;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Visibility follows the raw server row count, taken before role
                        // filtering; for example, 5 rows that all belong to another seller leave a
                        // sales employee with a visible list holding no rows.
                        if (result.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewSaleHistory.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewSaleHistory.setVisibility(View.VISIBLE);
                        }

                        // Every field is read with getString, so a row missing any of these keys
                        // throws; only that row is skipped and the loop goes on with the next.
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                JSONObject object = result.getJSONObject(i);
                                String id = object.getString("id");
                                String receipt_no = object.getString("receipt_no");
                                String sale_id = object.getString("sale_id");
                                String amount = object.getString("amount");
                                String amount_received = object.getString("amount_received");
                                String balance = object.getString("balance");
                                String payment_status = object.getString("payment_status");
                                // These locals shadow the filter fields of the same names, so
                                // user_id below is the row's seller, not the filter value sent in
                                // the request.
                                String payment_method = object.getString("payment_method");
                                String pending_status = object.getString("pending_status");
                                String business_id = object.getString("business_id");
                                String business_name = object.getString("business_name");
                                String business_address = object.getString("business_address");
                                String customer_id = object.getString("customer_id");
                                String customer_name = object.getString("customer_name");
                                String user_id = object.getString("user_id");
                                String user_name = object.getString("user_name");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                SaleHistory saleHistory;
                                // Role settings are read again from preferences for every row.
                                SharedPreferences pref = getSharedPreferences("telepos", MODE_PRIVATE);
                                boolean is_employee = pref.getBoolean("is_employee", false);

                                // Non-employees and managers keep every row; a sales employee
                                // keeps only rows whose user_id matches the stored user id; any
                                // other role adds no rows.
                                if (is_employee) {
                                    String employee_role = pref.getString("employee_role", "employee_role");
                                    String employee_user_id = pref.getString("user_id", "user_id");

                                    if (employee_role.equalsIgnoreCase("manager")) {
                                        saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status,
                                                pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                        saleHistoryList.add(saleHistory);
                                    } else if (employee_role.equalsIgnoreCase("sales")) {
                                        // The match ignores case; for example, a stored user_id
                                        // "12" keeps a row with user_id "12" and drops a row with
                                        // "7".
                                        if (employee_user_id.equalsIgnoreCase(user_id)) {
                                            saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status,
                                                    pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                            saleHistoryList.add(saleHistory);
                                        }
                                    }
                                } else {
                                    saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status,
                                            pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                    saleHistoryList.add(saleHistory);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter over the same list is attached on every response rather
                        // than the old adapter being notified.
                        saleHistoryAdapter = new SaleHistoryAdapter(SaleHistoryReportActivity.this, saleHistoryList);
                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                        // The tapped position is looked up in saleHistoryList, which lines up with
                        // the adapter's positions because both use the same list.
                        recyclerViewSaleHistory.addOnItemTouchListener(new MyRecyclerItemClickListener(SaleHistoryReportActivity.this, new MyRecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                SaleHistory object = saleHistoryList.get(position);
                                Intent intent = new Intent(SaleHistoryReportActivity.this, SaleReceiptActivity.class);
                                intent.putExtra("sale_id", object.getId());
                                startActivity(intent);

                            }
                        }));
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures are only logged; both the list and the empty panel keep their
                        // current visibility.
                        Log.d("SaleHistory error", anError.toString());
                    }
                });
    }
}
