/*
 * Loads the signed-in user's businesses from the server and lists them, with a no-results view
 * when none come back and a button to create one. onCreate only wires the views; onResume calls
 * getBusinesses, so the list is fetched on first show and again each time the user comes back, for
 * example from CreateBusinessActivity. getBusinesses rebuilds businessList from the response and
 * hands it to a fresh BusinessAdapter. The progress card is shown for the length of the request
 * and hidden on both reply and error.
 */
package com.cyvorix.pos.activities.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.settings.CreateBusinessActivity;
import com.cyvorix.pos.adapters.BusinessAdapter;
import com.cyvorix.pos.models.Business;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's businesses. Tapping one (handled by BusinessAdapter) makes it the current
 * business and opens LicenseCodeActivity; the button opens CreateBusinessActivity.
 */
public class BusinessActivity extends AppCompatActivity {

    /**
     * Root layout, used as the anchor for the error snackbar.
     */
    RelativeLayout relativeLayout;
    /**
     * Progress overlay; hidden at start and visible only while the business-list request is in
     * flight.
     */
    CardView cardViewProgress;
    LinearLayout linearLayoutNoResults;

    private RecyclerView recyclerViewBusiness;
    private BusinessAdapter businessAdapter;
    /**
     * Backing list for the adapter, refilled from each successful response.
     */
    private List<Business> businessList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewBusiness = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewBusiness.setLayoutManager(mLayoutManager);
        recyclerViewBusiness.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);

        Button buttonCreateBusiness = findViewById(R.id.button_create_business);
        buttonCreateBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CreateBusinessActivity sends the user back here while business_created is set
                SharedPreferences.Editor editor = getSharedPreferences("telepos", Context.MODE_PRIVATE).edit();
                editor.putBoolean("business_created", false);
                editor.apply();

                Intent intent = new Intent(BusinessActivity.this, CreateBusinessActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate means a business created in CreateBusinessActivity
        // shows up as soon as the user returns.
        getBusinesses();
    }

    private void getBusinesses() {
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // The user id saved in shared preferences decides whose businesses the server returns; if
        // none is saved, the default literal is sent as is.
        String user_id = sharedPreferences.getString("user_id", "user_id");

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/business-list")
                .addBodyParameter("user_id", user_id)
                .setTag("business-list")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Business response", response.toString());

                        // Clearing first means the list holds only this response's entries, so
                        // repeated resumes do not pile up duplicates.
                        businessList.clear();

                        for (int i = 0; i < response.length(); i++) {
                            // Each entry is parsed on its own: an object missing any of the eight
                            // keys throws, is logged and skipped, and the rest still load. For
                            // example, three objects where the second lacks "logo" give a list of
                            // two.
                            try {
                                JSONObject jsonobject = response.getJSONObject(i);

                                String id = jsonobject.getString("id");
                                String name = jsonobject.getString("name");
                                String business_type = jsonobject.getString("business_type");
                                String logo = jsonobject.getString("logo");
                                String trial_version_date = jsonobject.getString("trial_version_date");
                                String license_purchased = jsonobject.getString("license_purchased");
                                String trial_version = jsonobject.getString("trial_version");
                                String tax_obligation = jsonobject.getString("tax_obligation");

                                // Every value is kept as a string, including the trial and licence
                                // fields, as read from the response.
                                Business business = new Business(id, name, business_type, logo,
                                        trial_version_date, license_purchased, trial_version,
                                        tax_obligation);

                                businessList.add(business);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Empty covers both an empty array and an array in which every entry
                        // failed to parse.
                        if (businessList.size() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                        }

                        // A new adapter is set on each load rather than notifying the old one, so
                        // the view always shows the latest list.
                        businessAdapter = new BusinessAdapter(BusinessActivity.this, businessList);
                        recyclerViewBusiness.setAdapter(businessAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        // The progress card is hidden on failure too; otherwise it would stay over
                        // the list.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("BUSINESS ERROR", error.toString());

                        // The snackbar stays until dismissed; nothing reloads until the activity
                        // resumes again.
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                });
    }
}
