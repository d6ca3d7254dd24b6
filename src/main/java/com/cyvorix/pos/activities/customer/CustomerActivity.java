/*
 * Lists a business's customers, lets the user filter them by first name, and shows totals of
 * customers and credit. Two requests run independently: the summary is fetched once when the
 * screen is created, while the customer list is fetched in onResume. The list therefore reloads
 * each time the screen comes back into view, such as after returning from CustomerCreateActivity.
 * Each list response rebuilds customerList and installs a fresh CustomerAdapter, and the search
 * box filters that shared list into a new list handed to the adapter. Whether the summary block is
 * visible depends on the employee values saved in the "telepos" preferences.
 */
package com.cyvorix.pos.activities.customer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.CustomerAdapter;
import com.cyvorix.pos.models.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActivity extends BaseActivity {

    LinearLayout linearLayoutSummary, linearLayoutResults, linearLayoutNoResults;
    EditText editTextSearch;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    private RecyclerView recyclerViewCustomer;
    /**
     * Holds the full, unfiltered result of the latest customer-list response; the search filter
     * reads it but never changes it, so clearing the search restores every customer.
     */
    private List<Customer> customerList = new ArrayList<>();
    /**
     * Stays null until the first customer list arrives, and is replaced with a new instance on
     * each later response.
     */
    private CustomerAdapter customerAdapter;
    TextView textViewtotalCustomers, textViewTotalCredit;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewCustomer = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewCustomer.setLayoutManager(mLayoutManager);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching is a case-insensitive substring test on the first name only, so "AN"
                // keeps "Dana" and "Anne" but not a customer whose last name alone contains it; an
                // empty search keeps everyone.
                String text = s.toString();

                // creating a new array list to filter our data.
                List<Customer> filteredList = new ArrayList<>();

                // running a for loop to compare elements.
                for (Customer item : customerList) {
                    // checking if the entered string matched with any item of our recycler view.
                    if (item.getFirst_name().toLowerCase().contains(text.toLowerCase())) {
                        // if the item is matched we are
                        // adding it to our filtered list.
                        filteredList.add(item);
                    }
                }
                // The adapter is null until getCustomers has answered, so typing before then
                // throws here; the catch logs it and leaves the list as it is.
                try {
                    // at last we are passing the filtered list to the adapter
                    customerAdapter.filterList(filteredList);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linearLayoutSummary = findViewById(R.id.linear_layout_summary);
        linearLayoutResults = findViewById(R.id.linear_layout_results);
        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        // The no-results panel starts hidden; getCustomers swaps it with the results panel
        // depending on whether the response array is empty.
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        LinearLayout linearLayoutAdd = findViewById(R.id.linear_layout_add);
        linearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CustomerActivity.this, CustomerCreateActivity.class);
                startActivity(intent);
            }
        });

        textViewtotalCustomers = findViewById(R.id.text_view_customers);
        textViewTotalCredit = findViewById(R.id.text_view_credit);

        // The summary is requested only here, so its totals are not refreshed when the screen
        // resumes, unlike the customer list.
        getSummary();

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean is_employee = sharedPreferences.getBoolean("is_employee", false);
        // A missing role falls back to the key name itself, which matches none of the branches
        // below.
        String emp_role = sharedPreferences.getString("employee_role", "employee_role");

        // the summary is shown to managers and non-employees only
        if (is_employee) {
            // Only the three listed roles change visibility for employees; any other role string
            // leaves the summary block as the layout defines it.
            if (emp_role.equalsIgnoreCase("manager")) {
                linearLayoutSummary.setVisibility(View.VISIBLE);

            } else if (emp_role.equalsIgnoreCase("sales")) {

                linearLayoutSummary.setVisibility(View.GONE);

            } else if (emp_role.equalsIgnoreCase("inventory")) {

                linearLayoutSummary.setVisibility(View.GONE);
            }

        } else {
            linearLayoutSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the customer array for the stored business id and rebuilds the list; called from
     * onResume, so it also runs on first display.
     */
    private void getCustomers() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");
        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Customer response", response.toString());

                        // Clearing first means each reload replaces rather than appends, so
                        // repeated resumes do not duplicate customers.
                        if (customerList.size() > 0)
                            customerList.clear();

                        JSONArray array = null;
                        try {
                            array = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results panel instead of the results panel;
                        // the adapter is still set below with the empty list.
                        if (array.length() == 0) {

                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        } else {

                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < array.length(); i++) {
                            // Each element is parsed on its own, so an entry missing any of the
                            // eight fields is skipped with a logged trace while the others still
                            // load.
                            try {
                                JSONObject object = array.getJSONObject(i);

                                String id = object.getString("id");
                                String first_name = object.getString("first_name");
                                String last_name = object.getString("last_name");
                                String phone_number = object.getString("phone_number");
                                String email = object.getString("email");
                                String notes = object.getString("notes");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Customer item = new Customer(id, first_name, last_name, phone_number, email, notes, created_at, updated_at);
                                customerList.add(item);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is created on each response, which shows the full list
                        // again even if the search box still holds text.
                        customerAdapter = new CustomerAdapter(CustomerActivity.this, customerList);
                        recyclerViewCustomer.setAdapter(customerAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the previous list and panels stay as they were; only a log
                        // entry is written.
                        Log.d("Customer error", anError.toString());
                    }
                });

    }

    /**
     * Fetches the customer count and total credit for the stored business and writes them into the
     * two summary text views exactly as the server sends them.
     */
    private void getSummary() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-summary")
                .addBodyParameter("business_id", business_id)
                .setTag("customer-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Results", response.toString());

                        try {

                            String total_customers = response.getString("total_customers");
                            String total_credit = response.getString("total_credit");

                            textViewtotalCustomers.setText(total_customers);
                            textViewTotalCredit.setText(total_credit);

                        } catch (JSONException e) {
                            // A missing key leaves both text views unchanged, since both values
                            // are read before either is set.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("SUMMARY ERROR", anError.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        getCustomers();
    }
}
