/*
 * Lists the business's notifications from the backend and lets the user open one in a dialog.
 * onResume calls getNotification each time the screen returns to the foreground. That call
 * rebuilds notificationList, the adapter and the item-touch listener from the returned JSON array.
 * Closing a notification's dialog calls updateMessage with its id, and a success reply triggers
 * getNotification again, so the list reloads after every successful edit. The progress card is
 * shown only during updateMessage, not while the list loads.
 */
package com.cyvorix.pos.activities.notification;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.NotificationAdapter;
import com.cyvorix.pos.models.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    LinearLayout linearLayoutNoResults;
    /**
     * The adapter and the tap handler share notificationList, so a tapped position indexes the
     * same data the row was drawn from.
     */
    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerViewNotification;
    /**
     * Held across loads so getNotification can detach the one it added last time.
     */
    private MyRecyclerItemClickListener notificationClickListener;
    private List<Notification> notificationList = new ArrayList<>();

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notification);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);

        // No fetch happens here; onResume runs after creation and does the first load.
        cardViewProgress.setVisibility(View.GONE);
        recyclerViewNotification = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewNotification.setLayoutManager(mLayoutManager);
        recyclerViewNotification.setItemAnimator(new DefaultItemAnimator());
        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the stored business id and expects a JSON array of notification objects. A request
     * error is only logged, leaving the previous list and views on screen.
     */
    private void getNotification(){
        SharedPreferences sharedPreferences = getSharedPreferences("telepos",MODE_PRIVATE);
        // When no id is stored, the key name itself is sent as the business id.
        String businessId = sharedPreferences.getString("business_id","business_id");
        AndroidNetworking.post("https://pos-backend.example/api/v1/notification-list")
                .addBodyParameter("business_id",businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Notification response",response.toString());
                        // Cleared in place before parsing, so repeated loads, such as the one
                        // after each edit, do not append duplicates.
                        if (notificationList.size()>0){
                            notificationList.clear();
                        }
                        JSONArray jsonArray = null;
                        try {
                            String resultString = String.valueOf(response);
                            jsonArray = new JSONArray(resultString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array shows the no-results view and hides the list; a non-empty
                        // one does the reverse, undoing an empty state left by an earlier load.
                        if (jsonArray.length()==0){
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            recyclerViewNotification.setVisibility(View.GONE);
                        }else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            recyclerViewNotification.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The per-item try skips any object missing one of the six fields and
                            // still loads the rest. For example, if index 2 of 5 lacks created_at,
                            // four rows appear.
                            try {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String id = obj.getString("id");
                                String business_id = obj.getString("business_id");
                                String message = obj.getString("message");
                                String is_read = obj.getString("is_read");
                                String created_at = obj.getString("created_at");
                                String updated_at = obj.getString("updated_at");

                                Notification notification = new Notification(id, business_id, message, is_read, created_at, updated_at);

                                notificationList.add(notification);

                            }catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        // A new adapter is attached on every load, so no separate change
                        // notification is needed for the rebuilt list.
                        notificationAdapter = new NotificationAdapter(NotificationActivity.this,notificationList);
                        recyclerViewNotification.setAdapter(notificationAdapter);
                        // Replace the listener from an earlier load so a tap opens one dialog
                        if (notificationClickListener != null) {
                            recyclerViewNotification.removeOnItemTouchListener(notificationClickListener);
                        }
                        notificationClickListener = new MyRecyclerItemClickListener(NotificationActivity.this,new MyRecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Captured as final so the Close handler can send this
                                // notification's id after the dialog is dismissed.
                                final Notification notification = notificationList.get(position);
                                final AlertDialog dialogBuilder = new AlertDialog.Builder(NotificationActivity.this).create();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                final View dialogView = inflater.inflate(R.layout.dialog_notification, null);
                                TextView textViewMessage = dialogView.findViewById(R.id.text_view_message);
                                textViewMessage.setText(notification.getMessage());
                                Button btnClose = dialogView.findViewById(R.id.button_close);
                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBuilder.dismiss();
                                        // Dismisses first, then posts the edit; the list refreshes
                                        // only when that call reports success 1.
                                        updateMessage(notification.getId());
                                    }
                                });
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.show();
                            }
                        });
                        recyclerViewNotification.addOnItemTouchListener(notificationClickListener);
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("Notification error",error.toString());
                    }
                });
    }

    /**
     * Sends one notification id. Success 1 reloads the list; any other code, a missing field or a
     * request error leaves the list unchanged and only logs.
     */
    private void updateMessage(String id){
        cardViewProgress.setVisibility(View.VISIBLE);
        AndroidNetworking.post("https://pos-backend.example/api/v1/notification-edit")
                .addBodyParameter("id",id)
                .setTag("update-message")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Notification Edit","Result "+response.toString());
                        try {
                            int success = response.getInt("success");
                            if (success==1){
                                getNotification();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("MESSAGE ERROR",error.toString());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in myCustomOnCreate refreshes the list each time the user
        // returns to this screen.
        getNotification();
    }
}
