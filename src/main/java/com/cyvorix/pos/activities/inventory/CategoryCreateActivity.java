/*
 * Collects a category name and description and posts them, with the stored user_id and
 * business_id, to the category-create endpoint. createCategory checks both fields, then shows the
 * progress card for the life of the request. It finishes the activity only when the reply's
 * success field is 1, which lets the list screen reload on resume. Any other reply, an unparsable
 * reply or a network error keeps the form open, with a toast or snackbar, so the user can submit
 * again.
 */
package com.cyvorix.pos.activities.inventory;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class CategoryCreateActivity extends BaseActivity {

    EditText editTextName;
    EditText editTextDescription;

    CardView cardViewProgress;
    RelativeLayout relativeLayout;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category_create);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);

        editTextName = findViewById(R.id.edit_text_name);
        editTextDescription = findViewById(R.id.edit_text_description);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonSubmit = findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCategory();
            }
        });
    }

    private void createCategory() {
        // Name is checked first and returns early, so with both fields blank only the name gets
        // the error marker. TextUtils.isEmpty rejects only zero-length text, so a name made only
        // of spaces passes.
        String name = editTextName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError("");
            return;
        }

        String description = editTextDescription.getText().toString();
        if (TextUtils.isEmpty(description)) {
            editTextDescription.setError("");
            return;
        }

        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);

        // A missing preference falls back to the literal key name, which is sent as is.
        String user_id = preferences.getString("user_id", "user_id");
        String business_id = preferences.getString("business_id", "business_id");

        // Shown before the request and hidden first thing in both callbacks, so it covers exactly
        // the request's lifetime.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/category-create")
                .addBodyParameter("user_id", user_id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("name", name)
                .addBodyParameter("description", description)
                .setTag("create-category")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Business Create", "Result " + response.toString());

                        try {
                            // success must be present and an int. A value of 1 closes the screen.
                            // Any other value keeps the form for another try. A missing or
                            // non-numeric field ends in the catch, which shows the snackbar.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(CategoryCreateActivity.this, "Category has been created", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(CategoryCreateActivity.this, "Failed to add category", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Handle error
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CATEGORY ERROR", error.toString());

                        // Tapping the action only dismisses the indefinite snackbar. Sending again
                        // happens only through the submit button, with the form contents still in
                        // place.
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).show();
                    }
                });
    }
}
