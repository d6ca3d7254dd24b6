/*
 * Shows the business's employees with a live first-name search, two summary counts and an add
 * button that depends on the signed-in user's role. Every resume posts the stored business_id to
 * two endpoints: the list response is turned into Employee objects in employeeList and shown
 * through a new EmployeeAdapter, and the summary response fills the total and active text views.
 * The search watcher filters the same employeeList, so it works on whatever the last list response
 * left there, and it passes its result to the adapter that response created.
 */
package com.cyvorix.pos.activities.settings;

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
import android.widget.TextView;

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
import com.cyvorix.pos.adapters.EmployeeAdapter;
import com.cyvorix.pos.models.Employee;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    LinearLayout linearLayoutResults, linearLayoutNoResults;

    private RecyclerView recyclerViewEmployee;
    private EmployeeAdapter employeeAdapter;
    /**
     * Shared by the list callback, which clears and refills it, and the search watcher, which only
     * reads it, so search results always come from the latest response.
     */
    private List<Employee> employeeList = new ArrayList<>();
    EditText editTextSearch;
    TextView textViewTotalEmployee, textViewActiveEmployee;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_employee);
        //SETUP
        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // The progress card starts hidden and nothing in this class shows it again.
        cardViewProgress.setVisibility(View.GONE);
        recyclerViewEmployee = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewEmployee.setLayoutManager(mLayoutManager);
        recyclerViewEmployee.setItemAnimator(new DefaultItemAnimator());

        editTextSearch = findViewById(R.id.edit_text_search);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matching is a case-insensitive substring test on first name only. Typing "an"
                // keeps "Anna" and "Dan". An empty box keeps everyone, because every string
                // contains the empty string.
                String userInput = charSequence.toString();

                // filter by first name
                List<Employee> filteredlist = new ArrayList<>();
                for (Employee user : employeeList) {
                    // checking if the entered string matched with any item of our recycler view.
                    if (user.getFirst_name().toLowerCase().contains(userInput.toLowerCase())) {
                        // if the item is matched we are adding it to our filtered list.
                        filteredlist.add(user);
                    }
                }
                try {
                    // The adapter gets a new list while employeeList stays whole, so deleting the
                    // search text brings every employee back. The adapter is only created when the
                    // first list response arrives, so typing before then throws, and the catch
                    // logs it.
                    employeeAdapter.filterList(filteredlist);
                }catch (Exception e){
                    Log.d("Error", e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        linearLayoutResults = findViewById(R.id.linear_layout_results);
        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout backButton = findViewById(R.id.linear_layout_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout linearLayoutAddEmployee = findViewById(R.id.linear_layout_add);
        linearLayoutAddEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EmployeeActivity.this, EmployeeCreateActivity.class);
                startActivity(intent);
            }
        });

        textViewTotalEmployee = findViewById(R.id.text_view_employees);
        textViewActiveEmployee = findViewById(R.id.text_view_active);

        // The same "telepos" preferences supply business_id to both requests below.
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        boolean is_employee = sharedPreferences.getBoolean("is_employee", false);
        // The fallback text matches none of the role names checked below.
        String employee_role = sharedPreferences.getString("employee_role", "employee_role");

        // Managers, sales and inventory employees lose the add button. Non-employees get it
        // explicitly. An employee with any other role, including the fallback value, keeps
        // whatever visibility the layout gives it.
        if (is_employee) {
            if (employee_role.equalsIgnoreCase("manager")) {
                linearLayoutAddEmployee.setVisibility(View.GONE);
            }
            else if (employee_role.equalsIgnoreCase("sales")){
                linearLayoutAddEmployee.setVisibility(View.GONE);
            }
            else if (employee_role.equalsIgnoreCase("inventory")){
                linearLayoutAddEmployee.setVisibility(View.GONE);
            }
            } else if (!is_employee){
                linearLayoutAddEmployee.setVisibility(View.VISIBLE);
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both requests run on every resume, including the return from EmployeeCreateActivity, so
        // a newly added employee and updated counts appear. The two run independently, and either
        // may answer first.
        getEmployees();
        getSummary();
    }

    private void getEmployees() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        // If nothing is stored, the literal fallback "business_id" is posted as the id.
        String business_id = sharedPreferences.getString("business_id","business_id");

        String url = "https://pos.example/api/v1/employee-list";

        AndroidNetworking.post(url)
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Employee response", response.toString());

                        // Clearing first stops repeated resumes from appending duplicate employees
                        // to the list.
                        if (employeeList.size() > 0){
                            employeeList.clear();
                        }
                        JSONArray jsonarray = null;
                        try {
                            // Converts the response to text and parses it again into a separate
                            // JSONArray.
                            jsonarray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array shows the no-results panel in place of the results panel.
                        if (jsonarray.length() == 0) {
                            linearLayoutNoResults.setVisibility(View.VISIBLE);
                            linearLayoutResults.setVisibility(View.GONE);

                        } else {
                            linearLayoutNoResults.setVisibility(View.GONE);
                            linearLayoutResults.setVisibility(View.VISIBLE);
                        }

                        for (int i = 0; i < jsonarray.length(); i++)

                        {
                            // getString throws when a key is missing, so an object lacking any of
                            // the nine fields is skipped while the rest are still added. Numeric
                            // values arrive as text, for example an id of 7 becomes "7".
                            try {
                                // GET OBJECT
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                String id = jsonobject.getString("id");
                                String first_name = jsonobject.getString("first_name");
                                String last_name = jsonobject.getString("last_name");
                                String phone_number = jsonobject.getString("phone_number");
                                String email = jsonobject.getString("email");
                                String employee_role= jsonobject.getString("employee_role");
                                String employee_enabled = jsonobject.getString("employee_enabled");
                                String created_at = jsonobject.getString("created_at");
                                String updated_at = jsonobject.getString("updated_at");

                                Employee employee = new Employee(id, first_name, last_name, phone_number,
                                        email, employee_role, employee_enabled, created_at,
                                        updated_at);

                                employeeList.add(employee);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A fresh adapter is built on every response rather than updating the old
                        // one. The search watcher uses this field, so it switches to the new
                        // adapter. Any text already in the search box is not applied again until
                        // it changes.
                        employeeAdapter = new EmployeeAdapter(EmployeeActivity.this, employeeList);
                        recyclerViewEmployee.setAdapter(employeeAdapter);

                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure the previous list, adapter and panels stay as they were.
                        Log.d("Employee error", error.toString());
                    }
                });

    }

    private void getSummary() {

        SharedPreferences sharedPreferences = getSharedPreferences("telepos", MODE_PRIVATE);
        String business_id = sharedPreferences.getString("business_id","business_id");

        String url = "https://pos.example/api/v1/employee-summary";

        // The tag is set here but the list request above has none.
        AndroidNetworking.post(url)
                .addBodyParameter("business_id", business_id)
                .setTag("category-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("Results", response.toString());

                        try {
                            // Both values are read before either view is set. If either key is
                            // missing, neither text view changes. Numbers come back as their text
                            // form, so a count of 12 shows as "12".
                            String total_employees = response.getString("total_employees");
                            String active_employees = response.getString("active_employees");

                            textViewTotalEmployee.setText(total_employees);
                            textViewActiveEmployee.setText(active_employees);

                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        Log.d("SUMMARY ERROR", error.toString());
                    }
                });
    }
}
