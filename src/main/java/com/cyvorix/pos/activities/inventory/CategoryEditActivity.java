/*
 * Loads one category by the id from the launching intent and lets the user change its name and
 * description or delete it. myCustomOnCreate wires the buttons, applies role-based visibility, and
 * then calls getDetails, which fills both fields from the category-details reply. Submit and
 * delete each pass through a SweetAlert confirmation before editDetails or deleteDetails posts the
 * shared id. A successful edit fetches the details again to show the stored values, while a
 * successful delete finishes the activity. All three requests show the progress card until their
 * callback runs.
 */
package com.cyvorix.pos.activities.inventory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryEditActivity extends BaseActivity {

    CardView cardViewProgress;
    RelativeLayout relativeLayout;

    EditText editTextName;
    EditText editTextDescription;

    /**
     * Category id read from the intent's "id" extra and shared by all three requests. It stays
     * empty when there is no intent, and it becomes null when the intent lacks the extra, since
     * getStringExtra returns null then.
     */
    String id = "";

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_category_edit);

        Intent i = getIntent();
        if (i != null) {
            id = i.getStringExtra("id");
        }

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
            public void onClick(final View view) {
                // Nothing is sent until the user confirms. dismissWithAnimation closes the dialog,
                // then editDetails validates and starts its request. Choosing Exit only closes the
                // dialog and leaves the edited text in the fields.
                new SweetAlertDialog(CategoryEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are edit category details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                editDetails();
                            }
                        })
                        .setCancelButton("Exit", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        TextView textViewDelete = findViewById(R.id.text_view_delete);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Delete uses the same confirm-then-send pattern, so a single tap on the label
                // never removes the category.
                new SweetAlertDialog(CategoryEditActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You are delete category details")
                        .setConfirmText("Confirm!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                deleteDetails();
                            }
                        })
                        .setCancelButton("Exit", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
            }
        });

        //Check role
        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // Owners get both edit and delete; this includes anyone whose is_employee flag was never
        // stored, since it defaults to false. Managers may edit but not delete. Sales and
        // inventory roles can only view the fetched details. Any other role string leaves both
        // controls as the layout declares them.
        boolean is_employee = preferences.getBoolean("is_employee", false);
        String employee_role = preferences.getString("employee_role", "employee_role");

        if(is_employee) {
            if(employee_role.equalsIgnoreCase("manager")) {
                buttonSubmit.setVisibility(View.VISIBLE);
                textViewDelete.setVisibility(View.GONE);
            } else if(employee_role.equalsIgnoreCase("sales")) {
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            } else if(employee_role.equalsIgnoreCase("inventory")) {
                buttonSubmit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
            }
        } else {
            buttonSubmit.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);
        }

        // Called last, once the views and listeners exist, because the response writes straight
        // into the two EditTexts.
        getDetails();
    }

    /**
     * Fetches by id alone and reads name and description from the top level of the reply object.
     * Both getString calls run before any setText. A reply missing either key therefore changes
     * neither field: if only description is absent, the name field keeps its old text too.
     */
    private void getDetails() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/category-details")
                .addBodyParameter("id", id)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so the card goes away even when the reply has no
                        // usable fields.
                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results",response.toString());

                        try {
                            String name = response.getString("name");
                            String description = response.getString("description");

                            editTextName.setText(name);
                            editTextDescription.setText(description);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("CATEGORY ERROR", error.toString());
                    }
                });
    }

    /**
     * Same checks in the same order as on create: name first, then description, each rejecting
     * only zero-length text. Sends the id, the stored business_id and both field values; user_id
     * is not sent here.
     */
    private void editDetails() {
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

        String business_id = preferences.getString("business_id", "business_id");

        // The card stays up until one of the two callbacks below hides it.
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/category-edit")
                .addBodyParameter("id", id)
                .addBodyParameter("business_id", business_id)
                .addBodyParameter("name", name)
                .addBodyParameter("description", description)
                .setTag("update-category")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Category Update", "Result " + response.toString());

                        try {
                            // On success the activity stays open and getDetails reloads both
                            // fields from the server, so the screen shows what was saved rather
                            // than what was typed. A success value other than 1 keeps the typed
                            // text for another attempt.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(CategoryEditActivity.this, "Details have been created", Toast.LENGTH_LONG).show();
                                getDetails();
                            } else {
                                Toast.makeText(CategoryEditActivity.this, "Failed to update details", Toast.LENGTH_LONG).show();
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

                        // Tapping the action only dismisses the indefinite snackbar. The fields
                        // keep their text, so pressing submit again resends the same values.
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).show();
                    }
                });
    }

    /**
     * Sends only the id, with no business_id or user_id. Success finishes the activity and returns
     * to whatever launched it. A success value other than 1, a reply without a numeric success, or
     * a network error leaves the screen open with a toast or snackbar.
     */
    private void deleteDetails() {
        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-backend.example/api/v1/category-delete")
                .addBodyParameter("id", id)
                .setTag("delete-category")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Category Delete", "Result " + response.toString());

                        try {
                            // Finishing right after the toast means the details below are never
                            // fetched again for the removed id.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(CategoryEditActivity.this, "Details have been deleted", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                Toast.makeText(CategoryEditActivity.this, "Failed to delete details", Toast.LENGTH_LONG).show();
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

                        // Dismissing keeps the screen as it was. Trying again means tapping delete
                        // and confirming once more.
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
