/*
 * Shows the business's categories in a searchable list and links to the create screen. Every
 * onResume calls getCategories. It posts the stored business_id, rebuilds the shared categoryList
 * from the JSON array reply, switches between the results and empty-state layouts, and installs a
 * fresh CategoryAdapter. The search watcher filters that same categoryList and hands the subset to
 * the adapter, so search only works once a response has built the adapter. Whether the add button
 * shows depends on the role flags read from the "telepos" preferences.
 */
package com.cyvorix.pos.activities.inventory;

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
import com.cyvorix.pos.adapters.CategoryAdapter;
import com.cyvorix.pos.models.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {

    EditText editTextSearch;

    LinearLayout linearLayoutResults;
    LinearLayout linearLayoutNoResults;

    CardView cardViewProgress;
    RelativeLayout relativeLayout;

    private RecyclerView recyclerViewCategory;
    private CategoryAdapter categoryAdapter;

    /**
     * Holds the full, unfiltered list from the last response. Each load clears and refills it, and
     * search always filters from it rather than from the adapter's current contents.
     */
    private List<Category> categoryList = new ArrayList<>();

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewCategory = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewCategory.setLayoutManager(linearLayoutManager);
        recyclerViewCategory.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Rebuilds a case-insensitive substring match on every keystroke. With categories
                // "Drinks" and "Snacks", typing "DR" keeps only "Drinks". Clearing the field
                // matches everything, since every name contains the empty string.
                String text = s.toString();
                List<Category> mSearchedCategoryArrayList = new ArrayList<>();
                for (Category search : categoryList) {
                    if (search.getName().toLowerCase().contains(text.toLowerCase())) {
                        mSearchedCategoryArrayList.add(search);
                    }
                }
                // categoryAdapter is assigned only in the response handler, so typing before the
                // first load ends in this catch, which just logs.
                try {
                    categoryAdapter.filterList(mSearchedCategoryArrayList);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        linearLayoutResults = findViewById(R.id.linear_layout_results);

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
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
            public void onClick(View view) {
                // No result is awaited. The list refreshes because coming back here runs onResume
                // and a new getCategories call.
                Intent i = new Intent(CategoryActivity.this, CategoryCreateActivity.class);
                startActivity(i);
            }
        });

        //Check role
        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // A missing is_employee flag counts as false, which shows the add button. An employee
        // whose role matches none of manager, sales or inventory keeps whatever visibility the
        // layout declares.
        boolean is_employee = preferences.getBoolean("is_employee", false);
        String employee_role = preferences.getString("employee_role", "employee_role");

        if(is_employee) {
            // Among employees, only managers may add; sales and inventory roles get the button
            // hidden.
            if(employee_role.equalsIgnoreCase("manager")) {
                linearLayoutAdd.setVisibility(View.VISIBLE);
            } else if(employee_role.equalsIgnoreCase("sales")) {
                linearLayoutAdd.setVisibility(View.GONE);
            } else if(employee_role.equalsIgnoreCase("inventory")) {
                linearLayoutAdd.setVisibility(View.GONE);
            }
        } else {
            linearLayoutAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the stored business_id and replaces the list with the returned array. A missing
     * preference sends the literal fallback "business_id". Failures only log, so the previous list
     * and adapter stay on screen.
     */
    private void getCategories() {
        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = preferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-backend.example/api/v1/category-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Category response", response.toString());

                        // Cleared before parsing so that repeated onResume loads replace the list
                        // rather than append to it.
                        if(categoryList.size() > 0) {
                            categoryList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            // Reparses the response's text into a new array, and the rest of the
                            // handler reads that copy.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results layout and hides the list; any entry
                        // reverses that.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is parsed in its own try, so an object missing any of the
                            // six keys is skipped and the rest still load. For example, three
                            // entries where the second lacks "description" yield two categories.
                            try {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String description = object.getString("description");
                                String items = object.getString("items");
                                String created = object.getString("created_at");
                                String updated = object.getString("updated_at");

                                Category searchModel = new Category(id, name, description, items, created, updated);
                                categoryList.add(searchModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A new adapter is built on every load over the same categoryList
                        // instance. This drops any active search filter, while the search text
                        // stays in the field.
                        categoryAdapter = new CategoryAdapter(CategoryActivity.this, categoryList);
                        recyclerViewCategory.setAdapter(categoryAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d("Category error", anError.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in myCustomOnCreate refreshes the list each time the screen
        // returns to the front, such as after CategoryCreateActivity finishes.
        getCategories();
    }
}
