/*
 * Lists the business's items that the low-stock endpoint returns. Each onResume posts the business
 * id from the "telepos" shared preferences. The callback then clears itemList, turns each parsable
 * JSON array entry into an Item and binds a new ItemLowStockAdapter over that list. The list and
 * empty-state views bound in onViewCreated must exist before the reply arrives, because the
 * callback switches between them. Rows have no tap handling here, and a failed request is only
 * logged.
 */
package com.cyvorix.pos.fragments.inventory;

import android.content.Context;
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
import com.cyvorix.pos.adapters.ItemLowStockAdapter;
import com.cyvorix.pos.models.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryLowStockFragment extends Fragment {

    private RecyclerView recyclerViewItem;
    private ItemLowStockAdapter itemLowStockAdapter;
    LinearLayout linearLayoutNoResults;
    RelativeLayout relativeLayout;
    CardView cardViewProgress;

    /**
     * Only the response callback clears and refills this list, and each adapter it builds is given
     * this same instance.
     */
    private List<Item> itemList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inventory_low_stock, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewItem = view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutParent = new LinearLayoutManager(getActivity());
        recyclerViewItem.setLayoutManager(linearLayoutParent);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = view.findViewById(R.id.linear_layout_no_results);
        // Shown only after a response with zero entries.
        linearLayoutNoResults.setVisibility(View.GONE);
    }

    private void getItems(){

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // If no business id was saved, the default is the literal key name, which is sent as the
        // id.
        String business_id = sharedPreferences.getString("business_id", "business_id");

        // The request is asynchronous, so getItems returns at once and results arrive in
        // onResponse or onError.
        AndroidNetworking.post("https://pos-api.example/api/v1/item-low-stock")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());
                        // Emptying the list first makes each reload replace the previous rows
                        // instead of adding to them.
                        if (itemList.size() > 0) {
                            itemList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Visibility depends on the raw array length. A non-empty reply whose
                        // entries all fail to parse still shows an empty list rather than the
                        // no-results layout.
                        if (jsonArray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewItem.setVisibility(View.GONE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewItem.setVisibility(View.VISIBLE);
                        }
                        // Unlike the customer sales list, no cap applies here, so every entry that
                        // parses becomes a row.
                        for(int i = 0; i < jsonArray.length(); i++) {
                            try {
                                // A missing key makes getString throw, so that entry alone is
                                // skipped and the loop continues.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String category_id = jsonObject.getString("category_id");
                                String business_id = jsonObject.getString("business_id");
                                String name = jsonObject.getString("name");
                                String purchase_price = jsonObject.getString("purchase_price");
                                String selling_price = jsonObject.getString("selling_price");
                                String image = jsonObject.getString("image");
                                String track_inventory = jsonObject.getString("track_inventory");
                                String sku = jsonObject.getString("sku");
                                String quantity = jsonObject.getString("quantity");
                                String low_stock_count = jsonObject.getString("low_stock_count");
                                String barcode = jsonObject.getString("barcode");
                                String enabled = jsonObject.getString("enabled");
                                String item_type = jsonObject.getString("item_type");
                                String enable_tax = jsonObject.getString("enable_tax");
                                String serialized_inventory = jsonObject.getString("serialized_inventory");
                                String user_id = jsonObject.getString("user_id");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                Item item = new Item(id, business_id, category_id, name, image, purchase_price, selling_price, track_inventory, sku, quantity, low_stock_count, barcode, item_type, enable_tax, serialized_inventory, user_id, enabled, created_at, updated_at);
                                itemList.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A fresh adapter is built on each response over the refilled list.
                        itemLowStockAdapter = new ItemLowStockAdapter(getActivity(), itemList);
                        recyclerViewItem.setAdapter(itemLowStockAdapter);
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged, so rows from the last successful load stay on
                        // screen.
                        Log.d("Item error", anError.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here means the list is requested again each time the fragment resumes, not only
        // when its view is first created.
        getItems();
    }
}
