/*
 * Lets the user choose the customer for a sale, or create a new one, and hands that customer's
 * name and id back to the calling screen as an activity result. Each time the screen resumes it
 * posts the stored business id, refills the shared customer list from the JSON array reply and
 * attaches a fresh adapter. Tapping a row returns that customer. The add button opens a dialog
 * that checks the required fields and posts a create request. On success the new customer is
 * returned in the same way, while a progress card is shown for as long as the request runs.
 */
package com.cyvorix.pos.activities.sales;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.CustomerSaleAdapter;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.models.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSaleActivity extends BaseActivity {

    private RecyclerView recyclerViewCustomer;
    /**
     * Filled by the list response and read by the row click listener. Row positions match indexes
     * here because the adapter is built from this same list.
     */
    private List<Customer> customerList = new ArrayList<>();
    private CustomerSaleAdapter customerAdapter;
    /**
     * Anchor view for the snackbars shown when customer creation fails.
     */
    RelativeLayout relativeLayout;
    /**
     * Hidden at start and made visible only while a create request is in flight.
     */
    CardView cardViewProgress;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_sale);

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        cardViewProgress.setVisibility(View.GONE);
        recyclerViewCustomer = findViewById(R.id.recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerViewCustomer.setLayoutManager(llm);
        recyclerViewCustomer.setItemAnimator(new DefaultItemAnimator());

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // Finishing here sets no result, so the caller receives no customer extras.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout linearLayoutAdd = findViewById(R.id.linear_layout_add);
        linearLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomerCreate();
            }
        });
    }

    /**
     * Posts the business id and rebuilds the list and its adapter from the JSON array reply. It is
     * started from onResume, so it runs again on each return to the screen.
     */
    private void getCustomers(){

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // If no business id has been stored, the literal text "business_id" is sent in its place.
        final String businessId = sharedPreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-api.example/api/v1/customer-list")
                .addBodyParameter("business_id", businessId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Customer response", response.toString());

                        // Clearing before refilling keeps repeated resumes from adding the same
                        // customers twice.
                        if (customerList.size() > 0){
                            customerList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            // The reply is turned back into a string and parsed again, which gives
                            // a separate JSONArray with the same content.
                            String s = String.valueOf(response);
                            jsonArray = new JSONArray(s);
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                        for (int i= 0; i< jsonArray.length(); i++){

                            // Each element has its own try, so an element missing any of the eight
                            // keys is skipped with a stack trace while the others are still added.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String first_name = jsonObject.getString("first_name");
                                String last_name = jsonObject.getString("last_name");
                                String phone_number = jsonObject.getString("phone_number");
                                String email = jsonObject.getString("email");
                                String notes = jsonObject.getString("notes");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                Customer customer = new Customer(id, first_name, last_name, phone_number,
                                        email, notes, created_at, updated_at);

                                customerList.add(customer);

                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is made on each response, so the view always shows the
                        // list as just rebuilt.
                        customerAdapter = new CustomerSaleAdapter(CustomerSaleActivity.this, customerList);
                        recyclerViewCustomer.setAdapter(customerAdapter);

                        recyclerViewCustomer.addOnItemTouchListener(
                                new MyRecyclerItemClickListener(CustomerSaleActivity.this,
                                        new MyRecyclerItemClickListener.OnItemClickListener() {
                                            @Override public void onItemClick(View view, int position) {

                                                // The position comes from the tapped row and indexes
                                                // customerList directly.
                                                Customer customer = customerList.get(position);
                                                // First and last names are joined with one space,
                                                // for example "Jane" and "Doe" give "Jane Doe".
                                                String customerName = customer.getFirst_name()+" "+customer.getLast_name();

                                                Intent returnIntent = new Intent();
                                                    returnIntent.putExtra("customer_name", customerName);
                                                    returnIntent.putExtra("customer_id", customer.getId());
                                                    // The name and id go back under the same extra keys
                                                    // that createdCustomer uses, so the caller handles a
                                                    // picked customer and a new one alike.
                                                    setResult(CartActivity.RESULT_CODE, returnIntent);
                                                    finish();

                                            }
                                        })
                        );
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged. The list and adapter keep whatever an earlier
                        // response put there.
                        Log.d("Customer error", anError.toString());
                    }
                });

    }

    /**
     * Builds and shows the create-customer dialog. Its continue button checks the input, posts it
     * and, when the server reports success, finishes this activity with the new customer as the
     * result.
     */
    private void dialogCustomerCreate(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The dialog is created first so the button listeners can capture it. Its view is attached
        // just before it is shown at the end of this method.
        final AlertDialog alertDialog = dialogBuilder.create();

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the dialog becomes the container when its view is set.
        final View dialogView = inflater.inflate(R.layout.dialog_customer_create, null);

        final EditText editTextFirstName = dialogView.findViewById(R.id.edit_text_first_name);
        final EditText editTextLastName = dialogView.findViewById(R.id.edit_text_last_name);
        final EditText editTextEmail = dialogView.findViewById(R.id.edit_text_email);
        final EditText editTextPhoneNumber = dialogView.findViewById(R.id.edit_text_phone_number);
        final EditText editTextNotes = dialogView.findViewById(R.id.edit_text_notes);

        getSharedPreferences("telepos", MODE_PRIVATE).getString("business_id", "business_id");

        final Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
        final Button buttonContinue = dialogView.findViewById(R.id.button_continue);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog, and no request is sent.
                alertDialog.dismiss();

            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in the order first name, last name, phone. The first empty
                // one gets an error and the tap returns, so only one error shows at a time.
                // isEmpty tests length alone, so text made only of spaces passes.
                final String input_first_name = editTextFirstName.getText().toString();
                if (TextUtils.isEmpty(input_first_name)) {
                    editTextFirstName.setError("Enter first name");
                    return;
                }

                final String input_last_name = editTextLastName.getText().toString();
                if (TextUtils.isEmpty(input_last_name)) {
                    editTextLastName.setError("Enter last name");
                    return;
                }

                // Optional fields are sent as the literal "null" when left blank
                String input_email = editTextEmail.getText().toString();
                if (TextUtils.isEmpty(input_email)) {
                    input_email = "null";
                }

                // Phone number is required even though it is checked after the optional email
                // field.
                final String input_phone_number = editTextPhoneNumber.getText().toString();
                if (TextUtils.isEmpty(input_phone_number)) {
                    editTextPhoneNumber.setError("Enter phone number");
                    return;
                }

                String input_notes = editTextNotes.getText().toString();
                if (TextUtils.isEmpty(input_notes)) {
                    input_notes = "null";
                }

                // Email and notes may be reassigned above, so final copies are needed for the
                // anonymous listener to capture them.
                final String finalInput_email = input_email;
                final String finalInput_notes = input_notes;

                SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
                final String businessId = sharedPreferences.getString("business_id", "business_id");

                // Shown before the request starts and hidden again in both onResponse and onError.
                cardViewProgress.setVisibility(View.VISIBLE);
                AndroidNetworking.post("https://pos-api.example/api/v1/customer-create")
                        .addBodyParameter("business_id", businessId)
                        .addBodyParameter("first_name", input_first_name)
                        .addBodyParameter("last_name", input_last_name)
                        .addBodyParameter("email", finalInput_email)
                        .addBodyParameter("phone_number", input_phone_number)
                        .addBodyParameter("notes", finalInput_notes)
                        .setTag("customer-create")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {

                                cardViewProgress.setVisibility(View.GONE);

                                Log.d("Sale Create", "Result "+response.toString());
                                try {

                                    // A success code of 1 returns the new customer. A code of 3
                                    // shows the server's own message and leaves the dialog open
                                    // for editing. Any other code shows a generic failure message.
                                    int success = response.getInt("success");
                                    if (success == 1){
                                        Toast.makeText(CustomerSaleActivity.this, "Customer has been created", Toast.LENGTH_LONG).show();

                                        String fullName = input_first_name+" "+input_last_name;
                                        // The id assigned by the server is read from the reply. If
                                        // it is missing, a JSONException sends control to the
                                        // snackbar below.
                                        String customerId = response.getString("customer_id");
                                        // This finishes the activity with the new customer as the
                                        // result. The dismiss that follows still runs and closes
                                        // the dialog.
                                        createdCustomer(customerId, fullName);

                                        alertDialog.dismiss();

                                    } else if (success == 3) {
                                        String message = response.getString("message");
                                        Toast.makeText(CustomerSaleActivity.this, message, Toast.LENGTH_LONG).show();

                                    } else {
                                        Toast.makeText(CustomerSaleActivity.this, "Failed to add customer", Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    // Reached when the reply lacks an integer "success" or, on
                                    // success, a "customer_id". The progress card has already been
                                    // hidden at this point.
                                    Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            })
                                            .show();
                                        e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Runs on network or HTTP failure. The dialog stays open with its
                                // input, so the user can tap continue again.
                                cardViewProgress.setVisibility(View.GONE);
                                Log.d("CANCEL ERROR", anError.toString());

                                Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Dismiss", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                            }
                        });

            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();

    }

    /**
     * Returns a newly created customer to the caller using the same extras and result code as a
     * row tap, then closes this screen.
     */
    private void createdCustomer(String customerId, String customerName){

        // Result code 12 hands the chosen customer back to the caller
        Intent returnIntent = new Intent();
        returnIntent.putExtra("customer_name", customerName);
        returnIntent.putExtra("customer_id", customerId);
        setResult(CartActivity.RESULT_CODE, returnIntent);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means customers added elsewhere show up after returning to
        // this screen.
        getCustomers();
    }
}
