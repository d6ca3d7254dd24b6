/*
 * Shows one customer's installment sales from the installment-history endpoint and opens a payment
 * screen for the tapped sale. onViewCreated only sets up the list and hides the empty-state and
 * progress views. onResume starts every load, so the first load and each return from the payment
 * screen fetch again. Each reply clears and refills the shared saleHistoryList, builds a new
 * SaleHistoryAdapter over it, and swaps in one tap listener that reads that same list by position.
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
import com.cyvorix.pos.activities.customer.InstallmentPaymentActivity;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.SaleHistoryAdapter;
import com.cyvorix.pos.models.SaleHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the customer's installment sales; a tap opens InstallmentPaymentActivity for that sale.
 * The customer comes from the "telepos" preferences, and the list reloads on every resume.
 */
public class CustomerInstallmentFragment extends Fragment {

    private RecyclerView recyclerViewSaleHistory;
    private SaleHistoryAdapter saleHistoryAdapter;
    /**
     * The tap listener now on the list; null until the first successful reply.
     */
    private MyRecyclerItemClickListener saleHistoryClickListener;
    LinearLayout linearLayoutNoResults;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    /**
     * The one list shared by the adapter and the tap handler; it is cleared and refilled in place,
     * so a tapped position indexes into the latest reply.
     */
    private List<SaleHistory> saleHistoryList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_installment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        // The progress card and the empty state start hidden; the load started from onResume shows
        // progress again.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleHistory = view.findViewById(R.id.recycler_view);
        recyclerViewSaleHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewSaleHistory.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = view.findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);
    }

    private void getInstallmentHistory() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Read again on each load, so an id changed in preferences is used on the next resume; a
        // missing value sends the key name itself.
        String business_id = sharedPreferences.getString("business_id", "business_id");
        String customer_id = sharedPreferences.getString("customer_id", "customer_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        // Expects a JSON array with one object per installment sale for this business and
        // customer.
        AndroidNetworking.post("https://pos-backend.example/api/v1/installment-history")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("customer_id", customer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The tab may have been left before the reply came
                        if (!isAdded()) {
                            return;
                        }
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Installment response", response.toString());

                        // Cleared before refilling so that a resume does not append a second copy
                        // of the earlier rows.
                        if (saleHistoryList.size() > 0) {
                            saleHistoryList.clear();
                        }

                        // An empty array swaps the list for the no-results view; the loop then
                        // adds nothing and an empty adapter is still set.
                        if (response.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewSaleHistory.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewSaleHistory.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < response.length(); i++) {
                            // Each entry is parsed on its own: an entry missing any key is logged
                            // and skipped while the rest still load, so 5 entries with one bad
                            // give 4 rows.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String receipt_no = jsonObject.getString("receipt_no");
                                String sale_id = jsonObject.getString("sale_id");
                                String amount = jsonObject.getString("amount");
                                String amount_received = jsonObject.getString("amount_received");
                                String balance = jsonObject.getString("balance");
                                String payment_status = jsonObject.getString("payment_status");
                                String payment_method = jsonObject.getString("payment_method");
                                String pending_status = jsonObject.getString("pending_status");
                                // These local business_id and customer_id hide the request's
                                // variables only inside this loop body and go into the model.
                                String business_id = jsonObject.getString("business_id");
                                String business_name = jsonObject.getString("business_name");
                                String business_address = jsonObject.getString("business_address");
                                String customer_id = jsonObject.getString("customer_id");
                                String customer_name = jsonObject.getString("customer_name");
                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // Constructor order: payment_method before payment_status
                                SaleHistory saleHistory = new SaleHistory(id, receipt_no, sale_id, amount, amount_received, balance, payment_method, payment_status, pending_status, business_id, business_name, business_address, customer_id, customer_name, user_id, user_name, created_at, updated_at);
                                saleHistoryList.add(saleHistory);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is made on every load instead of notifying the old one,
                        // but it wraps the same saleHistoryList instance.
                        saleHistoryAdapter = new SaleHistoryAdapter(getActivity(), saleHistoryList);
                        recyclerViewSaleHistory.setAdapter(saleHistoryAdapter);

                        // Replace the listener from an earlier load so a tap opens one screen
                        if (saleHistoryClickListener != null) {
                            recyclerViewSaleHistory.removeOnItemTouchListener(saleHistoryClickListener);
                        }
                        saleHistoryClickListener = new MyRecyclerItemClickListener(getActivity(), new MyRecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The position comes from the list the adapter shows, so it
                                // matches the tapped row.
                                SaleHistory saleHistory = saleHistoryList.get(position);

                                SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
                                // The customer id is read again from preferences at tap time, not
                                // taken from the row's own customer_id.
                                String customer_id = prefs.getString("customer_id", "customer_id");

                                Intent i = new Intent(getActivity(), InstallmentPaymentActivity.class);
                                // The sale_id extra is filled from getId, the history row's id
                                // field.
                                i.putExtra("sale_id", saleHistory.getId());
                                i.putExtra("customer_id", customer_id);
                                startActivity(i);
                            }
                        });
                        recyclerViewSaleHistory.addOnItemTouchListener(saleHistoryClickListener);
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) {
                            return;
                        }
                        // On failure the earlier rows, if any, stay on screen, since the list is
                        // only cleared on a successful reply.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Installment error", anError.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after a payment so the list shows fresh balances
        getInstallmentHistory();
    }
}
