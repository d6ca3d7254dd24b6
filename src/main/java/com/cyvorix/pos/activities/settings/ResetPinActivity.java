/*
 * Asks the backend to reset the signed-in user's PIN when the single reset button is pressed. The
 * click reads user_id from the "telepos" preferences, shows a progress card and posts the id. The
 * response callback hides the card and closes the screen when the success flag is 1. Otherwise the
 * screen stays open with a toast or Snackbar, so the user can press the button again.
 */
package com.cyvorix.pos.activities.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPinActivity extends BaseActivity {

    /**
     * Progress overlay, visible only while the reset request is in flight.
     */
    CardView cardViewProgress;
    /**
     * Anchor view for the Snackbar messages.
     */
    RelativeLayout relativeLayout;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_pin);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden at start so the card appears only after the button is pressed.
        cardViewProgress.setVisibility(View.GONE);
        relativeLayout = findViewById(R.id.relative_layout);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonResetPin = findViewById(R.id.button_reset_pin);
        buttonResetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                // If no user has been stored, the literal "user_id" is sent as the id.
                String user_id = sharedPreferences.getString("user_id", "user_id");

                // Both callbacks hide this card again when the request ends.
                cardViewProgress.setVisibility(View.VISIBLE);

                // Only the user id is sent; this screen sends no new PIN value.
                AndroidNetworking.post("https://pos-backend.example/api/v1/profile-update-pin")
                        .addBodyParameter("user_id", user_id)
                        .setTag("reset-pin")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                cardViewProgress.setVisibility(View.GONE);
                                Log.d("PIN", "Result " + response.toString());

                                try {
                                    // A missing or non-numeric "success" throws into the catch;
                                    // any number other than 1 shows the failure toast and leaves
                                    // the screen open.
                                    if (response.getInt("success") ==1) {

                                        Toast.makeText(ResetPinActivity.this, "Pin has been reset" , Toast.LENGTH_LONG).show();
                                        // Closing the screen after success returns the user to
                                        // whichever screen opened it.
                                        finish();
                                    }else {
                                        Toast.makeText(ResetPinActivity.this, "Failed to update pin" , Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                }
                                            }).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Network and HTTP failures arrive here; hiding the card lets the
                                // user tap reset again.
                                cardViewProgress.setVisibility(View.GONE);
                                Log.d("PIN ERROR", error.toString());
                                Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Dismiss", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        }).show();



                            }
                        });

            }
        });

    }
}
