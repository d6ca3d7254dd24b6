/*
 * Shows a customer's recent sales as a list and opens a receipt screen when a row is tapped. Each
 * onResume posts the business and customer ids from the "telepos" shared preferences to the
 * sale-history endpoint. The JSON array reply is turned into SaleHistory entries in
 * saleHistoryList, at most six of them. The reply callback needs the views bound in onViewCreated,
 * because it switches the empty-state layout against the list and binds a fresh adapter and tap
 * listener over that one shared list. A failed request is only logged, so the screen keeps what
 * the last successful load showed.
 */
package com.cyvorix.pos.fragments.customers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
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

public class CustomerSalesFragment extends Fragment {

    private RecyclerView recyclerViewSaleHistory;
    private SaleHistoryAdapter saleHistoryAdapter;
    /**
     * Kept so the next load can remove the old listener before adding a new one. It is null until
     * the first successful response.
     */
    private MyRecyclerItemClickListener saleHistoryClickListener;
    LinearLayout linearLayoutNoResults;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    /**
     * Only the response callback clears and refills this list. The adapter and the tap handler
     * both read this same instance, so an adapter position is also an index into it.
     */
    private List<SaleHistory> saleHistoryList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_customer_sales, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleHistory = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutParent = new LinearLayoutManager(getActivity());
        recyclerViewSaleHistory.setLayoutManager(linearLayoutParent);
        recyclerViewSaleHistory.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = view.findViewById(R.id.linear_layout_no_results);
        // The empty-state layout stays hidden until a response with zero entries arrives.
        linearLayoutNoResults.setVisibility(View.GONE);
    }

    private void getSaleHistory(){

        // If a key was never saved, its default is the key name itself, so the request still goes
        // out with that literal text as the id.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");
        String customer_id = sharedPreferences.getString("customer_id", "customer_id");

        // This is an asynchronous POST with form fields. getSaleHistory returns at once, and the
        // JSON array reply is handled in the listener below.
        AndroidNetworking.post("https://pos-api.example/api/v1/customer-sale-history")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("customer_id", customer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("SaleHistory response", response.toString());
                        // Clearing before parsing makes each reload replace the rows rather than
                        // append to them, so resuming twice does not duplicate sales.
                        if (saleHistoryList.size() > 0) {
                            saleHistoryList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            // Rebuilds the array from its string form, giving a separate copy of
                            // the reply to read from.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This check uses the raw reply length before any entry is parsed. A
                        // non-empty reply shows the list even if every entry later fails to parse.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewSaleHistory.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewSaleHistory.setVisibility(View.VISIBLE);
                        }
                        // With more than five sales, only the first six are listed
                        if (jsonArray.length() > 5) {
                            // Every entry is still parsed, but only indices 0 to 5 are kept. With
                            // eight sales, entries 0 to 5 are added and entries 6 and 7 are parsed
                            // and dropped. A failed entry below index six is not replaced by a
                            // later one, so fewer than six rows can appear.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    // getString throws JSONException for a missing key. The catch
                                    // below then skips the whole entry and the loop moves on to
                                    // the next one.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String id = jsonObject.getString("id");
                                    String receipt_no = jsonObject.getString("receipt_no");
                                    String sale_id = jsonObject.getString("sale_id");
                                    String amount = jsonObject.getString("amount");
                                    String amount_received = jsonObject.getString("amount_received");
                                    String balance = jsonObject.getString("balance");
                                    String payment_status = jsonObject.getString("payment_status");
                                    String payment_method = jsonObject.getString("payment_method");
                                    String pending_status = jsonObject.getString("pending_status");
                                    String business_id = jsonObject.getString("business_id");
                                    String business_name = jsonObject.getString("business_name");
                                    String business_address = jsonObject.getString("business_address");
                                    String customer_id = jsonObject.getString("customer_id");
                                    String customer_name = jsonObject.getString("customer_name");
                                    String user_id = jsonObject.getString("user_id");
                                    String user_name = jsonObject.getString("user_name");
                                    String created_at = jsonObject.getString("created_at");
                                    String updated_at = jsonObject.getString("updated_at");

                                    if (i < 6) {
                                        SaleHistory saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                        saleHistoryList.add(saleHistory);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // With five or fewer sales, every entry that parses is added, so three
                            // sales give three rows.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String id = jsonObject.getString("id");
                                    String receipt_no = jsonObject.getString("receipt_no");
                                    String sale_id = jsonObject.getString("sale_id");
                                    String amount = jsonObject.getString("amount");
                                    String amount_received = jsonObject.getString("amount_received");
                                    String balance = jsonObject.getString("balance");
                                    String payment_status = jsonObject.getString("payment_status");
                                    String payment_method = jsonObject.getString("payment_method");
                                    String pending_status = jsonObject.getString("pending_status");
                                    String business_id = jsonObject.getString("business_id");
                                    String business_name = jsonObject.getString("business_name");
                                    String business_address = jsonObject.getString("business_address");
                                    String customer_id = jsonObject.getString("customer_id");
                                    String customer_name = jsonObject.getString("customer_name");
                                    String user_id = jsonObject.getString("user_id");
                                    String user_name = jsonObject.getString("user_name");
                                    String created_at = jsonObject.getString("created_at");
                                    String updated_at = jsonObject.getString("updated_at");

                                    SaleHistory saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                    saleHistoryList.add(saleHistory);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A new adapter is built on each response over the same list, so the rows
                        // shown are exactly the ones this response produced.
                        saleHistoryAdapter = new SaleHistoryAdapter(getActivity(), saleHistoryList);
                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                        // Replace the listener from an earlier load so a tap opens the receipt only once
                        if (saleHistoryClickListener != null) {
                            recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                        }
                        // The handler looks up saleHistoryList when the tap happens, so positions
                        // resolve against the most recent load.
                        saleHistoryClickListener = new MyRecyclerItemClickListener(getActivity(), new MyRecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                // The position comes from the list view. Because the adapter is
                                // backed by this same list, the index matches the tapped row.
                                SaleHistory saleHistory = saleHistoryList.get(position);

                                Intent i = new Intent(getActivity(), SaleReceiptActivity.class);
                                // The receipt screen gets the entry's getId() value under the
                                // extra key "sale_id".
                                i.putExtra("sale_id", saleHistory.getId());
                                startActivity(i);
                            }
                        });
                        recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged. The list, adapter and visibility from the
                        // previous load stay as they were, and nothing retries until the next
                        // onResume.
                        Log.d("SaleHistory error", anError.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onViewCreated fetches the list again each time the fragment
        // resumes, for example when coming back from the receipt screen.
        getSaleHistory();
    }
}
