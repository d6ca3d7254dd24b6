/*
 * Lists the business's items with a live name filter and an add button that opens the item
 * creation screen. getItems loads the list and is called from onResume, so it runs when the screen
 * first appears and again each time the user returns, for example after creating an item. getItems
 * rebuilds the shared itemList and sets a new adapter, and the search watcher filters that same
 * list and hands the matches to the adapter. Whether the add button shows depends on the employee
 * flag and role kept in shared preferences.
 */
package com.cyvorix.pos.activities.inventory;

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
import com.cyvorix.pos.adapters.ItemListTwoAdapter;
import com.cyvorix.pos.models.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    EditText editTextSearch;

    private RecyclerView recyclerViewItem;
    /**
     * The full, unfiltered item list. The search watcher always filters from it, so deleting
     * characters brings earlier matches back.
     */
    private List<Item> itemList = new ArrayList<>();
    /**
     * Null until the first reply arrives; the search watcher's catch covers keystrokes made before
     * then.
     */
    private ItemListTwoAdapter itemAdapter;

    LinearLayout linearLayoutResults;
    LinearLayout linearLayoutNoResults;
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_item);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card starts hidden, and nothing in this screen shows it.
        cardViewProgress.setVisibility(View.GONE);

        //RECYCLER VIEW
        recyclerViewItem = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewItem.setLayoutManager(layoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        // Only onTextChanged does any work; TextWatcher requires the other two callbacks, which
        // are left empty.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the item name. Typing "cola"
                // keeps "Coca-Cola" and "COLA ZERO" but drops "Fanta". An empty query matches
                // every item, which restores the full list.
                String text = s.toString();
                List<Item> filteredList = new ArrayList<>();

                for (Item item : itemList) {
                    if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                        filteredList.add(item);
                    }
                }

                // If typing starts before the first load finishes, itemAdapter is still null. The
                // exception is caught and logged, so that keystroke has no effect.
                try {
                    itemAdapter.filterList(filteredList);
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
        // Hidden until a load returns an empty array.
        linearLayoutNoResults.setVisibility(View.GONE);


        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemActivity.this.finish();
            }
        });

        // Opens the creation screen. When the user comes back, onResume reloads the list so the
        // new item appears.
        LinearLayout linearLayoutAdd = findViewById(R.id.linear_layout_add);
        linearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemActivity.this, ItemCreateActivity.class);
                startActivity(intent);
            }
        });

        //PERMISSIONS FOR ADDING ITEMS
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean is_employee = preferences.getBoolean("is_employee", false);
        String employee_role = preferences.getString("employee_role", "employee_role");

        // Non-employees and employees whose role is manager or inventory see the add button, and
        // the sales role hides it. Any other role, including the placeholder default, leaves the
        // button with its layout visibility.
        if (is_employee) {
            if (employee_role.equalsIgnoreCase("manager")) {
                linearLayoutAdd.setVisibility(View.VISIBLE);
            } else if (employee_role.equalsIgnoreCase("sales")) {
                linearLayoutAdd.setVisibility(View.GONE);
            } else if (employee_role.equalsIgnoreCase("inventory")) {
                linearLayoutAdd.setVisibility(View.VISIBLE);
            }
        } else {
            linearLayoutAdd.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the stored business_id. On the reply it clears itemList, parses each object into an
     * Item and swaps in a new adapter.
     */
    private void getItems () {
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = preferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/item-list")
                .addBodyParameter("business_id",  business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());

                        // onResume calls this every time, so clearing first keeps the list from
                        // collecting duplicates on each return.
                        if (itemList.size() > 0) {
                            itemList.clear();
                        }

                        JSONArray jsonArray = null;

                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Here the whole results container, not just the recycler view, is
                        // switched against the no-results panel.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // The business_id and user_id locals shadow the one read from
                                // preferences; every value put into the Item comes from the reply
                                // object.
                                String id, business_id, category_id, user_id, name,
                                        purchase_price, selling_price, image, track_inventory,
                                        sku, quantity, low_stock_count, barcode,  enabled, created_at,
                                        updated_at, item_type, enable_tax, serialized_inventory;

                                id = jsonObject.getString("id");
                                category_id = jsonObject.getString("category_id");
                                business_id = jsonObject.getString("business_id");
                                name = jsonObject.getString("name");
                                purchase_price = jsonObject.getString("purchase_price");
                                selling_price = jsonObject.getString("selling_price");
                                image = jsonObject.getString("image");
                                track_inventory = jsonObject.getString("track_inventory");
                                sku = jsonObject.getString("sku");
                                quantity = jsonObject.getString("quantity");
                                low_stock_count = jsonObject.getString("low_stock_count");
                                barcode = jsonObject.getString("barcode");
                                enabled = jsonObject.getString("enabled");
                                item_type = jsonObject.getString("item_type");
                                enable_tax = jsonObject.getString("enable_tax");
                                serialized_inventory = jsonObject.getString("serialized_inventory");
                                user_id = jsonObject.getString("user_id");
                                created_at = jsonObject.getString("created_at");
                                updated_at = jsonObject.getString("updated_at");


                                // Arguments are passed in a different order from the reads above:
                                // image comes before purchase_price, and enabled comes after
                                // user_id. Keep this order in step with the Item constructor's
                                // parameters whenever either one changes.
                                Item item = new Item(
                                        id, business_id, category_id, name, image, purchase_price,
                                        selling_price, track_inventory, sku, quantity, low_stock_count,
                                        barcode, item_type, enable_tax, serialized_inventory, user_id,
                                        enabled, created_at, updated_at
                                );
                                itemList.add(item);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter replaces the old one, so filter text already in the search
                        // box is not applied to the reloaded list until the text changes again.
                        itemAdapter = new ItemListTwoAdapter(ItemActivity.this, itemList);
                        recyclerViewItem.setAdapter(itemAdapter);

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures are only logged; the previous list and panel state stay on
                        // screen.
                        Log.d("Item error", anError.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        // getItems runs after the superclass call on every resume, which keeps the list current
        // after the creation screen closes.
        super.onResume();
        getItems();
    }

}
