/*
 * Shows one customer's credit payment history and lets the user open the payment screen when a
 * balance is owed. The customer and business ids come from the "telepos" shared preferences. On
 * every resume, getCreditPayment fetches the history into creditPaymentList and rebuilds the
 * adapter, while getTotalBalance fetches the outstanding balance into total_balance. The payment
 * button reads total_balance at click time, and the search box filters the current list by payment
 * reference. Both requests run asynchronously, so the button sees the previous balance until the
 * balance response lands.
 */
package com.cyvorix.pos.fragments.customers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvorix.pos.activities.customer.CreditPaymentActivity;
import com.cyvorix.pos.adapters.CreditPaymentAdapter;
import com.cyvorix.pos.models.CreditPayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCreditFragment extends Fragment{

    TextView textViewPayment;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    EditText editTextSearch;

    private RecyclerView recyclerViewCreditPayment;
    private CreditPaymentAdapter creditPaymentAdapter;
    /**
     * Filled only by the history response and read by filter. It is cleared before each refill so
     * that repeated resumes do not stack duplicates.
     */
    private List<CreditPayment> creditPaymentList = new ArrayList<>();

    LinearLayout linearLayoutResults;
    LinearLayout linearLayoutNoResults;

    /**
     * Starts as "0", so before the first balance response the payment button reports no balance.
     * It is overwritten only when a response carries a total_balance key.
     */
    String total_balance = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_customer_credit, container, false); 
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);  
        cardViewProgress = view.findViewById(R.id.card_view_progress);

        // Stays hidden until getTotalBalance shows it for the length of its request.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewCreditPayment = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewCreditPayment.setLayoutManager(layoutManager);
        recyclerViewCreditPayment.setItemAnimator(new DefaultItemAnimator());

        linearLayoutResults = view.findViewById(R.id.linear_layout_results);
        linearLayoutNoResults = view.findViewById(R.id.linear_layout_no_results);
        // Hidden at start; the history response decides which of the two layouts is visible.
        linearLayoutNoResults.setVisibility(View.GONE);


        textViewPayment = view.findViewById(R.id.text_view_payment);
        textViewPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE); 
                // When no customer_id is stored, the key name itself is passed on as the id.
                String customer_id = prefs.getString("customer_id","customer_id");

                // Only the exact string "0" counts as nothing owed. Any other value, such as
                // "0.00" or a fetched amount, opens the payment screen with the customer id and
                // that balance string.
                if(total_balance.equalsIgnoreCase("0")){
                    Toast.makeText(getActivity(), "No balance to clear", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(getActivity(), CreditPaymentActivity.class); 
                    intent.putExtra("customer_id", customer_id);
                    intent.putExtra("balance", total_balance); 
                    startActivity(intent);  
                }


            }
        });

        editTextSearch = view.findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every keystroke against the full list, so deleting characters
                // widens the results again.
                String text = charSequence.toString();
                filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



    }

    /**
     * Requests the history for the stored business and customer and turns each returned object
     * into a CreditPayment. A fresh adapter is set on every response, so filter works on the
     * adapter of the latest load.
     */
    private void getCreditPayment(){

        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE); 
        String business_id = prefs.getString("business_id","business_id");
        String customer_id = prefs.getString("customer_id","customer_id");

        Log.d("business_id", business_id);
        Log.d("customer_id", customer_id);

        AndroidNetworking.post("https://api.pos.example/api/v1/customer-credit-payment-history")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("customer_id", customer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Credit Payment response", response.toString());


                        // Emptied first because onResume calls this each time the screen comes
                        // back.
                        if(creditPaymentList.size() > 0){
                            creditPaymentList.clear();
                        }

                        JSONArray array = null;
                        try {
                            // Copies the response into a new array by serialising it and parsing
                            // it again.
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results layout in place of the list; any
                        // entry switches back to the list.
                        if(array.length() == 0){
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        }else{
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            // Each field is read with getString, which throws if a key is missing.
                            // The catch then skips that entry, and the loop carries on with the
                            // rest.
                            try {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("id");
                                String payment_reference = object.getString("payment_reference");
                                String amount = object.getString("amount");
                                String business_id = object.getString("business_id");
                                String customer_id = object.getString("customer_id");
                                String customer_name = object.getString("customer_name");
                                String user_id = object.getString("user_id");
                                String user_name = object.getString("user_name");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");


                                CreditPayment creditPayment;
                                // The constructor takes the fields in a different order from how
                                // they are read: the ids and names first, then amount and payment
                                // reference, then the two timestamps.
                                creditPayment = new CreditPayment(id, business_id, customer_id, customer_name,  user_id, user_name,  amount, payment_reference, created_at, updated_at);
                                creditPaymentList.add(creditPayment);

     
                            } catch (JSONException e) {

                                e.printStackTrace();

                            }

                        }

                        // Built after the loop so it sees the whole list. It shows the full list
                        // again even if search text is still in the box.
                        creditPaymentAdapter = new CreditPaymentAdapter(getActivity(), creditPaymentList);
                        recyclerViewCreditPayment.setAdapter(creditPaymentAdapter);  

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged; the list and both layouts keep whatever state
                        // they had.
                        Log.d("CreditPayment error", anError.toString());
                    }
                });



    }
    /**
     * Fetches the customer's outstanding balance and stores it as a string in total_balance for
     * the payment button to read. The progress card is shown for the request and hidden on both
     * success and error.
     */
    private void getTotalBalance(){

        SharedPreferences prefs = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE); 
        String business_id = prefs.getString("business_id","business_id");
        String customer_id = prefs.getString("customer_id","customer_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.pos.example/api/v1/customer-credit-balance-history")
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("customer_id", customer_id)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());

                        try {


                            // Kept as the server's string, unparsed, so the click check compares
                            // text rather than numbers.
                            total_balance = response.getString("total_balance");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CATEGORY ERROR", error.toString());
                    }
                });

    }
    @Override 
    public void onResume() {
        super.onResume();
        // Both run on every resume, so returning from the payment screen refreshes the history and
        // the balance. Neither request waits for the other.
        getCreditPayment();
        getTotalBalance();
    }

    /**
     * Keeps entries whose payment reference contains the text, ignoring case, so "ab" matches
     * "REF-AB12". Empty text keeps every entry.
     */
    private void filter(String text) { 
        List<CreditPayment> filterOrder = new ArrayList<>();
        for (CreditPayment d : creditPaymentList) {
            if (d.getPayment_reference().toLowerCase().contains(text.toLowerCase())) {
                filterOrder.add(d);
            }
        }
        try{
            // Hands the subset to the adapter built by the latest history load, which exists only
            // once a history response has arrived.
            creditPaymentAdapter.filterList(filterOrder);
        }catch(Exception e){
            Log.d("Error", e.getMessage());
        }

    }
}
