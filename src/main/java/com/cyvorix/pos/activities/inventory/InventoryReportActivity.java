/*
 * Loads and lists inventory transaction records for a report. Filter values arrive as string
 * extras on the launching intent and are stored in fields. getInventory then posts them, with the
 * business id from shared preferences, and fills the recycler view from the JSON array reply. Each
 * reply clears the shared list, switches between the list and the no-results panel, and installs a
 * new adapter over the rebuilt list.
 */
package com.cyvorix.pos.activities.inventory;

import android.content.Context;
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
import com.cyvorix.pos.adapters.InventoryAdapter;
import com.cyvorix.pos.models.Inventory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryReportActivity extends BaseActivity {

    private RecyclerView recyclerViewInventory;
    /**
     * Backing list handed to the adapter. It is reused across replies and cleared at the start of
     * each one, so the adapter only ever shows the latest result.
     */
    private List<Inventory> inventoryList = new ArrayList<>();
    private InventoryAdapter inventoryAdapter;
    CardView cardViewProgress;
    RelativeLayout relativeLayout;
    LinearLayout linearLayoutNoResults;

    /**
     * Each filter starts as the literal string "null"; whatever these fields hold is sent as a
     * body parameter in getInventory.
     */
    String date = "null";
    String custom_date = "null";
    String custom_start_date = "null";
    String custom_end_date = "null";
    String item_id = "null";
    String user_id = "null";
    String payment_method = "null";


    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventory_report);

        Intent intent = getIntent();

        if (intent != null) {
            date = intent.getStringExtra("date");
            custom_date = intent.getStringExtra("custom_date");
            custom_start_date = intent.getStringExtra("custom_start_date");
            custom_end_date = intent.getStringExtra("custom_end_date");
            item_id = intent.getStringExtra("item_id");
            user_id = intent.getStringExtra("user_id");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card starts hidden, and nothing in this screen turns it on.
        cardViewProgress.setVisibility(View.GONE);

        //RECYCLER VIEW
        recyclerViewInventory = findViewById(R.id.recycler_view);
        // A vertical linear layout manager shows one record per row; the default animator animates
        // row changes.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewInventory.setLayoutManager(layoutManager);
        recyclerViewInventory.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        // The no-results panel stays hidden until a reply arrives with an empty array.
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryReportActivity.this.finish();
            }
        });


        // The report is fetched once per creation. Unlike the item list screen, it is not
        // refreshed on resume.
        getInventory();

    }

    /**
     * Reads business_id from preferences, falling back to a placeholder string when it is missing,
     * and logs every filter. It then posts them all as form body parameters and handles the JSON
     * array reply in the listener.
     */
    private void getInventory () {
        SharedPreferences preferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = preferences.getString("business_id", "business_id");

        Log.d("business_id", business_id);
        Log.d("date", date);
        Log.d("custom_date", custom_date);
        Log.d("custom_start_date", custom_start_date);
        Log.d("custom_end_date", custom_end_date);
        Log.d("item_id", item_id);
        Log.d("user_id", user_id);

        AndroidNetworking.post("https://pos-api.example/api/v1/inventory-report-list")
                .addBodyParameter("business_id",  business_id)
                .addBodyParameter("date", date)
                .addBodyParameter("custom_date", custom_date)
                .addBodyParameter("custom_start_date", custom_start_date)
                .addBodyParameter("custom_end_date", custom_end_date)
                .addBodyParameter("item_id", item_id)
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Inventory response", response.toString());

                        // Clearing before parsing stops rows from an earlier reply being added a
                        // second time.
                        if (inventoryList.size() > 0) {
                            inventoryList.clear();
                        }

                        JSONArray jsonArray = null;

                        try {
                            // The reply is already a JSONArray; its text is re-parsed into a
                            // separate array that the rest of this handler reads.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An empty array shows the no-results panel and hides the list. Any rows
                        // make the list visible again, so repeated calls switch cleanly between
                        // the two states.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewInventory.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewInventory.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // getString throws on a missing key, and the catch below skips
                                // only that record, so one bad row does not drop the others.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // These locals shadow the item_id and user_id filter fields inside
                                // the loop, so the fields keep their filter values.
                                String id, item_id, item_name, quantity, transaction_type, user_id, user_name, created_at, updated_at;

                                id = jsonObject.getString("id");
                                item_id = jsonObject.getString("item_id");
                                item_name = jsonObject.getString("item_name");
                                quantity = jsonObject.getString("quantity");
                                transaction_type = jsonObject.getString("transaction_type");
                                user_id = jsonObject.getString("user_id");
                                user_name = jsonObject.getString("user_name");
                                created_at = jsonObject.getString("created_at");
                                updated_at = jsonObject.getString("updated_at");

                                Inventory inventory = new Inventory(
                                        id,
                                        item_id,
                                        item_name,
                                        quantity,
                                        transaction_type,
                                        user_id,
                                        user_name,
                                        created_at,
                                        updated_at
                                );

                                inventoryList.add(inventory);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A fresh adapter is built over the same list after every reply rather
                        // than notifying the old one.
                        inventoryAdapter = new InventoryAdapter(InventoryReportActivity.this, inventoryList);
                        recyclerViewInventory.setAdapter(inventoryAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures are only logged; the list and panels keep whatever state they
                        // already had.
                        Log.d("Inventory error", anError.toString());
                    }
                });
    }
}
