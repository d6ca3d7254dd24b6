/*
 * Shows the current business's inputs in a list loaded from the server, with a search box that
 * filters by beneficiary. Views and listeners are set up once at creation, and getInputs runs from
 * onResume, so the list is re-fetched whenever the screen comes back, including after
 * InputsCreateActivity closes. Each response clears and refills inputList, toggles the results and
 * no-results panels, and attaches a fresh InputAdapter. The search watcher filters inputList, so
 * it depends on a load having completed.
 */
package com.cyvorix.pos.activities.inputs;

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
import com.cyvorix.pos.adapters.InputAdapter;
import com.cyvorix.pos.models.Input;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputsActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    LinearLayout linearLayoutResults;
    LinearLayout linearLayoutNoResults;

    private RecyclerView recyclerViewInput;
    private InputAdapter inputAdapter;
    /**
     * The complete, unfiltered set of inputs from the last response. Search results are always
     * drawn from here, and the adapter is constructed over this same list.
     */
    private List<Input> inputList = new ArrayList<>();
    EditText editTextSearch;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inputs);

        relativeLayout = findViewById(R.id.relative_layout);

        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card is hidden here and never shown again in this class.
        cardViewProgress.setVisibility(View.GONE);

        //get a reference to the recyclerView
        recyclerViewInput = findViewById(R.id.recycler_view);

        //linearLayoutManager is used to determine how the layout should behave
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(InputsActivity.this);
        //set recycler view layout manager to the linear layout
        recyclerViewInput.setLayoutManager(linearLayoutManager);
        //sets the default animator for adding and removing items on the recycler view
        recyclerViewInput.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps inputs whose beneficiary contains the typed text, compared in lower case.
                // For example, "bob" matches "Bob Traders". Empty text keeps every input.
                String userInput = s.toString();
                List<Input> filteredList = new ArrayList<>();
                for (Input input : inputList) {
                    if (input.getBeneficiary().toLowerCase().contains(userInput.toLowerCase())) {
                        filteredList.add(input);
                    }
                }
                // Before the first response, inputAdapter is still unassigned and filterList
                // throws. The catch logs the message so typing early does not end the screen.
                try {
                    inputAdapter.filterList(filteredList);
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
        // Stays hidden until a response arrives with zero inputs.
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
                // The list screen is refreshed by onResume after this screen closes, not by a
                // returned result.
                Intent intent = new Intent(InputsActivity.this, InputsCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getInputs() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Falls back to the literal text "business_id" when no id is stored.
        String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/input-list")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Input response", response.toString());

                        // Clearing first keeps repeated resumes from stacking duplicate rows onto
                        // the earlier load.
                        if (inputList.size() > 0) {
                            inputList.clear();
                        }

                        JSONArray jsonArray = null;

                        try {
                            // Builds a second array from the response's text; a parse failure is
                            // only printed.
                            jsonArray = new JSONArray(String.valueOf(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results panel; any other length shows the
                        // list.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        // Each item is parsed in its own try, so one malformed item is dropped
                        // without stopping the others.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String id = object.getString("id");
                                String user_id = object.getString("user_id");
                                String business_id = object.getString("business_id");
                                String name = object.getString("name");
                                String payment_method = object.getString("payment_method");
                                String amount = object.getString("amount");
                                String beneficiary = object.getString("beneficiary");
                                String reference_no = object.getString("reference_no");
                                String status = object.getString("status");
                                String created = object.getString("created_at");
                                String updated = object.getString("updated_at");

                                // Arguments go in as business_id then user_id, swapped relative to
                                // how they are read above.
                                Input input = new Input(id, business_id, user_id, name, payment_method, amount, beneficiary, reference_no, status, created, updated);
                                inputList.add(input);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Every successful response attaches a brand-new adapter built on the
                        // refilled inputList.
                        inputAdapter = new InputAdapter(InputsActivity.this, inputList);
                        //setup the adapter
                        recyclerViewInput.setAdapter(inputAdapter);

                    }

                    @Override
                    public void onError(ANError error) {

                        // Errors are logged only; the previously shown data and panel visibility
                        // remain.
                        Log.d("Input error", error.toString());

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the fetch on first display and on every later resume.
        getInputs();
    }
}
