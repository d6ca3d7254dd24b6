/*
 * Edits a pending sale that was saved earlier, found by the "sale_id" intent extra. It fetches the
 * sale's stored totals and saved line items from the server and lists the new cart lines kept in
 * CartSharedPreference. The cashier can edit or delete those cart lines, pick a customer, or
 * cancel the whole sale with a manager's password. Totals add the stored amount and VAT
 * (pending_amount, pending_vat_tax) to the cart figures from getTotalAmount. A payment card view
 * sets payment_method and pending_status and then calls createSale. createSale posts the sale
 * edit, then one item request per cart line, and opens a receipt screen. All state lives in
 * mutable string fields that click handlers, network callbacks and getTotalAmount read and
 * overwrite in turn.
 */
package com.cyvorix.pos.activities.sales;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.gson.Gson;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.MainActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.CartAdapter;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.adapters.PendingCartAdapter;
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.models.Employee;
import com.cyvorix.pos.models.SaleItem;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money and status values are kept as strings because they go straight into form body parameters,
 * and they are parsed with Double.parseDouble only when arithmetic is needed. The "0" defaults let
 * that parsing work before getDetails has answered: the stored-sale part then counts as zero.
 */
public class PendingCartActivity extends BaseActivity {

    /**
     * The same literal keys "customer_id" and "customer_name" are read from the result intent in
     * onActivityResult.
     */
    public final static String CUSTOMER_ID = "customer_id";
    /**
     * onActivityResult uses this code (11) to pick out the return from CustomerSaleActivity and
     * read the chosen customer.
     */
    public final static int REQUEST_CODE = 0xb;
    /**
     * onActivityResult uses this code (12) to pick out the return from PendingSaleActivity, after
     * which the cart is reloaded from preferences.
     */
    public final static int REQUEST_CODE_SALE = 0xc;
    public final static String CUSTOMER_NAME = "customer_name";
    RelativeLayout relativeLayout;
    /**
     * Holds the cart lines last loaded by getItems, which replaces the reference on each reload.
     * The edit dialog indexes it by adapter position, so it must stay the same list the current
     * CartAdapter shows. It can become null when the preference store returns nothing.
     */
    private List<Cart> cartList = new ArrayList<>();
    /**
     * Holds the lines already saved on the sale, filled by getSaleItems. createSale matches cart
     * lines against it by item_id to choose between editing and creating. While that request has
     * not answered the list is empty, and every cart line then takes the create path.
     */
    private List<SaleItem> saleItemList = new ArrayList<>();
    private RecyclerView recyclerViewCart;
    private RecyclerView recyclerViewSaleItem;
    CartSharedPreference cartSharedPreference;
    private CartAdapter cartAdapter;
    private PendingCartAdapter saleItemAdapter;
    /**
     * Set to the cart size after getItems loads a list and after returning from
     * PendingSaleActivity.
     */
    int cart_item_count = 0;
    /**
     * A 0/1 flag: 1 while a cart edit dialog is open. It is reset by that dialog's dismiss
     * listener and by its buttons.
     */
    int dialog_count = 0;
    /**
     * Filled from the sale-details response and kept for display state only.
     */
    String receipt_no = "";
    String sale_id = "";
    String customer_id = "";
    String customer_name = "";
    /**
     * Holds the sale-wide total as a "0.00" formatted string once getTotalAmount has run. The cash
     * dialog compares against it and createSale sends it as "amount".
     */
    String sub_total = "0";
    String total_amount = "0";
    /**
     * Written only by the cash dialog as received minus total. The other payment paths send
     * whatever value it already holds, "0" unless a cash attempt ran first.
     */
    String total_balance = "0";
    /**
     * Payment code set by the card view that was tapped: cash "0", credit "1", cardViewMpesa "2",
     * card "3".
     */
    String payment_method = "";
    /**
     * Only the cash dialog writes this, so the other payment paths send its previous value.
     */
    String amount_received = "0";
    String payment_status = "0";
    String payment_reference = "";
    String vat_tax = "0";
    /**
     * "1" only when the Pending card view is used. Each payment view resets it to "0" before
     * asking for details.
     */
    String pending_status = "0";
    String user_id = "";
    /**
     * Stored amount of the sale as returned by sale-details. getTotalAmount adds the cart lines on
     * top of it.
     */
    String pending_amount = "0";
    /**
     * Stored VAT of the sale as returned by sale-details. It is the VAT base for getTotalAmount.
     */
    String pending_vat_tax = "0";
    TextView textViewSubTotal;
    TextView textViewTotalAmount;
    TextView textViewTax;
    TextView textViewCustomerName;
    TextView textViewTotal;
    LinearLayout linearLayoutVat;
    /**
     * A progress overlay, shown while the sale-details, sale-cancel and sale-edit requests are
     * running.
     */
    CardView cardViewProgress;
    CardView cardViewCash;
    CardView cardViewMpesa;
    CardView cardViewCard;
    CardView cardViewCredit;
    CardView cardViewPending;

    /**
     * Binds the views, registers every click handler, and then starts the three loads. The views
     * must be found first, because getItems, getTotalAmount and the network callbacks write into
     * the text views.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_pending_cart);

        // sale_id keys every request in this screen. getStringExtra gives null when the extra is
        // missing, which replaces the "" default.
        Intent intent = getIntent();
        if (intent != null){
            sale_id= intent.getStringExtra("sale_id");
        }

        relativeLayout=findViewById(R.id.relative_layout);
        cardViewProgress=findViewById(R.id.card_view_progress);
        // Hidden at first. getDetails shows it at the start of its request.
        cardViewProgress.setVisibility(View.GONE);
        recyclerViewCart=findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerViewCart.setLayoutManager(linearLayoutManager);
        recyclerViewCart.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSaleItem=findViewById(R.id.recycler_view_sale_item);
        LinearLayoutManager linearLayoutManager1=new LinearLayoutManager(this);
        recyclerViewSaleItem.setLayoutManager(linearLayoutManager1);
        recyclerViewSaleItem.setItemAnimator(new DefaultItemAnimator());
        textViewTotal=findViewById(R.id.text_view_subtotal);
        textViewSubTotal=findViewById(R.id.text_view_sub_total);
        textViewTotalAmount=findViewById(R.id.text_view_total_amount);
        textViewTax=findViewById(R.id.text_view_tax);
        textViewCustomerName=findViewById(R.id.customer_name);
        linearLayoutVat=findViewById(R.id.linear_layout_vat);

        // The VAT switch is the boolean stored under "business_logo". getTotalAmount reads the
        // same key for every line, so hiding the VAT row here and adding VAT there always agree.
        SharedPreferences sharedPreferences=getSharedPreferences("telepos",MODE_PRIVATE);
        boolean vat_enabled=sharedPreferences.getBoolean("business_logo",false);
        if(vat_enabled){
            linearLayoutVat.setVisibility(View.VISIBLE);
        }else{
            linearLayoutVat.setVisibility(View.GONE);
        }

        LinearLayout linearLayoutBack=findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout linearLayoutCustomer=findViewById(R.id.linear_layout_customer);
        linearLayoutCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CUSTOMER","clicked");
                // The chosen customer comes back through onActivityResult under REQUEST_CODE and
                // replaces customer_id and customer_name.
                Intent intent = new Intent(PendingCartActivity.this, CustomerSaleActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        LinearLayout linearLayoutAddItems=findViewById(R.id.linear_layout_add_items);
        linearLayoutAddItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return the cart is read again from CartSharedPreference, so any lines added
                // there show up in the list and in the totals.
                Intent intent = new Intent(PendingCartActivity.this, PendingSaleActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SALE);
            }
        });

        Button buttonProcessCancel=findViewById(R.id.button_process_cancel);
        buttonProcessCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel dialog fills its manager spinner asynchronously. Continue is accepted
                // only once a real manager is selected and a password is typed, and it then posts
                // sale-cancel for this sale_id.
                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingCartActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_cancel_order, null);
                final EditText editTextPassword = dialogView.findViewById(R.id.edit_text_password);
                final Spinner spinnerUser = dialogView.findViewById(R.id.spinner_user);

                final List<Employee> userList = new ArrayList<>();
                // A one-element array, so the anonymous spinner listener can change the value
                // while the continue handler reads it. Java lambdas and inner classes can only
                // capture effectively final locals.
                final String[] selected_user = {""};
                SharedPreferences sharedPreferences=getSharedPreferences("telepos",MODE_PRIVATE);
                // When no business_id is stored, the literal default "business_id" is what gets
                // sent.
                String business_id=sharedPreferences.getString("business_id","business_id");

                // Asks for the business's manager employees, which feed the spinner. The dialog is
                // shown at once and does not wait for this answer.
                AndroidNetworking.post("https://pos-api.example/api/v1/employee-manager-list")
                        .addBodyParameter("business_id", business_id)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONArray(new JSONArrayRequestListener() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d("User response",response.toString());
                                JSONArray jsonArray = null;
                                try {
                                    // Parses the array again from its string form, so jsonArray is
                                    // a separate copy of the response.
                                    jsonArray = new JSONArray(String.valueOf(response));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                List<String> names=new ArrayList<>();

                                // The placeholder takes index 0, so names is always one entry
                                // ahead of userList. The spinner listener relies on this offset.
                                names.add("Select Manager");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // All fields are read before either list is added to. An
                                        // entry that lacks a field throws into the catch and is
                                        // added to neither list, so userList and names stay
                                        // aligned.
                                        JSONObject city = jsonArray.getJSONObject(i);
                                        String id = city.getString("id");
                                        String first_name = city.getString("first_name");
                                        String last_name = city.getString("last_name");
                                        String phone_number = city.getString("phone_number");
                                        String email = city.getString("email");
                                        String employee_role = city.getString("employee_role");
                                        String employee_enabled = city.getString("employee_enabled");
                                        String created_at = city.getString("created_at");
                                        String updated_at = city.getString("updated_at");

                                        Employee employee = new Employee(id,first_name, last_name, phone_number, email,employee_role,employee_enabled,created_at, updated_at);

                                        userList.add(employee);
                                        names.add(first_name+ " "+ last_name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(PendingCartActivity.this, R.layout.spinner_item_black, names);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerUser.setAdapter(adapter);
                                spinnerUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // position 0 is the "Select Manager" placeholder
                                        if (position == 0) {
                                            selected_user[0] ="";
                                        } else {
                                            // Example: if userList holds A and B, names is [Select
                                            // Manager, A B]. Choosing position 2 picks
                                            // userList.get(1), which is B, and its id is stored.
                                            selected_user[0] =userList.get(position - 1).getId();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

                            @Override
                            public void onError(ANError error) {
                                // If this fails the spinner gets no adapter, selected_user stays
                                // "", and Continue only shows the "Select supervisor" toast.
                                Log.d("Employee error",error.toString());
                            }
                        });

                Button button_cancel = dialogView.findViewById(R.id.button_cancel);
                Button button_continue = dialogView.findViewById(R.id.button_continue);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });
                button_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks the manager before the password, so only one toast shows at a
                        // time and no request goes out until both are filled.
                        if(selected_user[0].equalsIgnoreCase("")){

                            Toast.makeText(PendingCartActivity.this,"Select supervisor",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String password = editTextPassword.getText().toString();
                        if(TextUtils.isEmpty(password)){
                            Toast.makeText(PendingCartActivity.this,"Enter password",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SharedPreferences sharedPreferences=getSharedPreferences("telepos",MODE_PRIVATE);
                        String business_id=sharedPreferences.getString("business_id","business_id");
                        cardViewProgress.setVisibility(View.VISIBLE);

                        // Sends the selected manager's id and the typed password with the sale id.
                        // The dialog stays open until the response says success.
                        AndroidNetworking.post("https://pos-api.example/api/v1/sale-cancel")
                                .addBodyParameter("id", sale_id)
                                .addBodyParameter("business_id", business_id)
                                .addBodyParameter("user_id",selected_user[0])
                                .addBodyParameter("password",password)
                                .setTag("create-item")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("Sale Create","Result " +response.toString());
                                        try {

                                            int success=response.getInt("success");
                                            // success 1 closes the dialog, goes to MainActivity
                                            // and finishes this screen. success 2 shows the
                                            // server's "message" and leaves the dialog open for
                                            // another try. Any other value shows a generic
                                            // failure.
                                            if(success==1){

                                                dialogBuilder.dismiss();

                                                Toast.makeText(PendingCartActivity.this,"Sale Cancelled", Toast.LENGTH_LONG).show();
                                                Intent intent = new Intent(PendingCartActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }else if(success==2){

                                                String success_msg=response.getString("message");
                                                Toast.makeText(PendingCartActivity.this,success_msg, Toast.LENGTH_LONG).show();

                                            }else{

                                                Toast.makeText(PendingCartActivity.this,"Failed to cancel sale", Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            // Reached when "success" or "message" is missing. The
                                            // Retry action's handler is empty, so tapping it only
                                            // dismisses the snackbar.
                                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onError(ANError error) {
                                        // The overlay is hidden on both outcomes so the screen
                                        // becomes usable again.
                                        cardViewProgress.setVisibility(View.GONE);
                                        Log.d("CANCEL ERROR",error.toString());
                                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        }).show();
                                    }
                                });


                    }
                });
                // The inflated view is attached before show(), so the dialog opens with the custom
                // layout.
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        cardViewCash=findViewById(R.id.card_view_cash);
        cardViewCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pending_status is reset because an earlier Pending attempt that did not finish
                // the screen may have left it at "1".
                payment_method="0";
                pending_status="0";

                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingCartActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_payment_cash, null);

                final EditText editTextAmountReceived = dialogView.findViewById(R.id.edit_text_amount_received);
                // Pre-fills the received amount with the current total, so an exact payment needs
                // no typing.
                editTextAmountReceived.setText(total_amount);
                final TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                textViewTotalPrice.setText(""+total_amount);

                Button button_cancel = dialogView.findViewById(R.id.button_cancel);
                Button button_continue = dialogView.findViewById(R.id.button_continue);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });
                button_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        amount_received=editTextAmountReceived.getText().toString();
                        if(TextUtils.isEmpty(amount_received)){
                            Toast.makeText(PendingCartActivity.this,"Enter amount received",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: with a total of "250.00", entering 200 is refused with the
                        // toast. Entering 300 passes and gives a balance of 50.0.
                        if(Double.parseDouble(total_amount)>Double.parseDouble(amount_received)){
                            Toast.makeText(PendingCartActivity.this,"Amount tendered lower than sale amount",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        double total_bal=Double.parseDouble(amount_received)-Double.parseDouble(total_amount);
                        // String.valueOf keeps the full double text, so 50.0 is sent as "50.0",
                        // not as a two-decimal value.
                        total_balance=String.valueOf(total_bal);

                        // The dialog closes before createSale. The progress overlay then takes
                        // over until the server answers.
                        dialogBuilder.dismiss();
                        createSale();
                    }
                });
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        cardViewMpesa=findViewById(R.id.card_view_mpesa);
        cardViewMpesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a reference is asked for here. amount_received and total_balance keep their
                // earlier values and are sent as they are.
                payment_method="2";
                pending_status="0";

                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingCartActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_payment_mpesa, null);

                final EditText editTextReference = dialogView.findViewById(R.id.edit_text_reference);
                final TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                textViewTotalPrice.setText(""+total_amount);

                Button button_cancel = dialogView.findViewById(R.id.button_cancel);
                Button button_continue = dialogView.findViewById(R.id.button_continue);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });
                button_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The typed reference is stored in the field, since createSale reads it
                        // there. An empty entry stops the flow with a toast.
                        payment_reference=editTextReference.getText().toString();
                        if(TextUtils.isEmpty(payment_reference)){
                            Toast.makeText(PendingCartActivity.this,"Enter payment reference",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialogBuilder.dismiss();
                        createSale();
                    }
                });
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        cardViewCard=findViewById(R.id.card_view_card);
        cardViewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the cardViewMpesa view, but with payment code "3".
                payment_method="3";
                pending_status="0";

                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingCartActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_payment_card, null);

                final EditText editTextReference = dialogView.findViewById(R.id.edit_text_reference);
                final TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                textViewTotalPrice.setText(""+total_amount);

                Button button_cancel = dialogView.findViewById(R.id.button_cancel);
                Button button_continue = dialogView.findViewById(R.id.button_continue);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });
                button_continue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        payment_reference=editTextReference.getText().toString();
                        if(TextUtils.isEmpty(payment_reference)){
                            Toast.makeText(PendingCartActivity.this,"Enter payment reference",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialogBuilder.dismiss();
                        createSale();
                    }
                });
                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        cardViewCredit=findViewById(R.id.card_view_credit);
        cardViewCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "null" marks a sale without a customer
                if(customer_id.equalsIgnoreCase("") || customer_id.equalsIgnoreCase("null")){
                    Toast.makeText(PendingCartActivity.this,"Select customer to continue",Toast.LENGTH_LONG).show();
                    return;
                }

                // No dialog appears for credit. createSale is called straight away with the
                // current totals.
                payment_method="1";
                pending_status="0";
                createSale();
            }
        });

        cardViewPending=findViewById(R.id.card_view_pending);
        cardViewPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cart is read fresh from preferences rather than from cartList, so the check
                // reflects what is stored right now.
                List<Cart> cartList=new CartSharedPreference().getCartItems(PendingCartActivity.this);

                if(cartList != null){
                    if(cartList.size() > 0){

                        payment_method="0";
                        // Sends the sale back as pending with payment code "0". createSale still
                        // maps code "0" to payment_status "1" and sends pending_status "1" along
                        // with it.
                        pending_status="1";
                        createSale();

                    }else{
                        Toast.makeText(PendingCartActivity.this,"No items selected",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(PendingCartActivity.this,"No items selected",Toast.LENGTH_LONG).show();
                }
            }
        });

        // cartSharedPreference must be assigned before getItems, which reads through it.
        // getDetails and getSaleItems answer asynchronously and in no fixed order. getTotalAmount
        // inside getItems therefore runs while pending_amount and pending_vat_tax are still "0".
        // When getDetails answers, it runs getTotalAmount again so the cart lines are added to the
        // stored sale's figures.
        cartSharedPreference =new CartSharedPreference();
        getItems();
        getDetails();
       getSaleItems();
    }

    /**
     * Reloads the cart lines from CartSharedPreference, gives the list a new CartAdapter, and
     * attaches a tap listener that opens the edit dialog. It then recomputes the totals and
     * records the count. When the store returns null, no adapter, listener or totals change
     * happens here.
     */
    public void getItems() {

        // Clearing also empties the list the previous adapter holds, because the last run handed
        // that same list to it.
        if(cartList != null && cartList.size() > 0){
            cartList.clear();
        }

        ArrayList<Cart> cartItems = cartSharedPreference.getCartItems(PendingCartActivity.this);
        cartList=cartItems;

        if(cartItems != null){
            cartAdapter=new CartAdapter(PendingCartActivity.this,cartItems);
            recyclerViewCart.setAdapter(cartAdapter);
            // getItems runs again after each edit, each delete and each return from
            // PendingSaleActivity, and every run adds one more touch listener to the same
            // RecyclerView. dialog_count means only the first listener to see a tap opens a
            // dialog.
            recyclerViewCart.addOnItemTouchListener(
                    new MyRecyclerItemClickListener(this, new MyRecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View view, int position) {

                            Log.d("PENDING CART","DISPLAYED");

                            // guards against opening the edit dialog more than once
                            if(dialog_count==0){
                                dialog_count=1;
                                // The line is read from cartList at tap time, and cartList always
                                // points at the most recently loaded list.
                                final Cart item=cartList.get(position);

                                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingCartActivity.this).create();
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.dialog_cart_edit, null);
                                // Any dismissal, including back press or an outside tap, clears
                                // the flag, so the next tap can open a dialog again.
                                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialog_count=0;
                                    }
                                });
                                final EditText editTextQuantity = dialogView.findViewById(R.id.edit_text_quantity);
                                final EditText editTextSellingPrice = dialogView.findViewById(R.id.edit_text_selling_price);
                                final EditText editTextName = dialogView.findViewById(R.id.edit_text_name);
                                final TextView textViewTotal = dialogView.findViewById(R.id.text_view_total_price);
                                editTextQuantity.setText(item.getQuantity());
                                editTextSellingPrice.setText(item.getSelling_price());
                                editTextName.setText(item.getName());
                                // Example: quantity "2" and price "150" show "300.0". The field
                                // text comes straight from String.valueOf of the double.
                                textViewTotal.setText(""+String.valueOf((Double.parseDouble(item.getQuantity()) * Double.parseDouble(item.getSelling_price()))));

                                // Recomputes the preview total while the quantity is typed. Empty
                                // or non-numeric input leaves the last total on screen, and
                                // nothing is saved until Continue.
                                editTextQuantity.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count)
                                    {

                                        double total_amount = 0;

                                        String quantity = s.toString();
                                        if(!quantity.isEmpty()){
                                            String selling_price=editTextSellingPrice.getText().toString();
                                            if(!selling_price.isEmpty()){

                                                try {
                                                    total_amount= Double.parseDouble(quantity) * Double.parseDouble(selling_price);

                                                    textViewTotal.setText(""+String.valueOf(total_amount));
                                                } catch (NumberFormatException e) {
                                                    Log.d("Error", e.getMessage());
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                                  int after){
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });

                                // The same live preview, driven by the price field. It reads the
                                // quantity currently in the other field.
                                editTextSellingPrice.addTextChangedListener(new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count)
                                    {

                                        double total_amount = 0;

                                        String selling_price = s.toString();
                                        if(!selling_price.isEmpty()){
                                            String quantity = editTextQuantity.getText().toString();
                                            if(!quantity.isEmpty()){

                                                try {
                                                    total_amount= Double.parseDouble(selling_price) * Double.parseDouble(quantity);
                                                    textViewTotal.setText(""+String.valueOf(total_amount));
                                                } catch (NumberFormatException e) {
                                                    Log.d("Error", e.getMessage());
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                                  int after){
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });

                                Button button_cancel = dialogView.findViewById(R.id.button_cancel);
                                Button button_continue = dialogView.findViewById(R.id.button_continue);
                                button_cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_count=0;
                                        dialogBuilder.dismiss();
                                    }
                                });

                                final TextView mbutton_delete = dialogView.findViewById(R.id.text_view_delete);
                                mbutton_delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        Log.d("DELETED 1","DELETED STARTED");
                                        // A copy of the line with an empty serial is passed, with
                                        // its position, to removeCartItem.
                                        Cart cart=new Cart(item.getId(),item.getName(),item.getImage(),item.getPurchase_price(),item.getSelling_price(),item.getStock(),item.getQuantity(),"",item.getItem_type(),item.getEnable_tax());

                                        cartSharedPreference.removeCartItem(PendingCartActivity.this,cart,position);
                                        dialogBuilder.dismiss();
                                        // Totals are recomputed from the store after the removal,
                                        // and then the list is rebuilt so positions match the
                                        // remaining lines.
                                        getTotalAmount();
                                        getItems();
                                        dialog_count=0;
                                    }

                                });

                                button_continue.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        String quantity=editTextQuantity.getText().toString();
                                        if(TextUtils.isEmpty(quantity)){
                                            Toast.makeText(PendingCartActivity.this,"Enter quantity",Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        String selling_price =editTextSellingPrice.getText().toString();
                                        if(TextUtils.isEmpty(selling_price)){
                                            Toast.makeText(PendingCartActivity.this,"Enter selling price",Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // Only item_type "0" lines are checked against stock.
                                        // Integer.parseInt requires whole numbers here. Example:
                                        // stock "5" with quantity "6" shows "Available Stock is 5"
                                        // and nothing is saved.
                                        if(item.getItem_type().equalsIgnoreCase("0")) {
                                            if (Integer.parseInt(quantity) > Integer.parseInt(item.getStock())) {
                                                Toast.makeText(PendingCartActivity.this, "Available Stock is " + item.getStock(), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        // The rebuilt line keeps id, name, image, purchase price,
                                        // stock, type and tax flag. It takes the edited price and
                                        // quantity, and its serial is empty.
                                        Cart cart=new Cart(item.getId(),item.getName(),item.getImage(),item.getPurchase_price(),
                                                selling_price,item.getStock(),quantity,"",item.getItem_type(),item.getEnable_tax());

                                        // After the stored line is replaced, the list is reloaded
                                        // first and the totals second, so both reflect the edit.
                                        cartSharedPreference.editCartItem(PendingCartActivity.this,cart);
                                        dialogBuilder.dismiss();
                                        getItems();
                                        getTotalAmount();
                                        dialog_count=0;
                                    }
                                });
                                dialogBuilder.setView(dialogView);
                                dialogBuilder.show();
                            }

                        }

                    })
            );
            // Recomputes the totals from the store on every reload, whether or not getDetails has
            // filled in the stored-sale figures yet.
            getTotalAmount();
            cart_item_count=cartList.size();
        }
    }

    /**
     * Sends the whole sale as edited: the sale-wide total, VAT, the payment fields and the
     * customer. Only on success 1 does it then post one request per cart line and open a receipt
     * screen. The item requests are not awaited: the receipt screen opens, and this activity
     * finishes, while they may still be running, and their results are only logged.
     */
    public void createSale() {

        SharedPreferences sharedPreferences=getSharedPreferences("telepos",MODE_PRIVATE);
        // These locals shadow the user_id field, so the stored user is always the one sent, not
        // the value from sale-details.
        String user_id=sharedPreferences.getString("user_id","user_id");
        String business_id=sharedPreferences.getString("business_id","business_id");

        // An empty customer is sent as the literal text "null", the same marker getDetails uses
        // and the credit check refuses.
        if(customer_id.equalsIgnoreCase("")){
            customer_id="null";
        }

        // Codes "0", "2" and "3" are marked paid. Any other code, in practice "1" from the credit
        // card view, sets payment_status to "0" and sends the reference as "null".
        if(payment_method.equalsIgnoreCase("0")){
            payment_status="1";
        }else if(payment_method.equalsIgnoreCase("2")){
            payment_status="1";
        }else if(payment_method.equalsIgnoreCase("3")){
            payment_status="1";
        }else{
            payment_status="0";
            payment_reference="null";
        }

        Log.d("user_id",user_id);
        Log.d("business_id",business_id);
        Log.d("payment_method",payment_method);
        Log.d("amount",total_amount);
        Log.d("amount_received",amount_received);
        Log.d("balance",total_balance);
        Log.d("vat_tax",vat_tax);
        Log.d("customer_id",customer_id);
        Log.d("payment_status",payment_status);
        Log.d("payment_reference",payment_reference);
        Log.d("pending_status",pending_status);

        // Shown for the sale-edit request and hidden in both callbacks.
        cardViewProgress.setVisibility(View.VISIBLE);

        // "amount" is total_amount, which already includes the stored sale amount plus the cart
        // lines, formatted "0.00" by getTotalAmount.
        AndroidNetworking.post("https://pos-api.example/api/v1/sale-edit")
                .addBodyParameter("id",sale_id)
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("business_id",business_id)
                .addBodyParameter("payment_method", payment_method)
                .addBodyParameter("amount", total_amount)
                .addBodyParameter("amount_received",amount_received)
                .addBodyParameter("balance",total_balance)
                .addBodyParameter("vat_tax",vat_tax)
                .addBodyParameter("customer_id",customer_id)
                .addBodyParameter("payment_status",payment_status)
                .addBodyParameter("payment_reference",payment_reference)
                .addBodyParameter("pending_status",pending_status)
                .setTag("create-item")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Sale Create","Result " +response.toString());
                        try {

                            // Any value other than 1 leaves the user on this screen with a toast,
                            // and the cart is kept for another attempt.
                            int success=response.getInt("success");
                            if(success==1){

                                // The cart is read again from preferences, so the lines sent are
                                // exactly the lines stored at this moment.
                                List<Cart> cartList=new CartSharedPreference().getCartItems(PendingCartActivity.this);

                                if(cartList != null){

                                    for(int i=0;i<cartList.size();i++){

                                        double quantity = Double.parseDouble(cartList.get(i).getQuantity());
                                        double selling_price = Double.parseDouble(cartList.get(i).getSelling_price());
                                        // The line total is worked out here as quantity × selling
                                        // price, and does not come from the stored line.
                                        double total_amount = quantity * selling_price;

                                        final String item_id=cartList.get(i).getId();
                                        String serial_no=cartList.get(i).getSerial_no();

                                        String sale_item_id="";
                                        String qty="0";
                                        String total="0";
                                        boolean item_exists=false;

                                        // items already on the sale are updated, new ones are created
                                        for (int j=0;j<saleItemList.size();j++){
                                            // There is no break in this loop, so if an item_id
                                            // appears on more than one saved line, the last match
                                            // gives the id, quantity and total.
                                            if(item_id.equalsIgnoreCase(saleItemList.get(j).getItem_id())){
                                                sale_item_id=saleItemList.get(j).getId();

                                                qty=saleItemList.get(j).getQuantity();
                                                total=saleItemList.get(j).getTotal_amount();

                                                item_exists=true;
                                            }
                                        }

                                        // a serialized line is always a new line carrying its serial
                                        if(item_exists && serial_no.isEmpty()){

                                            // Example: a saved line with quantity "3" and total
                                            // "300", plus a cart line of 2 at 100, posts quantity
                                            // 5.0, total_amount 500.0 and price 100.0. The cart's
                                            // price is sent as the line price.
                                            double total_qty=quantity + Double.parseDouble(qty);
                                            double total_figure=total_amount + Double.parseDouble(total);

                                            Log.d("SALE ITEM","-------------");
                                            Log.d("ITEM EXISTS","YES");
                                            Log.d("SALE ITEM ID",sale_item_id);
                                            Log.d("user_id",user_id);
                                            Log.d("business_id",business_id);
                                            Log.d("sale_id",sale_id);
                                            Log.d("item_id",item_id);
                                            Log.d("price",String.valueOf(selling_price));
                                            Log.d("quantity",String.valueOf(total_qty));
                                            Log.d("total_amount",String.valueOf(total_figure));

                                            // Updates the existing sale line in place using its
                                            // sale_item_id. The response is only logged.
                                            AndroidNetworking.post("https://pos-api.example/api/v1/sale-item-edit")
                                                    .addBodyParameter("id",sale_item_id)
                                                    .addBodyParameter("user_id",user_id)
                                                    .addBodyParameter("business_id",business_id)
                                                    .addBodyParameter("sale_id",sale_id)
                                                    .addBodyParameter("item_id",item_id)
                                                    .addBodyParameter("price",String.valueOf(selling_price))
                                                    .addBodyParameter("quantity",String.valueOf(total_qty))
                                                    .addBodyParameter("total_amount",String.valueOf(total_figure))
                                                    .setTag("sale-item")
                                                    .setPriority(Priority.HIGH)
                                                    .build()
                                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("Sale Item Create","Result " +response.toString());

                                                        }
                                                        @Override
                                                        public void onError(ANError error) {
                                                            Log.d("ITEM ERROR",error.toString());
                                                        }
                                                    });
                                        }else{

                                            Log.d("SALE ITEM","-------------");
                                            Log.d("ITEM EXISTS","NO");
                                            Log.d("SALE ITEM ID",sale_item_id);
                                            Log.d("user_id",user_id);
                                            Log.d("business_id",business_id);
                                            Log.d("sale_id",sale_id);
                                            Log.d("item_id",item_id);
                                            Log.d("price",String.valueOf(selling_price));
                                            Log.d("quantity",String.valueOf(quantity));
                                            Log.d("total_amount",String.valueOf(total_amount));

                                            // The endpoint depends on whether the line has a
                                            // serial: lines with a serial use
                                            // sale-item-create-serial and pass it along, all
                                            // others use sale-item-create.
                                            AndroidNetworking.post("https://pos-api.example/api/v1/" + (serial_no.isEmpty() ? "sale-item-create" : "sale-item-create-serial"))
                                                    .addBodyParameter("id",user_id)
                                                    .addBodyParameter("serial_no",serial_no)
                                                    .addBodyParameter("user_id",user_id)
                                                    .addBodyParameter("business_id",business_id)
                                                    .addBodyParameter("sale_id",sale_id)
                                                    .addBodyParameter("item_id",item_id)
                                                    .addBodyParameter("price",String.valueOf(selling_price))
                                                    .addBodyParameter("quantity",String.valueOf(quantity))
                                                    .addBodyParameter("total_amount",String.valueOf(total_amount))
                                                    .setTag("sale-item")
                                                    .setPriority(Priority.HIGH)
                                                    .build()
                                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                                        @Override
                                                        public void onResponse(JSONObject response) {
                                                            Log.d("Sale Item Update","Result " +response.toString());

                                                        }
                                                        @Override
                                                        public void onError(ANError error) {
                                                            Log.d("ITEM ERROR",error.toString());
                                                        }
                                                    });
                                        }

                                    }

                                }

                                // Both branches show the same toast and pass sale_id on. A
                                // non-empty cart opens PendingSaleReceiptActivity, and an empty or
                                // missing cart opens SaleReceiptActivity.
                                if (cartList != null && cartList.size()>0){

                                    Gson gson = new Gson();
                                    String json = gson.toJson(cartList);

                                    Toast.makeText(PendingCartActivity.this,"Sale has been updated", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(PendingCartActivity.this, PendingSaleReceiptActivity.class);
                                    intent.putExtra("sale_id",sale_id);
                                    startActivity(intent);
                                    finish();

                                }else{

                                    Toast.makeText(PendingCartActivity.this,"Sale has been updated", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(PendingCartActivity.this, com.cyvorix.pos.activities.sales.SaleReceiptActivity.class);
                                    intent.putExtra("sale_id",sale_id);
                                    startActivity(intent);
                                    finish();

                                }
                            }else{

                                Toast.makeText(PendingCartActivity.this,"Failed to process sale", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Reached when the response lacks "success". The Retry handler is
                            // empty, so the action only dismisses the snackbar.
                            Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // The overlay is hidden so the cashier can pick a payment method again.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("SALE ERROR",error.toString());
                        Snackbar.make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    }
                });
    }

    /**
     * Sums quantity × selling price over the stored cart lines. When VAT is on, it adds the tax
     * part of each tax-enabled line, then adds the stored sale's amount and VAT. It writes
     * total_amount and vat_tax as "0.00" strings and updates the three total views. When the cart
     * store returns null, the fields and views keep their previous values.
     */
    public void getTotalAmount(){

        List<Cart> cartList=new CartSharedPreference().getCartItems(this);

        double total_amount=0;
        double total_vat=0;

        if(cartList != null){
            int count=cartList.size();

            for (int i=0;i<cartList.size();i++){

                double quantity = Double.parseDouble(cartList.get(i).getQuantity());
                double selling_price = Double.parseDouble(cartList.get(i).getSelling_price());

                double single_total = quantity * selling_price;
                total_amount = total_amount + single_total;

                // The flag is read once per line, but it is the same preference key each time, so
                // every line sees the same value.
                SharedPreferences sharedPreferences=  getSharedPreferences("telepos",MODE_PRIVATE);
                boolean vat_enabled=sharedPreferences.getBoolean("business_logo",false);

                if(vat_enabled){

                    if(cartList.get(i).getEnable_tax().equalsIgnoreCase("1")){

                        // tax portion contained in the tax-inclusive selling price
                        double single_vat=(selling_price * 0.122807018) * quantity;
                        total_vat=total_vat+single_vat;
                    }

                }
            }

            // DecimalFormat rounds half-even by default, so each figure is rounded only once, at
            // formatting time.
            DecimalFormat format = new DecimalFormat("0.00");
            double grand_subtotal_amount=total_amount;
            double grand_subtotal_vat=total_vat;

            // Example: pending_amount "1000" and pending_vat_tax "122.81", plus a cart of 2 × 100
            // with tax, give (1000+200) − (122.81+24.5614036) = 1052.6285964, shown as "1052.63".
            double sub_total=(Double.parseDouble(pending_amount)+grand_subtotal_amount)-(Double.parseDouble(pending_vat_tax)+grand_subtotal_vat);

            // The local total_amount shadows the field, hence this.total_amount. The formatted
            // text stored here is what the cash dialog and createSale use. In the example above it
            // becomes "1200.00" and vat_tax becomes "147.37".
            this.total_amount=String.valueOf(format.format((grand_subtotal_amount+Double.parseDouble(pending_amount))));
            vat_tax=String.valueOf(format.format((grand_subtotal_vat+Double.parseDouble(pending_vat_tax))));

            textViewSubTotal.setText(""+format.format(sub_total));
            textViewTotalAmount.setText(""+this.total_amount);
            textViewTax.setText(""+vat_tax);
        }

    }

    /**
     * Fetches the lines already saved on this sale, rebuilds saleItemList from them, and shows
     * them in the second list with a new PendingCartAdapter. createSale reads this list to merge
     * cart lines with saved ones.
     */
    private void getSaleItems() {

        AndroidNetworking.post("https://pos-api.example/api/v1/sale-item-list")
                .addBodyParameter("sale_id", sale_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Item response",response.toString());

                        // Emptied before refilling, so a repeated call does not duplicate saved
                        // lines.
                        if(saleItemList.size() > 0){
                            saleItemList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {

                                // An entry that lacks any of these fields throws before the add
                                // and is left out of saleItemList.
                                JSONObject city = jsonArray.getJSONObject(i);
                                String id = city.getString("id");
                                String name = city.getString("item_name");
                                String image = city.getString("item_image");
                                String item_id = city.getString("item_id");
                                String price = city.getString("price");
                                String quantity = city.getString("quantity");
                                String total_amount = city.getString("total_amount");
                                String serial_no = city.getString("serial_no");
                                String created_at = city.getString("created_at");
                                String updated_at = city.getString("updated_at");

                                // The sale id comes from this activity's field, not from the
                                // response, so every saved line is tied to the sale being edited.
                                SaleItem saleItem = new SaleItem(id, sale_id, item_id, name,
                                        image, price, quantity, total_amount, serial_no, created_at, updated_at);

                                saleItemList.add(saleItem);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        saleItemAdapter = new PendingCartAdapter(PendingCartActivity.this, saleItemList);
                        recyclerViewSaleItem.setAdapter(saleItemAdapter);
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("Item error",error.toString());
                    }
                });
    }

    /**
     * Loads the stored sale header. It sets the stored-sale figures that getTotalAmount adds to
     * the cart, normalises the customer id, shows the raw totals, and then recomputes them with
     * the cart lines included.
     */
    private void getDetails() {

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://pos-api.example/api/v1/sale-details")
                .addBodyParameter("id", sale_id)
                .setTag("item-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        cardViewProgress.setVisibility(View.GONE);

                        Log.d("Results",response.toString());
                        try {

                            receipt_no=response.getString("receipt_no");
                            // Both the base amount and the current total start from the stored
                            // amount. getTotalAmount then overwrites total_amount with the
                            // combined figure.
                            pending_amount=response.getString("amount");
                            total_amount=response.getString("amount");
                            pending_vat_tax=response.getString("vat_tax");
                            customer_id=response.getString("customer_id");
                            customer_name=response.getString("customer_name");

                            // After this step customer_id is either a real id, with its name
                            // shown, or the marker "null". The credit check and createSale rely on
                            // that.
                            if(customer_id.equalsIgnoreCase("null")){
                                customer_id="null";

                            }else if(!customer_id.equalsIgnoreCase("")){
                                textViewCustomerName.setText(customer_name);
                            }else{
                                customer_id="null";
                            }

                            // Kept in the field, but createSale sends the user from preferences
                            // instead.
                            user_id=response.getString("user_id");

                            // Shown unformatted at first, e.g. "1000" − "122.81" displays the raw
                            // double. getTotalAmount replaces it with a "0.00" value when the cart
                            // store returns a list.
                            double sub_total=Double.parseDouble(pending_amount)-Double.parseDouble(pending_vat_tax);

                            textViewSubTotal.setText(""+String.valueOf(sub_total));
                            textViewTotalAmount.setText(""+pending_amount);
                            textViewTax.setText(""+pending_vat_tax);
                            // Run again here because the getTotalAmount inside getItems may have
                            // used the "0" defaults before this response arrived.
                            getTotalAmount();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // On failure pending_amount and pending_vat_tax stay "0", so the totals
                        // reflect only the cart lines.
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ITEM ERROR",error.toString());

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Request code",String.valueOf(requestCode));
        Log.d("Result code",String.valueOf(resultCode));

        if(requestCode== REQUEST_CODE){
            try{

                // A null data intent throws here and is caught and logged, leaving the previous
                // customer unchanged.
                customer_id = data.getStringExtra("customer_id");
                customer_name = data.getStringExtra("customer_name");
                textViewCustomerName.setText(customer_name);

            }catch (Exception e){
                Log.d("Activity error",e.toString());
            }
        }else if(requestCode== REQUEST_CODE_SALE){
            // The cart and totals are reloaded whatever the outcome, since PendingSaleActivity
            // works on the same preference store.
            getItems();
            getTotalAmount();

            // Guarded because getItems can leave cartList null when the store is empty.
            cart_item_count=cartList == null ? 0 : cartList.size();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
