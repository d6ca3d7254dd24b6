/*
 * Shows a sales dashboard for the business stored in the "telepos" shared preferences: a summary
 * card with today's and this month's figures, and a list of recent sales. Every time the fragment
 * resumes it sends two independent POST requests, one for the sale list and one for the summary,
 * and each callback fills views that onViewCreated has already bound. The same preferences hold
 * the user's role, which decides whether the summary card is shown and which sales rows a user may
 * see. Tapping a row opens SaleReceiptActivity for that sale, and every reload rebuilds the
 * adapter and the tap listener.
 */
package com.cyvorix.pos.fragments.sales;

import static android.content.Context.MODE_PRIVATE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.sales.SaleReceiptActivity;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.SaleHistoryAdapter;
import com.cyvorix.pos.models.SaleHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleSummaryFragment extends Fragment {

    RelativeLayout relativeLayout;
    TextView textViewSalesToday;
    CardView cardViewProgress;

    /**
     * Backing list for the adapter and the source the tap handler indexes into; each load clears
     * and refills this same instance rather than replacing it.
     */
    private List<SaleHistory> saleHistoryList = new ArrayList<>();
    private SaleHistoryAdapter saleHistoryAdapter;
    private RecyclerView recyclerViewSaleHistory;
    // The row-tap listener of the latest load; each load (every resume) replaces it so a tap opens a receipt only once
    private MyRecyclerItemClickListener saleHistoryClickListener;

    /**
     * Filled only by the summary response; they keep their previous text if that request fails or
     * a key is missing.
     */
    TextView textViewSalesMonth, textViewProfitToday, textViewCreditToday;
    /**
     * Hidden in onViewCreated for employees whose role is inventory or sales; managers and
     * non-employees keep it.
     */
    CardView cardViewSummary;

    public SaleSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sale_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        // Starts hidden; getSaleSummary shows it while its request is in flight and hides it on
        // either outcome.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleHistory = view.findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewSaleHistory.setLayoutManager(mLayoutManager);
        recyclerViewSaleHistory.setItemAnimator(new DefaultItemAnimator());

        textViewSalesToday = view.findViewById(R.id.text_view_sales_today);
        textViewSalesMonth = view.findViewById(R.id.text_view_sales_month);
        textViewProfitToday = view.findViewById(R.id.text_view_profits_today);
        textViewCreditToday = view.findViewById(R.id.text_view_credit_today);

        cardViewSummary = view.findViewById(R.id.card_view_summary);

        //update the UI according to role
        boolean businessCreated, isEmployee;
        String employeeRole;
        // The role keys read here are the same ones getSaleHistory reads again to filter rows, so
        // the card and the list follow the same role.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", MODE_PRIVATE);
        businessCreated = sharedPreferences.getBoolean("business_created", false);
        isEmployee = sharedPreferences.getBoolean("is_employee", false);
        // If no role is stored, the fallback "employee_role" matches neither branch below, so the
        // summary card stays visible.
        employeeRole = sharedPreferences.getString("employee_role", "employee_role");

        // The card is hidden only when all three hold; for example, business_created true,
        // is_employee true and role "Sales" hides it (the comparison ignores case), while role
        // "manager" leaves it shown.
        if (businessCreated) {
            if (isEmployee) {
                if (employeeRole.equalsIgnoreCase("inventory")) {
                    cardViewSummary.setVisibility(View.GONE);
                } else if (employeeRole.equalsIgnoreCase("sales")) {
                    cardViewSummary.setVisibility(View.GONE);
                }//end else
            }
        }

    }

    //get sale history
    private void getSaleHistory() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", MODE_PRIVATE);
        // The business id is sent as the only body parameter; the server's reply decides which
        // sales are returned.
        String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/sale-list")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("SaleHistory response", response.toString());
                        // The callback may arrive after the fragment has left its activity;
                        // returning here avoids touching getActivity() and the views below.
                        if (getActivity() == null) {
                            return;
                        }
                        //clear existing items in the list
                        if (saleHistoryList.size() > 0)
                            saleHistoryList.clear();
                        JSONArray jsonArray = null;
                        JSONObject jsonObject;
                        String id, receiptNo, saleId, amount, amountReceived, balance, paymentStatus, paymentMethod, pendingStatus,
                                businessId, businessName, businessAddress, customerId, customerName,
                                userId, userName, createdAt, updatedAt;
                        SaleHistory saleHistory;

                        try {
                            // Re-parses the response's text into a new array that both loops below
                            // read.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Six or more records take the capped branch, five or fewer take the
                        // uncapped one; for example, eight records means indices 0 to 5 go through
                        // the role filter and indices 6 and 7 are parsed and then skipped.
                        if (jsonArray.length() > 5) {
                            //every record is parsed, but only the first six are added to the list

                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    id = jsonObject.getString("id");
                                    receiptNo = jsonObject.getString("receipt_no");
                                    saleId = jsonObject.getString("sale_id");
                                    amount = jsonObject.getString("amount");
                                    amountReceived = jsonObject.getString("amount_received");
                                    balance = jsonObject.getString("balance");
                                    paymentStatus = jsonObject.getString("payment_status");
                                    paymentMethod = jsonObject.getString("payment_method");
                                    pendingStatus = jsonObject.getString("pending_status");
                                    businessId = jsonObject.getString("business_id");
                                    businessName = jsonObject.getString("business_name");
                                    businessAddress = jsonObject.getString("business_address");
                                    customerId = jsonObject.getString("customer_id");
                                    customerName = jsonObject.getString("customer_name");
                                    userId = jsonObject.getString("user_id");
                                    userName = jsonObject.getString("user_name");
                                    createdAt = jsonObject.getString("created_at");
                                    updatedAt = jsonObject.getString("updated_at");

                                    // The cap counts array positions, not added rows: a sales
                                    // employee whose own sales sit only at indices 7 and 9 of a
                                    // ten-record array gets an empty list.
                                    if (i < 6) {
                                        try {
                                            // Preferences are read again for each record, so the
                                            // role used here is whatever is stored when the
                                            // response arrives.
                                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", MODE_PRIVATE);
                                            boolean isEmployee;
                                            String employeeRole, myUserId;
                                            isEmployee = sharedPreferences.getBoolean("is_employee", false);
                                            employeeRole = sharedPreferences.getString("employee_role", "employee_role");
                                            // Compared with the record's user_id ignoring case;
                                            // only an exact text match lets a sales employee see
                                            // the row.
                                            myUserId = sharedPreferences.getString("user_id", "user_id");//defaults to a string
                                            // Employees with any role other than manager or sales,
                                            // including the fallback value, add no rows at all.
                                            if (isEmployee) {
                                                if (employeeRole.equalsIgnoreCase("manager")) {
                                                    //the manager can see all employees created sales
                                                    saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                            paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                            customerId, customerName, userId, userName, createdAt, updatedAt);
                                                    saleHistoryList.add(saleHistory);
                                                } else if (employeeRole.equalsIgnoreCase("sales")) {
                                                    if (myUserId.equalsIgnoreCase(userId)) {
                                                        //add the records by the sales employee
                                                        saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                                paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                                customerId, customerName, userId, userName, createdAt, updatedAt);
                                                        saleHistoryList.add(saleHistory);
                                                    }
                                                }
                                            } else {
                                                //the logged in user is the boss
                                                saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                        paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                        customerId, customerName, userId, userName, createdAt, updatedAt);
                                                saleHistoryList.add(saleHistory);
                                            } //end else is employee
                                        }//end try
                                        catch (Exception e) {
                                            Log.d("ERROR", e.toString());
                                        }
                                    } else {
                                        continue;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            //just add all the sale history in the array to the list
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    id = jsonObject.getString("id");
                                    receiptNo = jsonObject.getString("receipt_no");
                                    saleId = jsonObject.getString("sale_id");
                                    amount = jsonObject.getString("amount");
                                    amountReceived = jsonObject.getString("amount_received");
                                    balance = jsonObject.getString("balance");
                                    paymentStatus = jsonObject.getString("payment_status");
                                    paymentMethod = jsonObject.getString("payment_method");
                                    pendingStatus = jsonObject.getString("pending_status");
                                    businessId = jsonObject.getString("business_id");
                                    businessName = jsonObject.getString("business_name");
                                    businessAddress = jsonObject.getString("business_address");
                                    customerId = jsonObject.getString("customer_id");
                                    customerName = jsonObject.getString("customer_name");
                                    userId = jsonObject.getString("user_id");
                                    userName = jsonObject.getString("user_name");
                                    createdAt = jsonObject.getString("created_at");
                                    updatedAt = jsonObject.getString("updated_at");
                                    // Unlike the capped branch, there is no inner catch here, so
                                    // only the JSONException handler below guards a record.
                                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", MODE_PRIVATE);
                                    boolean isEmployee;
                                    String employeeRole, myUserId;
                                    isEmployee = sharedPreferences.getBoolean("is_employee", false);
                                    employeeRole = sharedPreferences.getString("employee_role", "employee_role");
                                    myUserId = sharedPreferences.getString("user_id", "user_id");//defaults to a string
                                    if (isEmployee) {
                                        if (employeeRole.equalsIgnoreCase("manager")) {
                                            //the manager can see all employees created sales
                                            saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                    paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                    customerId, customerName, userId, userName, createdAt, updatedAt);
                                            saleHistoryList.add(saleHistory);
                                        } else if (employeeRole.equalsIgnoreCase("sales")) {
                                            if (myUserId.equalsIgnoreCase(userId)) {
                                                //add the records by the sales employee
                                                saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                        paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                        customerId, customerName, userId, userName, createdAt, updatedAt);
                                                saleHistoryList.add(saleHistory);
                                            }
                                        }
                                    } else {
                                        //the logged in user is the boss
                                        saleHistory = new SaleHistory(id, receiptNo, saleId, amount, amountReceived, balance,
                                                paymentMethod, paymentStatus, pendingStatus, businessId, businessName, businessAddress,
                                                customerId, customerName, userId, userName, createdAt, updatedAt);
                                        saleHistoryList.add(saleHistory);
                                    } //end else is employee
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        //set the data in the adapter
                        saleHistoryAdapter = new SaleHistoryAdapter(getActivity(), saleHistoryList);
                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);
                        if (saleHistoryClickListener != null) {
                            recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                        }
                        // The new listener is kept in the field so the next load can remove it
                        // before adding its own.
                        recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener = new MyRecyclerItemClickListener(getActivity(), new MyRecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                //get the item in that position
                                SaleHistory saleHis = saleHistoryList.get(position);
                                //pass the data to subsequent activity
                                Intent intent = new Intent(getActivity(), SaleReceiptActivity.class);
                                // The receipt screen receives the value from getId under the key
                                // "sale_id".
                                intent.putExtra("sale_id", saleHis.getId());
                                startActivity(intent);
                            }
                        }));

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the list, adapter and tap listener from the previous load
                        // stay in place, so the screen keeps showing the older rows.
                        Log.d("SaleHistory error", anError.toString());
                    }
                });
    }

    //get sale Summary
    private void getSaleSummary() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", MODE_PRIVATE);
        String businessId = sharedPreferences.getString("business_id", "business_id");
        // The progress card reflects only this request; the sale list loads without any indicator.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/sale-summary")
                .addBodyParameter("business_id", businessId)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so a malformed response still clears the
                        // indicator.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());
                        String salesToday, salesMonth, profitToday, creditToday;
                        // All reads come before any setText, so one missing key leaves all four
                        // text views unchanged instead of updating some of them.
                        try {
                            salesToday = response.getString("sales_today");
                            salesMonth = response.getString("sales_month");
                            profitToday = response.getString("profit_today");
                            //read but not shown; a missing key still aborts the update
                            response.getString("profit_month");
                            creditToday = response.getString("credit_today");
                            response.getString("credit_month");

                            // Concatenating with an empty string only gives setText a String; the
                            // server's text is shown as received, with no number formatting.
                            textViewCreditToday.setText("" + creditToday);
                            textViewProfitToday.setText("" + profitToday);
                            textViewSalesToday.setText("" + salesToday);
                            textViewSalesMonth.setText("" + salesMonth);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The progress card is hidden here too, so it never stays visible after a
                        // failed request.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CATEGORY ERROR", anError.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes both the list and the figures, for example after
        // returning from the receipt screen; the two requests run independently and either may
        // finish first.
        super.onResume();
        //get sale history
        getSaleHistory();
        //get sale summary
        getSaleSummary();
    }
}
