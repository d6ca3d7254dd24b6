/*
 * Collects sale report filters (a date preset or custom date or range, a payment method, an
 * employee and a customer) and opens SaleHistoryReportActivity with them as intent extras.
 * onViewCreated builds the spinners and date-picker fields and wires listeners that write into the
 * shared selected_* string fields. It then calls getUser and getCustomer, which fetch employee and
 * customer lists over HTTP in the background. Their responses fill userList and customerList and
 * rebuild the matching spinners, whose rows map back to list entries by index. The submit handler
 * checks the custom date inputs and reads the shared fields at click time, so any filter left
 * unchosen is sent as the string "null".
 */
package com.cyvorix.pos.fragments.sales;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.sales.SaleHistoryReportActivity;
import com.cyvorix.pos.models.Customer;
import com.cyvorix.pos.models.Employee;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleReportFragment extends Fragment {

    /**
     * Spinners and date fields are assigned in onViewCreated; the network callbacks use
     * spinnerUser and spinnerCustomer later, so those callbacks depend on onViewCreated having run
     * first.
     */
    Spinner spinnerDate, spinnerCustomer, spinnerUser, spinnerPaymentMethod;
    EditText editTextCustomDate, editTextStartDate, editTextEndDate;
    /**
     * The literal string "null", not a Java null, marks an unset filter, and it is passed as-is in
     * the intent extras. selected_date takes the snake_case keys set by the date spinner, such as
     * "today" or "custom_range".
     */
    String selected_date = "null", selected_payment = "null", selected_user = "null", selected_customer = "null";
    /**
     * Holds the fetched employees in spinner order minus the prompt row, so spinner position p
     * maps to userList index p - 1; customerList below follows the same rule for the customer
     * spinner.
     */
    private List<Employee> userList = new ArrayList<>();
    private List<Customer> customerList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups and listener wiring wait for onViewCreated,
        // when the view tree exists.
        View view = inflater.inflate(R.layout.fragment_sale_report, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextCustomDate = view.findViewById(R.id.edit_text_custom_date);
        editTextStartDate = view.findViewById(R.id.edit_text_start_date);
        editTextEndDate = view.findViewById(R.id.edit_text_end_date);

        // All three date inputs start hidden and are shown only when the date spinner picks
        // "Custom Date" or "Custom Range".
        editTextCustomDate.setVisibility(View.GONE);
        editTextStartDate.setVisibility(View.GONE);
        editTextEndDate.setVisibility(View.GONE);

        spinnerDate = view.findViewById(R.id.spinner_date);

        // Row order matters: the listener below picks the date key by position, so inserting or
        // reordering entries here shifts every mapping after it.
        List<String> dates = new ArrayList<>();
        dates.add("Select Date");
        dates.add("Today");
        dates.add("Current Week");
        dates.add("Last Week");
        dates.add("Current Month");
        dates.add("Current Year");
        dates.add("Custom Date");
        dates.add("Custom Range");

        ArrayAdapter<String> dateDataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, dates);
        dateDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dateDataAdapter);

        // Each non-prompt position sets selected_date and toggles the date fields so that only the
        // inputs the chosen mode needs are visible.
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 is the "Select Date" prompt and changes nothing, so selected_date
                // keeps whatever value it held before, which starts as "null".
                if (position != 0) {
                    if (position == 1){
                        selected_date = "today";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 2){
                        selected_date = "current_week";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 3){
                        selected_date = "last_week";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 4){
                        selected_date = "current_month";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 5){
                        selected_date = "current_year";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 6){
                        // Custom Date shows only the single date field; its text is read on submit
                        // only while selected_date is "custom_date".
                        selected_date = "custom_date";
                        editTextCustomDate.setVisibility(View.VISIBLE);
                        editTextStartDate.setVisibility(View.GONE);
                        editTextEndDate.setVisibility(View.GONE);
                    }
                    else if (position == 7){
                        // Custom Range shows the start and end fields and hides the single-date
                        // field. The submit handler then requires both fields and checks their
                        // order.
                        selected_date = "custom_range";
                        editTextCustomDate.setVisibility(View.GONE);
                        editTextStartDate.setVisibility(View.VISIBLE);
                        editTextEndDate.setVisibility(View.VISIBLE);
                    }

                }
            }

            // No filter change happens when nothing is selected; the previously stored value stays
            // in effect.
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        spinnerCustomer = view.findViewById(R.id.spinner_customer);
        spinnerUser = view.findViewById(R.id.spinner_user);
        spinnerPaymentMethod = view.findViewById(R.id.spinner_payment_method);

        // Positions here match the checks in the listener below: 1 is cash and 2 is credit, with
        // the prompt at 0.
        List<String> paymentMethods = new ArrayList<>();
        paymentMethods.add("Select Payment");
        paymentMethods.add("Cash");
        paymentMethods.add("Credit");

        ArrayAdapter<String> paymentDataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, paymentMethods);
        paymentDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaymentMethod.setAdapter(paymentDataAdapter);

        spinnerPaymentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Returning to the prompt row does not reset selected_payment, so a payment method
                // picked earlier stays in effect.
                if (position != 0) {
                    if (position == 1){
                        selected_payment = "cash";
                    }
                    else if (position == 2){
                        selected_payment = "credit";
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Touching the field opens a date picker instead of typing; the chosen date is written
        // back into the field as text.
        editTextCustomDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Only the initial press opens the dialog, so a single tap with its later move and
                // up events shows one picker, not several.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // The picker opens on today's date, read fresh on each tap rather than from
                    // the field's current text.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog customDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // DatePicker months are zero-based, so index 2 becomes 3 before
                            // formatting.
                            month += 1;
                            // For month 3, date becomes "03" and the text becomes year-03-day.
                            // Months 10 to 12 skip the prefix and print as 10, 11 or 12. The day
                            // is appended without padding, so day 5 stays "5".
                            String date = "0";
                            date += String.valueOf(month);

                            if (month < 10) editTextCustomDate.setText(year + "-" + date + "-" + day);
                            else editTextCustomDate.setText(year + "-" + month + "-" + day);

                        }
                    }, year, month, day);
                    customDateDialog.show();

                    // Returning true consumes the touch so the EditText's own touch handling does
                    // not run for this press; all other actions return false and pass through.
                    return true;
                }
                return false;

            }
        });

        // Works the same way as the custom date field above, with the picked date written into the
        // start field that the range check on submit reads.
        editTextStartDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog startDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            month += 1;
                            String date = "0";
                            date += String.valueOf(month);

                            if (month < 10) editTextStartDate.setText(year + "-" + date + "-" + day);
                            else editTextStartDate.setText(year + "-" + month + "-" + day);

                        }
                    }, year, month, day);
                    startDateDialog.show();

                    return true;
                }
                return false;

            }
        });

        // Same picker flow for the end of the range; submit compares this value against the start
        // date.
        editTextEndDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog endDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            month += 1;
                            String date = "0";
                            date += String.valueOf(month);

                            if (month < 10) editTextEndDate.setText(year + "-" + date + "-" + day);
                            else editTextEndDate.setText(year + "-" + month + "-" + day);

                        }
                    }, year, month, day);
                    endDateDialog.show();

                    return true;
                }
                return false;

            }
        });

        // On click the handler gathers every stored filter, checks the custom date inputs for the
        // active mode, and launches the report screen only if those checks pass.
        Button buttonSubmit = view.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // These default to "null" so that date modes which need no custom input still send
                // all three extras.
                String date = "null", start_date = "null", end_date = "null";

                // A custom date mode with an empty field marks the field with an error and returns
                // before any navigation.
                if (selected_date.equalsIgnoreCase("custom_date")){
                    date = editTextCustomDate.getText().toString();
                    if (TextUtils.isEmpty(date)){
                        editTextCustomDate.setError("Enter custom date");
                        return;
                    }
                }
                // Start and end must each be non-empty, checked in that order, and the first
                // missing one stops the submit.
                if (selected_date.equalsIgnoreCase("custom_range")){
                    start_date = editTextStartDate.getText().toString();
                    if (TextUtils.isEmpty(start_date)){
                        editTextStartDate.setError("Enter start date");
                        return;
                    }
                    end_date = editTextEndDate.getText().toString();
                    if (TextUtils.isEmpty(end_date)){
                        editTextEndDate.setError("Enter end date");
                        return;
                    }
                    else {
                        // The pattern matches the "yyyy-MM-dd" text the pickers write. The lenient
                        // default also accepts an unpadded day such as "5" and reads it as day 5.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date convertedStartDate = null;
                        Date convertedEndDate = null;
                        try {
                            convertedStartDate = simpleDateFormat.parse(start_date);
                            convertedEndDate = simpleDateFormat.parse(end_date);
                            // compareTo is positive only when the start date is after the end
                            // date, so a range whose start and end fall on the same day passes.
                            if (convertedStartDate.compareTo(convertedEndDate) > 0) {
                                Toast.makeText(getActivity(), "Start date greater than End Date", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (ParseException e) {
                            // If parsing fails, only the stack trace is printed and the submit
                            // goes on to start the report activity with the raw strings.
                            e.printStackTrace();
                        }

                    }
                }

                // Every extra is a String; unchosen filters carry "null", and customer_id and
                // user_id carry the id of the selected list entry.
                Intent intent = new Intent(getActivity(), SaleHistoryReportActivity.class);
                intent.putExtra("date", selected_date);
                intent.putExtra("custom_date", date);
                intent.putExtra("custom_start_date", start_date);
                intent.putExtra("custom_end_date", end_date);
                intent.putExtra("customer_id", selected_customer);
                intent.putExtra("user_id", selected_user);
                intent.putExtra("payment_method", selected_payment);
                startActivity(intent);
            }
        });

        // Both fetches run in the background and return at once, so the user and customer spinners
        // stay empty until their responses arrive.
        getUser();
        getCustomer();

    }

    /**
     * Posts the stored business id to the employee-list endpoint, then on success builds the user
     * spinner rows from the JSON array and keeps the Employee objects in userList for id lookup.
     */
    private void getUser() {

        // Reads the business id from the "telepos" preferences; if the key is absent, the literal
        // default "business_id" is sent as the parameter.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String telepos_business_id = sharedpreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-backend.example/api/v1/employee-list")
                .addBodyParameter("business_id", telepos_business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The response is logged under a "Country" tag even though the data is
                        // employee records.
                        Log.d("Country response", response.toString());

                        JSONArray jArray = null;
                        try {
                            // Re-parses the already parsed array from its string form into a new
                            // JSONArray, which the loop below reads.
                            jArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Row 0 is the prompt, so employee rows start at position 1, and the list
                        // is cleared first so repeated responses do not stack duplicates.
                        List<String> users = new ArrayList<>();
                        users.add("Select User");
                        userList.clear();

                        // An element missing any of the nine fields throws before either list is
                        // updated and is skipped in both, which keeps users and userList aligned
                        // by index.
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                JSONObject object = jArray.getJSONObject(i);

                                String id = object.getString("id");
                                String first_name = object.getString("first_name");
                                String last_name = object.getString("last_name");
                                String phone_number = object.getString("phone_number");
                                String email = object.getString("email");
                                String employee_role = object.getString("employee_role");
                                String employee_enabled = object.getString("employee_enabled");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Employee employee = new Employee(id, first_name, last_name, phone_number,
                                        email, employee_role, employee_enabled, created_at, updated_at);

                                userList.add(employee);

                                // The spinner shows first and last name joined by a space; two
                                // employees with the same name still map to separate ids by
                                // position.
                                users.add(first_name + " " + last_name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The response can arrive after the fragment has detached, when
                        // getActivity returns null and no adapter can be built, so the spinner
                        // update is skipped.
                        if (getActivity() == null) return;
                        ArrayAdapter<String> userArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, users);
                        userArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerUser.setAdapter(userArrayAdapter);

                        // The listener is attached after the adapter so it reads the freshly
                        // filled userList. Position 0 resets the user filter to "null".
                        spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                // Subtracting one skips the prompt row. For example, position 2
                                // selects userList.get(1), the second employee parsed.
                                if (position == 0) selected_user = "null";
                                else selected_user = userList.get(position - 1).getId();
                            }

                            public void onNothingSelected(AdapterView<?> adapterView) {
                                return;
                            }
                        });

                    }

                    // A failed request is only logged; the user spinner keeps whatever it showed
                    // before, with no adapter at all if this is the first load.
                    @Override
                    public void onError(ANError error) {
                        Log.d("Country error", error.toString());
                    }
                });
    }

    /**
     * Mirrors getUser against the customer-list endpoint, filling customerList and the customer
     * spinner from the response.
     */
    private void getCustomer() {

        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String telepos_business_id = sharedpreferences.getString("business_id", "business_id");

        AndroidNetworking.post("https://pos-backend.example/api/v1/customer-list")
                .addBodyParameter("business_id", telepos_business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Customer response", response.toString());

                        JSONArray jArray = null;
                        try {
                            jArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The prompt occupies position 0 here too; clearing customerList first
                        // keeps it in step with the row labels built below.
                        List<String> customers = new ArrayList<>();
                        customers.add("Select Customer");
                        customerList.clear();

                        // Customers need eight fields, including notes. A record that lacks any of
                        // them is skipped in both lists, so indices stay matched.
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                JSONObject object = jArray.getJSONObject(i);

                                String id = object.getString("id");
                                String first_name = object.getString("first_name");
                                String last_name = object.getString("last_name");
                                String phone_number = object.getString("phone_number");
                                String email = object.getString("email");
                                String notes = object.getString("notes");
                                String created_at = object.getString("created_at");
                                String updated_at = object.getString("updated_at");

                                Customer customer = new Customer(id, first_name, last_name, phone_number,
                                        email, notes, created_at, updated_at);

                                customerList.add(customer);

                                customers.add(first_name + " " + last_name);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Skips the UI update when the fragment is no longer attached, because the
                        // adapter needs an activity context.
                        if (getActivity() == null) return;
                        ArrayAdapter<String> customerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, customers);
                        customerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCustomer.setAdapter(customerArrayAdapter);

                        spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                // Position 0 clears the customer filter to "null"; any other
                                // position p reads customerList.get(p - 1).
                                if (position == 0) selected_customer = "null";
                                else selected_customer = customerList.get(position - 1).getId();
                            }

                            public void onNothingSelected(AdapterView<?> adapterView) {
                                return;
                            }
                        });

                    }

                    // Errors are logged only, so the customer spinner stays as it was and
                    // selected_customer keeps its current value.
                    @Override
                    public void onError(ANError error) {
                        Log.d("Customer error", error.toString());
                    }
                });
    }
}
