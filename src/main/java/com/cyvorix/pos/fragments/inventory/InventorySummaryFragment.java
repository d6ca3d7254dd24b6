/*
 * Shows an inventory dashboard: on every resume it posts the stored business id to three endpoints
 * and fills two lists and a set of summary counts from the replies. onViewCreated must run before
 * onResume, since it binds the views, layout managers and role-based summary visibility that the
 * later callbacks write into. Each request has its own callback and its own target: the item list,
 * the history list, or the count text views with their progress card. Both list callbacks clear a
 * field list, refill it with at most six rows, and attach a new adapter on every reply.
 */
package com.cyvorix.pos.fragments.inventory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.InventoryAdapter;
import com.cyvorix.pos.adapters.ItemListTwoAdapter;
import com.cyvorix.pos.models.Inventory;
import com.cyvorix.pos.models.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventorySummaryFragment extends Fragment {

    RelativeLayout relativeLayout;

    TextView textViewInventoryCount;
    TextView textViewLowStockCount;
    TextView textViewTotalItem;
    /**
     * Progress card for the summary request only; it is hidden in onViewCreated and again by both
     * summary callbacks, whatever the outcome.
     */
    CardView cardViewProgress;

    /**
     * Holds the summary counts; its visibility is chosen once per view from the stored employee
     * role.
     */
    CardView cardViewSummary;

    private RecyclerView recyclerViewInventoryHistory;
    private InventoryAdapter inventoryAdapter;
    /**
     * Backing data for the history adapter, kept across resumes, so each history response clears
     * it before refilling to avoid stacking rows from earlier fetches.
     */
    private List<Inventory> inventoryList = new ArrayList<>();

    private RecyclerView recyclerViewItem;
    private ItemListTwoAdapter itemAdapter;
    /**
     * Backing data for the item adapter, reused the same way as inventoryList and cleared at the
     * start of each item response.
     */
    private List<Item> itemList = new ArrayList<>();


    public InventorySummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inventory_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relativeLayout = view.findViewById(R.id.relative_layout);
        cardViewProgress = view.findViewById(R.id.card_view_progress);
        // Starts hidden so the spinner appears only once getInventorySummary begins a request.
        cardViewProgress.setVisibility(View.GONE);

        // Inventory History
        recyclerViewInventoryHistory = view.findViewById(R.id.recycler_view);
        // Each RecyclerView gets its own LinearLayoutManager, because RecyclerView refuses a
        // layout manager that is already attached to another view.
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        recyclerViewInventoryHistory.setLayoutManager(linearLayoutManager2);
        recyclerViewInventoryHistory.setItemAnimator(new DefaultItemAnimator());

        // ItemList
        recyclerViewItem = view.findViewById(R.id.recycler_view_item);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewItem.setLayoutManager(linearLayoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        textViewInventoryCount = view.findViewById(R.id.text_view_inventory_count);
        textViewLowStockCount = view.findViewById(R.id.text_view_low_stock);
        textViewTotalItem = view.findViewById(R.id.text_view_item_total);

        cardViewSummary = view.findViewById(R.id.card_view_summary);

        // Session values come from the "telepos" preference file; if no role is stored, the
        // literal "employee_role" is returned, which matches none of the role checks below.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        boolean isEmployee = sharedPreferences.getBoolean("is_employee", false);
        String employeeRole = sharedPreferences.getString("employee_role", "employee_role");

        // Non-employees and managers see the summary card, while sales and inventory roles have it
        // hidden; any other role string leaves the card at the visibility set in the layout. The
        // summary request still runs for every role.
        if (isEmployee) {
            if (employeeRole.equalsIgnoreCase("manager")) {
                cardViewSummary.setVisibility(View.VISIBLE);
            } else if (employeeRole.equalsIgnoreCase("sales")) {
                cardViewSummary.setVisibility(View.GONE);
            } else if (employeeRole.equalsIgnoreCase("inventory")) {
                cardViewSummary.setVisibility(View.GONE);
            }
        } else {
            cardViewSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refetches all three data sets each time the fragment returns to the foreground. The calls
     * only start requests and do not wait, so replies can arrive in any order; each callback
     * touches only its own views, so the order does not matter.
     */
    @Override
    public void onResume() {
        super.onResume();

        getItems();
        getInventoryHistory();
        getInventorySummary();
    }

    /**
     * Loads recent inventory transactions for the stored business and shows up to six of them. If
     * the business id is missing, the literal "business_id" is posted.
     */
    private void getInventoryHistory() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/inventory-history")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Inventory response", response.toString());
                        // Clearing here, inside the callback, keeps the old rows visible until new
                        // data has arrived.
                        if (inventoryList.size() > 0) {
                            inventoryList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            // Builds a fresh array from the response's text; if parsing throws,
                            // the exception is printed and jsonArray stays null.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both branches leave the list holding at most six entries. With 10
                        // entries, this branch parses all ten but keeps indices 0 to 5, giving six
                        // rows; with 4 entries, the other branch keeps all four.
                        if (jsonArray.length() > 5) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Parsing Results
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String itemId = jsonObject.getString("item_id");
                                    String itemName = jsonObject.getString("item_name");
                                    String quantity = jsonObject.getString("quantity");
                                    String transactionType = jsonObject.getString("transaction_type");
                                    String userIds = jsonObject.getString("user_id");
                                    String userName = jsonObject.getString("user_name");
                                    String createdAt = jsonObject.getString("created_at");
                                    String updatedAt = jsonObject.getString("updated_at");

                                    // Each entry is still read in full before this check, so a
                                    // malformed entry past index 5 only prints a stack trace and
                                    // adds nothing.
                                    if (i < 6) {
                                        Inventory inventory = new Inventory(id, itemId, itemName, quantity, transactionType, userIds, userName, createdAt, updatedAt);
                                        inventoryList.add(inventory);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Parsing Results
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String itemId = jsonObject.getString("item_id");
                                    String itemName = jsonObject.getString("item_name");
                                    String quantity = jsonObject.getString("quantity");
                                    String transactionType = jsonObject.getString("transaction_type");
                                    String userIds = jsonObject.getString("user_id");
                                    String userName = jsonObject.getString("user_name");
                                    String createdAt = jsonObject.getString("created_at");
                                    String updatedAt = jsonObject.getString("updated_at");

                                    Inventory inventory = new Inventory(id, itemId, itemName, quantity, transactionType, userIds, userName, createdAt, updatedAt);
                                    inventoryList.add(inventory);

                                } catch (JSONException e) {
                                    // A missing key in one entry skips just that entry; the rest
                                    // of the loop continues.
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Setting inventory history list
                        inventoryAdapter = new InventoryAdapter(getActivity(), inventoryList);
                        // A new adapter is attached on every response rather than notifying the
                        // old one, so the view always reflects the list as just rebuilt.
                        recyclerViewInventoryHistory.setAdapter(inventoryAdapter);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the list and adapter from the previous fetch stay on screen
                        // unchanged.
                        Log.d("Inventory error", anError.toString());
                    }
                });
    }

    /**
     * Loads the business's item catalogue and shows up to six items, using the same cap and
     * clearing rules as getInventoryHistory.
     */
    private void getItems() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/item-list")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());
                        if (itemList.size() > 0) {
                            itemList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // As with the history list, both branches end with min(n, 6) items; an
                        // array of 8 entries yields items 0 to 5.
                        if (jsonArray.length() > 5) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Parsing Results
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String categoryId = jsonObject.getString("category_id");
                                    // This local shadows the outer businessId, so each Item
                                    // carries the business_id from its own JSON entry rather than
                                    // the value read from preferences.
                                    String businessId = jsonObject.getString("business_id");
                                    String name = jsonObject.getString("name");
                                    String purchasePrice = jsonObject.getString("purchase_price");
                                    String sellingPrice = jsonObject.getString("selling_price");
                                    String image = jsonObject.getString("image");
                                    String trackInventory = jsonObject.getString("track_inventory");
                                    String sku = jsonObject.getString("sku");
                                    String quantity = jsonObject.getString("quantity");
                                    String lowStockCount = jsonObject.getString("low_stock_count");
                                    String barcode = jsonObject.getString("barcode");
                                    String enabled = jsonObject.getString("enabled");
                                    String itemType = jsonObject.getString("item_type");
                                    String serializedInventory = jsonObject.getString("serialized_inventory");
                                    String userIds = jsonObject.getString("user_id");
                                    String enableTax = jsonObject.getString("enable_tax");
                                    String createdAt = jsonObject.getString("created_at");
                                    String updatedAt = jsonObject.getString("updated_at");

                                    if (i < 6) {
                                        // The constructor takes businessId second and categoryId
                                        // third, the reverse of the order in which the fields are
                                        // read above, and takes enableTax before
                                        // serializedInventory.
                                        Item item = new Item(id, businessId, categoryId, name, image, purchasePrice, sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType, enableTax, serializedInventory, userIds, enabled, createdAt, updatedAt);
                                        itemList.add(item);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Setting item list
                            itemAdapter = new ItemListTwoAdapter(getActivity(), itemList);
                            // The adapter is set inside each branch, so a reply with zero entries
                            // still replaces the old list with an empty one.
                            recyclerViewItem.setAdapter(itemAdapter);
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Parsing Results
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String categoryId = jsonObject.getString("category_id");
                                    String businessId = jsonObject.getString("business_id");
                                    String name = jsonObject.getString("name");
                                    String purchasePrice = jsonObject.getString("purchase_price");
                                    String sellingPrice = jsonObject.getString("selling_price");
                                    String image = jsonObject.getString("image");
                                    String trackInventory = jsonObject.getString("track_inventory");
                                    String sku = jsonObject.getString("sku");
                                    String quantity = jsonObject.getString("quantity");
                                    String lowStockCount = jsonObject.getString("low_stock_count");
                                    String barcode = jsonObject.getString("barcode");
                                    String enabled = jsonObject.getString("enabled");
                                    String itemType = jsonObject.getString("item_type");
                                    String enableTax = jsonObject.getString("enable_tax");
                                    String serializedInventory = jsonObject.getString("serialized_inventory");
                                    String userIds = jsonObject.getString("user_id");
                                    String createdAt = jsonObject.getString("created_at");
                                    String updatedAt = jsonObject.getString("updated_at");

                                    Item item = new Item(id, businessId, categoryId, name, image, purchasePrice, sellingPrice, trackInventory, sku, quantity, lowStockCount, barcode, itemType, enableTax, serializedInventory, userIds, enabled, createdAt, updatedAt);
                                    itemList.add(item);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Setting item list
                            itemAdapter = new ItemListTwoAdapter(getActivity(), itemList);
                            recyclerViewItem.setAdapter(itemAdapter);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged; the previously shown items remain.
                        Log.d("Item error", anError.toString());
                    }
                });
    }

    /**
     * Fetches the overall stock counts and writes them into the summary text views, showing the
     * progress card while the request runs.
     */
    private void getInventorySummary() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        final String businessId = sharedPreferences.getString("business_id", "business_id");

        // Shown before the request is built, so the spinner covers the whole round trip; both
        // callbacks hide it again.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/inventory-summary")
                .addBodyParameter("business_id", businessId)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden before parsing, so it disappears even when the
                        // response lacks the expected keys.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());
                        // Parsing Results
                        try {
                            // Both keys must be present; if either is missing, the exception skips
                            // all three setText calls and the previous values stay.
                            String inventoryCount = response.getString("inventory_count");
                            String lowStockCount = response.getString("low_stock_count");

                            textViewInventoryCount.setText(inventoryCount);
                            textViewLowStockCount.setText(lowStockCount);
                            // The total-items view shows the same inventory_count value as
                            // textViewInventoryCount.
                            textViewTotalItem.setText(inventoryCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the spinner is reset, and the counts keep whatever text
                        // they held before.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("INVENTORY ERROR", anError.toString());
                    }
                });
    }
}
