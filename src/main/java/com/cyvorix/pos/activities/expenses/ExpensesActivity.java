/*
 * Lists the current business's expenses from the server and lets the user narrow the list by
 * beneficiary as they type. The layout and listeners are wired once at creation, while onResume
 * calls getExpenses on every resume, so the list is fetched again each time the screen returns.
 * getExpenses refills the shared expenseList, switches between the results and no-results panels,
 * and installs a new ExpenseAdapter over that list. The search watcher always filters expenseList,
 * so it works on whatever the latest response loaded. The add button opens ExpenseCreateActivity,
 * and the list reloads from the server when the user comes back.
 */
package com.cyvorix.pos.activities.expenses;

import android.content.Context;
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
import com.cyvorix.pos.adapters.ExpenseAdapter;
import com.cyvorix.pos.models.Expense;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    LinearLayout linearLayoutResults;
    LinearLayout linearLayoutNoResults;

    private RecyclerView recyclerViewExpense;
    private ExpenseAdapter expenseAdapter;
    /**
     * Holds every expense from the latest response, unfiltered. The adapter is built over this
     * same list, and the search filter reads from it, so it must never be replaced by a filtered
     * copy.
     */
    private List<Expense> expenseList = new ArrayList<>();
    EditText editTextSearch;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_expenses);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // Nothing in this class shows the progress card again, so it stays hidden while expenses
        // load.
        cardViewProgress.setVisibility(View.GONE);

        //get a reference to the recyclerView
        recyclerViewExpense = findViewById(R.id.recycler_view);

        //linearLayoutManager is used to determine how the layout should behave
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(ExpensesActivity.this);
        //set recycler view layout manager to the linear layout
        recyclerViewExpense.setLayoutManager(linearLayoutManager);
        //sets the default animator for adding and removing items on the recycler view
        recyclerViewExpense.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps expenses whose beneficiary contains the typed text, ignoring case. For
                // example, "acm" keeps "Acme Ltd". Empty text matches every entry, so clearing the
                // box brings back the full list.
                String userInput = s.toString();
                List<Expense> filteredList = new ArrayList<>();
                for (Expense expense : expenseList) {
                    if (expense.getBeneficiary().toLowerCase().contains(userInput.toLowerCase())) {
                        filteredList.add(expense);
                    }
                }
                // expenseAdapter is only assigned when a response arrives, so typing before the
                // first load throws here. The exception is caught and only logged.
                try {
                    expenseAdapter.filterList(filteredList);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linearLayoutResults = findViewById(R.id.linear_layout_results);
        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        // The no-results panel stays hidden until a response holds an empty array.
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout linearLayoutAdd = findViewById(R.id.linear_layout_add);
        linearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is read back from the create screen; the fetch in onResume is what
                // picks up the new expense.
                Intent intent = new Intent(ExpensesActivity.this, ExpenseCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getExpenses() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // If no business id was saved, the literal text "business_id" is posted instead.
        String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/expense-list")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Expense response", response.toString());

                        // The list is cleared before refilling; without this, each resume would
                        // append a duplicate copy of every expense.
                        if (expenseList.size() > 0) {
                            expenseList.clear();
                        }

                        JSONArray jsonArray = null;

                        try {
                            // Parses the response's text again into a separate array. If that
                            // fails, the exception is only printed.
                            jsonArray = new JSONArray(String.valueOf(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Switches the panels from the array length. For example, 0 items shows
                        // no-results and hides the list; 3 items does the reverse.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        // Each element is read inside its own try, so an element with a missing
                        // key is skipped and the rest are still added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String id = object.getString("id");
                                String user_id = object.getString("user_id");
                                String business_id = object.getString("business_id");
                                String expense_type = object.getString("expense_type");
                                String payment_method = object.getString("payment_method");
                                String amount = object.getString("amount");
                                String beneficiary = object.getString("beneficiary");
                                String reference_no = object.getString("reference_no");
                                String invoice_no = object.getString("invoice_no");
                                String invoice_file = object.getString("invoice_file");
                                String enable_due_date = object.getString("enable_due_date");
                                String due_date = object.getString("due_date");
                                String status = object.getString("status");
                                String created = object.getString("created_at");
                                String updated = object.getString("updated_at");

                                // The constructor takes business_id before user_id, which is the
                                // reverse of the order the fields are read above.
                                Expense expense = new Expense(id, business_id, user_id, expense_type, payment_method, amount, beneficiary, reference_no, invoice_no, invoice_file, enable_due_date, due_date, status, created, updated);
                                expenseList.add(expense);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter over the refilled expenseList replaces the previous one on
                        // every successful response.
                        expenseAdapter = new ExpenseAdapter(ExpensesActivity.this, expenseList);
                        //setup the adapter
                        recyclerViewExpense.setAdapter(expenseAdapter);

                    }

                    @Override
                    public void onError(ANError error) {

                        // On failure the error is only logged; the list and panels keep whatever
                        // the previous load left.
                        Log.d("Expense error", error.toString());

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first display and again after every return, for example from
        // ExpenseCreateActivity, so the list reflects the server each time.
        getExpenses();
    }
}
