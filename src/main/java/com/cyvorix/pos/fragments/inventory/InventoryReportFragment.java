/*
 * Builds an inventory report filter screen with a date-period spinner, an item spinner and a user
 * spinner, plus date fields that appear only for custom periods. Choosing a period writes a code
 * into selected_date and toggles those fields. The item and user spinners are filled later, when
 * two POST requests return, and their listeners write the chosen ids into selected_item and
 * selected_user. The submit button reads these three fields, checks the custom dates, and starts
 * InventoryReportActivity with every choice as a string extra. userList and itemList hold the
 * parsed records in the same order as their spinners, offset by one for the placeholder row.
 */
package com.cyvorix.pos.fragments.inventory;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.cyvorix.pos.activities.inventory.InventoryReportActivity;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryReportFragment extends Fragment {
    EditText editTextCustomDate, editTextStartDate, editTextEndDate;
    Spinner spinnerDate, spinnerItem, spinnerUser;
    /**
     * The literal string "null" means no choice, not a Java null. The submit handler can therefore
     * call equalsIgnoreCase on it and always put a value into the intent.
     */
    String selected_date = "null";
    String selected_user = "null";
    String selected_item = "null";
    /**
     * Filled by getUser and read by the user spinner listener. The record at index k belongs to
     * spinner position k + 1.
     */
    private List<Employee> userList = new ArrayList<Employee>();
    /**
     * Filled by getItem. It keeps the same one-row offset from spinnerItem that userList keeps
     * from spinnerUser.
     */
    private List<Item> itemList = new ArrayList<Item>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_inventory_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All listeners are wired here rather than in onCreateView because they need the inflated
        // view's children.
        super.onViewCreated(view, savedInstanceState);
        editTextCustomDate = view.findViewById(R.id.edit_text_custom_date);
        editTextStartDate = view.findViewById(R.id.edit_text_start_date);
        editTextEndDate = view.findViewById(R.id.edit_text_end_date);

        // All three date fields start hidden. Only positions 6 and 7 of the date spinner make any
        // of them visible.
        editTextCustomDate.setVisibility(View.GONE);
        editTextStartDate.setVisibility(View.GONE);
        editTextEndDate.setVisibility(View.GONE);

        spinnerDate = view.findViewById(R.id.spinner_date);
        List<String> dateList = new ArrayList<String>();
        // The order of these labels is the contract with the listener below, which maps positions
        // to codes by index. Inserting or reordering a label means renumbering every branch.
        dateList.add("Select Date");
        dateList.add("Today");
        dateList.add("Current Week");
        dateList.add("Last Week");
        dateList.add("Current Month");
        dateList.add("Current Year");
        dateList.add("Custom Date");
        dateList.add("Custom Range");

        ArrayAdapter<String> dataAdapterDate = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_black, dateList);
        dataAdapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dataAdapterDate);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Each branch sets the period code and the visibility of the date fields. For
                // example, position 7 ("Custom Range") sets "custom_range" and shows only the
                // start and end fields. Hiding a field keeps any text already typed, but submit
                // reads a field only when its period code is selected.
                if (i == 0) {
                    selected_date = "null";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 1) {
                    selected_date = "today";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 2) {
                    selected_date = "current_week";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 3) {
                    selected_date = "last_week";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 4) {
                    selected_date = "current_month";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 5) {
                    selected_date = "current_year";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 6) {
                    selected_date = "custom_date";
                    editTextCustomDate.setVisibility(View.VISIBLE);
                    editTextStartDate.setVisibility(View.GONE);
                    editTextEndDate.setVisibility(View.GONE);
                } else if (i == 7) {
                    selected_date = "custom_range";
                    editTextCustomDate.setVisibility(View.GONE);
                    editTextStartDate.setVisibility(View.VISIBLE);
                    editTextEndDate.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerItem = view.findViewById(R.id.spinner_item);
        spinnerUser = view.findViewById(R.id.spinner_user);


        editTextCustomDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the current date, not on a date already entered in
                // the field.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // DatePicker months are zero-based, so 1 is added before display.
                                // They are zero-padded to two digits, so monthOfYear 2 becomes
                                // "03". The day is appended as given, without padding.
                                String str = String.valueOf((monthOfYear + 1));
                                if ((monthOfYear + 1) < 10) {
                                    str = "0" + str;
                                }

                                // The field's text is the only place the chosen date is kept. The
                                // submit handler reads it back from here.
                                editTextCustomDate.setText(year + "-"
                                        + str + "-" + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        editTextStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker flow as the custom date field, but it writes the start of the range.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                String str = String.valueOf((monthOfYear + 1));
                                if ((monthOfYear + 1) < 10) {
                                    str = "0" + str;
                                }

                                editTextStartDate.setText(year + "-"
                                        + str + "-" + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        editTextEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker flow again, for the end of the range.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                String str = String.valueOf((monthOfYear + 1));
                                if ((monthOfYear + 1) < 10) {
                                    str = "0" + str;
                                }

                                editTextEndDate.setText(year + "-"
                                        + str + "-" + dayOfMonth);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        Button buttonSubmit = view.findViewById(R.id.button_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Defaults for the three custom-date extras. Periods that do not use them still
                // send the "null" string, so all six extras are always present.
                String customDate = "null";
                String customStartDate = "null";
                String customEndDate = "null";
                // For a single custom date, an empty field marks the field with an error and stops
                // before any intent is built.
                if (selected_date.equalsIgnoreCase("custom_date")) {
                    customDate = editTextCustomDate.getText().toString();
                    if (TextUtils.isEmpty(customDate)) {
                        editTextCustomDate.setError("Enter custom date");
                        return;
                    }
                }
                // For a range, start and end are checked in turn, and the first empty one stops
                // the submit. The order check below runs only when both have text.
                if (selected_date.equalsIgnoreCase("custom_range")) {
                    customStartDate = editTextStartDate.getText().toString();
                    if (TextUtils.isEmpty(customStartDate)) {
                        editTextStartDate.setError("Enter start date");
                        return;
                    }
                    customEndDate = editTextEndDate.getText().toString();
                    if (TextUtils.isEmpty(customEndDate)) {
                        editTextEndDate.setError("Enter end date");
                        return;
                    }
                    // Both texts are parsed with the same yyyy-MM-dd pattern and compared. A start
                    // date later than the end date shows a toast and cancels. Equal dates give
                    // compareTo of 0 and pass, so a one-day range is allowed.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date d1 = sdf1.parse(customStartDate);
                        Date d2 = sdf1.parse(customEndDate);
                        if (d1.compareTo(d2) > 0) {
                            Toast.makeText(getActivity(), "Start date greater than End Date", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The extras carry the period code, the custom dates or "null", and the item and
                // user ids taken from the lists, or "null" when a spinner is on its placeholder.
                Intent intent = new Intent(getActivity(), InventoryReportActivity.class);
                intent.putExtra("date", selected_date);
                intent.putExtra("custom_date", customDate);
                intent.putExtra("custom_start_date", customStartDate);
                intent.putExtra("custom_end_date", customEndDate);
                intent.putExtra("item_id", selected_item);
                intent.putExtra("user_id", selected_user);
                startActivity(intent);
            }
        });

        // Both requests are started together, and neither waits for the other. Each response fills
        // only its own spinner, in whatever order they arrive.
        getUser();
        getItem();
    }

    private void getUser() {
        // The business id comes from the "telepos" preferences. If no value has been stored, the
        // request sends the literal default "business_id".
        SharedPreferences pref = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = pref.getString("business_id", "business_id");
        AndroidNetworking.post("https://pos-backend.example/api/v1/employee-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Country response", response.toString());
                        // The response can arrive after the fragment has left its activity. The
                        // adapter below needs getActivity as its Context, so the handler stops
                        // early when it is null.
                        if (getActivity() == null) {
                            return;
                        }

                        JSONArray userArray = null;
                        try {
                            // Builds a new JSONArray from the response's string form, and the loop
                            // reads from that array.
                            userArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> userNames = new ArrayList<String>();
                        // The placeholder takes spinner position 0, which is why the listener
                        // subtracts one before indexing userList.
                        userNames.add("Select User");
                        // Clearing first keeps userList the same length as the freshly built name
                        // list, minus the placeholder, even if this handler runs more than once.
                        userList.clear();
                        for (int count = 0; count < userArray.length(); count++) {
                            try {
                                // Every field is read with getString, so an entry missing any of
                                // these keys throws here. The entry is then skipped before it is
                                // added to either userList or userNames, which keeps both lists
                                // aligned.
                                JSONObject item = userArray.getJSONObject(count);
                                String id = item.getString("id");
                                String first_name = item.getString("first_name");
                                String last_name = item.getString("last_name");
                                String phone_number = item.getString("phone_number");
                                String email = item.getString("email");
                                String employee_role = item.getString("employee_role");
                                String employee_enabled = item.getString("employee_enabled");
                                String created_at = item.getString("created_at");
                                String updated_at = item.getString("updated_at");

                                Employee obj = new Employee(id, first_name, last_name, phone_number, email,
                                        employee_role, employee_enabled, created_at, updated_at);
                                // This list and userNames must be added to together. The i - 1
                                // lookup in the listener depends on it.
                                userList.add(obj);

                                // The label shows the first and last name joined by a space. Two
                                // employees with the same name appear as identical rows and differ
                                // only by position.
                                userNames.add(first_name + " " + last_name);

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }


                        ArrayAdapter<String> dataAdapterUser = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_item_black, userNames);
                        dataAdapterUser.setDropDownViewResource(android.R.layout.
                                simple_spinner_dropdown_item);


                        // Setting the adapter replaces the spinner's empty contents. The listener
                        // is attached after it, so a selection is always resolved against the
                        // lists just built.
                        spinnerUser.setAdapter(dataAdapterUser);
                        spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position 0 is the "Select User" placeholder
                                if (i == 0) {
                                    selected_user = "null";
                                } else {
                                    // For example, i = 3 selects userList.get(2), the third
                                    // employee that parsed without error. selected_user then holds
                                    // that employee's id string.
                                    selected_user = userList.get(i - 1).getId();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the error is only logged. The spinner gets no adapter, so
                        // selected_user stays "null" and the report is requested without a user
                        // filter.
                        Log.d("Country error", anError.toString());
                    }
                });
    }

    /**
     * Repeats the getUser pattern for items: a POST with the stored business id, then one
     * Employee-style pass over the array that fills itemList and the spinner labels.
     */
    private void getItem() {
        // Same preference lookup and literal fallback as getUser.
        SharedPreferences pref = getActivity().getSharedPreferences("telepos", Context.MODE_PRIVATE);
        String business_id = pref.getString("business_id", "business_id");
        AndroidNetworking.post("https://pos-backend.example/api/v1/item-list")
                .addBodyParameter("business_id", business_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response", response.toString());
                        // The same detach guard as the user response, because the item adapter
                        // also needs a Context.
                        if (getActivity() == null) {
                            return;
                        }

                        JSONArray itemArray = null;
                        try {
                            itemArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        List<String> itemNames = new ArrayList<String>();
                        itemNames.add("Select Item");
                        // Clearing keeps itemList and itemNames equal in length apart from the
                        // placeholder.
                        itemList.clear();
                        for (int count = 0; count < itemArray.length(); count++) {
                            try {
                                // As with employees, a missing key throws before anything is
                                // added. The entry is dropped from both itemList and itemNames,
                                // keeping positions aligned.
                                JSONObject item = itemArray.getJSONObject(count);
                                String id = item.getString("id");
                                String category_id = item.getString("category_id");
                                // This business_id is the item's own value from the JSON. It
                                // shadows the outer variable of the same name that was sent with
                                // the request.
                                String business_id = item.getString("business_id");
                                String name = item.getString("name");
                                String purchase_price = item.getString("purchase_price");
                                String selling_price = item.getString("selling_price");
                                String image = item.getString("image");
                                String track_inventory = item.getString("track_inventory");
                                String sku = item.getString("sku");
                                String quantity = item.getString("quantity");
                                // The JSON key low_stock_count is stored under the name
                                // item_threshold and passed in that slot of the constructor.
                                String item_threshold = item.getString("low_stock_count");
                                String barcode = item.getString("barcode");
                                String item_type = item.getString("item_type");
                                String enabled = item.getString("enabled");
                                String enable_tax = item.getString("enable_tax");
                                String serialized_inventory = item.getString("serialized_inventory");
                                String user_id = item.getString("user_id");
                                String created_at = item.getString("created_at");
                                String updated_at = item.getString("updated_at");

                                // The arguments follow the constructor's order, not the order the
                                // fields were read. For example, business_id comes before
                                // category_id here, and enabled comes after user_id. Check that
                                // order against Item before adding a field.
                                Item obj = new Item(id, business_id, category_id, name, image, purchase_price,
                                        selling_price, track_inventory, sku, quantity, item_threshold,
                                        barcode, item_type, enable_tax, serialized_inventory, user_id, enabled,
                                        created_at, updated_at);
                                itemList.add(obj);

                                // Only the item name is shown. Items that share a name look the
                                // same in the spinner and are told apart by position only.
                                itemNames.add(name);

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }


                        ArrayAdapter<String> dataAdapterItem = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_item_black, itemNames);
                        dataAdapterItem.setDropDownViewResource(android.R.layout.
                                simple_spinner_dropdown_item);


                        // The adapter is set before the listener, mirroring the user spinner, so
                        // positions line up with the itemList just built.
                        spinnerItem.setAdapter(dataAdapterItem);
                        spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Position 0 is the "Select Item" placeholder
                                if (i == 0) {
                                    selected_item = "null";
                                } else {
                                    // For example, i = 1 selects itemList.get(0), the first item
                                    // that parsed. Its id becomes the item_id extra on submit.
                                    selected_item = itemList.get(i - 1).getId();

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the error is only logged. spinnerItem stays empty, and
                        // selected_item keeps "null", so submit sends no item filter.
                        Log.d("Item error", anError.toString());
                    }
                });
    }


}
