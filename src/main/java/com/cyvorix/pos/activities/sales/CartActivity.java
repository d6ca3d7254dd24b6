/*
 * Shows the stored cart, lets the cashier edit or remove lines, and turns the cart into a sale on
 * the server. getItems loads the cart from CartSharedPreference into the list and adapter and then
 * calls getTotalAmount. getTotalAmount fills total_amount and vat_tax, which the payment dialogs
 * and createSale read later. Each payment card checks the stored cart, sets payment_method and the
 * fields its dialog collects, then calls createSale. createSale posts the sale header, then posts
 * one item request per cart line, and opens the receipt screen. The sale request is built from
 * shared mutable String fields, so a value a dialog sets before createSale is the value that gets
 * sent.
 */
package com.cyvorix.pos.activities.sales;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.CartAdapter;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String fields below hold the current sale parameters. They persist between dialogs, so a
 * value set by one payment attempt stays until something overwrites it.
 */
public class CartActivity extends BaseActivity {

    /**
     * Row holding the tax figure; onCreate shows it only when the boolean stored under
     * "business_logo" in the "telepos" preferences is true.
     */
    LinearLayout linearLayoutVat;

    //for card
    CardView cardViewCash;
    /**
     * Each payment card gets a click listener in onCreate that sets payment_method to its own code
     * before createSale runs: cash "0", credit "1", mpesa "2", card "3", installment "4".
     */
    CardView cardViewMpesa;
    CardView cardViewInstallment;
    CardView cardViewCard;
    CardView cardViewCredit;
    CardView cardViewPending;

    //for progress
    CardView cardViewProgress;

    //root layout for snackbars
    RelativeLayout relativeLayout;

    //for items
    private RecyclerView recyclerViewCart;
    /**
     * Rebuilt on every getItems call around the freshly loaded list, rather than updated in place.
     */
    private CartAdapter cartAdapter;
    // The row-tap listener of the latest load; each load replaces it so a tap opens one edit dialog
    private MyRecyclerItemClickListener cartClickListener;
    /**
     * Replaced, not refilled, by getItems with the list returned from storage, so it can become
     * null when storage returns null.
     */
    private List<Cart> cartList = new ArrayList<>();
    int cart_item_count = 0;
    /**
     * Assigned near the end of onCreate; getItems dereferences it, so it must be set before the
     * first getItems call.
     */
    CartSharedPreference cartSharedPreference;

    //for list
    TextView textViewSubTotal, textViewTotal, textViewTotalAmount, textViewTax, textViewCustomerName;

    //for result
    public static final int REQUEST_CODE = 11;
    public static final int RESULT_CODE = 12;

    /**
     * Extra keys onActivityResult reads from the result Intent of the customer picker.
     */
    public static final String CUSTOMER_ID = "customer_id";
    public static final String CUSTOMER_NAME = "customer_name";

    /**
     * Empty means no customer chosen; the credit and installment cards refuse to open their
     * dialogs while it is empty, and createSale sends the text "null" in its place.
     */
    String customer_id = "";
    String customer_name = "";

    //parameters
    String sub_total = "0";
    /**
     * Set by getTotalAmount as a "0.00" style string with a dot decimal, so the dialogs can read
     * it back with Double.parseDouble.
     */
    String total_amount = "0";
    /**
     * Only the cash dialog assigns this (amount received minus total); other payment methods send
     * whatever value it last held.
     */
    String total_balance = "0";

    /**
     * Set by each card listener just before its dialog opens; createSale maps it to
     * payment_status.
     */
    String payment_method = "";
    /**
     * Only the cash dialog sets this, from the text the cashier typed.
     */
    String amount_received = "0";
    /**
     * Never set by the dialogs; createSale derives it from payment_method right before building
     * the request.
     */
    String payment_status = "0";
    /**
     * Typed in the mpesa and card dialogs; createSale overwrites it with "null" for every method
     * other than "0", "2" and "3".
     */
    String payment_reference = "";
    /**
     * Total tax of the cart as formatted by getTotalAmount.
     */
    String vat_tax = "0";
    /**
     * "1" only for the duration of the pending card's createSale call.
     */
    String pending_status = "0";
    /**
     * Set by the installment dialog; also sent with every sale and passed on to the receipt screen
     * as paid_amount.
     */
    String installment_amount = "0";

    /**
     * Binds the views, sets up the listeners for back, customer, each payment card and pending,
     * then loads the cart. All network results arrive later through callbacks that update views on
     * this activity.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_cart);

        relativeLayout = findViewById(R.id.relative_layout);

        //progress
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Hidden until a network request starts; createSale and the credit lookup show it and hide
        // it again in their callbacks.
        cardViewProgress.setVisibility(View.GONE);

        //for recycler view
        recyclerViewCart = findViewById(R.id.recycler_view);
        // Vertical list; the adapter is attached later in getItems each time the cart reloads.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewCart.setLayoutManager(mLayoutManager);
        recyclerViewCart.setItemAnimator(new DefaultItemAnimator());

        //for list
        textViewTotal = findViewById(R.id.text_view_subtotal);
        textViewSubTotal = findViewById(R.id.text_view_sub_total);
        textViewTotalAmount = findViewById(R.id.text_view_total_amount);
        textViewTax = findViewById(R.id.text_view_tax);
        textViewCustomerName = findViewById(R.id.customer_name);
        linearLayoutVat = findViewById(R.id.linear_layout_vat);


        //get business details
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Read once here for the row's visibility; getTotalAmount reads the same key again for the
        // tax maths, so both stay in step only while the stored value does not change mid-screen.
        boolean is_vat_registered = sharedPreferences.getBoolean("business_logo", false);

        if (is_vat_registered){
            linearLayoutVat.setVisibility(View.VISIBLE);
        }else {
            linearLayoutVat.setVisibility(View.GONE);
        }

        //back
        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //add customer
        LinearLayout linearLayoutCustomer = findViewById(R.id.linear_layout_customer);
        linearLayoutCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CartActivity.this,CustomerSaleActivity.class);
                // The picker's answer comes back through onActivityResult under REQUEST_CODE,
                // which fills customer_id and the name label.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        //define card
        cardViewCash = findViewById(R.id.card_view_cash);
        cardViewCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the cart straight from storage rather than cartList, so the check reflects
                // the last saved state even if the list view is stale.
                List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                if (cart!=null){

                    if (cart.size() > 0 ){

                        // Cash code; createSale maps it to payment_status "1".
                        payment_method = "0";

                        //custom alert dialog
                        final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_payment_cash, null);

                        EditText editTextAmountReceived = dialogView.findViewById(R.id.edit_text_amount_received);
                        // Prefilled with the full total so an exact payment needs only a tap on
                        // continue.
                        editTextAmountReceived.setText(total_amount);
                        TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                        textViewTotalPrice.setText(""+total_amount);

                        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                        Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                        //cancel
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        });

                        //continue
                        buttonContinue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                amount_received = editTextAmountReceived.getText().toString();

                                if (TextUtils.isEmpty(amount_received)){

                                    Toast.makeText(CartActivity.this,"Enter amount received",Toast.LENGTH_SHORT).show();

                                }else {

                                    //get amount in double
                                    double total = Double.parseDouble(total_amount);
                                    // Both strings are parsed here; total_amount is always in
                                    // dot-decimal form from getTotalAmount, while a non-numeric
                                    // typed value makes parseDouble throw.
                                    double receivedAmount = Double.parseDouble(amount_received);

                                    // Equal amounts are accepted; only an amount below the total
                                    // is rejected and the dialog stays open.
                                    if(total <= receivedAmount){

                                        // Example: total 150.00 and 200 received gives 50.0,
                                        // stored as the string "50.0" and sent as balance.
                                        double initialBalance = receivedAmount - total;
                                        total_balance = String.valueOf(initialBalance);

                                        dialogBuilder.dismiss();

                                        // The dialog is dismissed first so a failing sale leaves
                                        // only the snackbar or toast on screen.
                                        createSale();

                                    }else {
                                        Toast.makeText(CartActivity.this,"Amount tendered lower than sale amount",Toast.LENGTH_SHORT).show();

                                    }

                                }

                            }
                        });
                        //setup dialog view
                        dialogBuilder.setView(dialogView);

                        //display dialog
                        dialogBuilder.show();

                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }else {
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"No items selected",duration).show();
                }

            }
        });

        //mpesa
        cardViewMpesa = findViewById(R.id.card_view_mpesa);
        cardViewMpesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                if (cart!=null){

                    if (cart.size() > 0 ){

                        // Mpesa code; needs a reference but no amount, and createSale treats it as
                        // paid.
                        payment_method = "2";

                        //custom alert dialog
                        final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_payment_mpesa, null);

                        EditText editTextReference = dialogView.findViewById(R.id.edit_text_reference);
                        TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                        textViewTotalPrice.setText(""+total_amount);

                        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                        Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                        //cancel
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        });

                        //continue
                        buttonContinue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Only emptiness is checked; any non-empty text is accepted and
                                // sent as payment_reference.
                                payment_reference = editTextReference.getText().toString();

                                if (TextUtils.isEmpty(payment_reference)){

                                    Toast.makeText(CartActivity.this,"Enter payment reference",Toast.LENGTH_SHORT).show();

                                }else {

                                    dialogBuilder.dismiss();

                                    createSale();

                                }

                            }
                        });
                        //setup dialog view
                        dialogBuilder.setView(dialogView);

                        //display dialog
                        dialogBuilder.show();

                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }else {
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"No items selected",duration).show();
                }

            }
        });

        //installment
        cardViewInstallment = findViewById(R.id.card_view_installment);
        cardViewInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Installment sales are tied to a customer, so the dialog is never built while
                // customer_id is empty.
                if (customer_id.equalsIgnoreCase("")){
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"Select customer to continue",duration).show();
                }else {

                    List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                    if (cart!=null){

                        if (cart.size() > 0 ){

                            // Installment code; createSale sets payment_status to "0" and
                            // payment_reference to "null" for it.
                            payment_method = "4";

                            //custom alert dialog
                            final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_payment_installment, null);

                            EditText editTextAmount = dialogView.findViewById(R.id.edit_text_amount);
                            TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                            textViewTotalPrice.setText(""+total_amount);

                            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                            Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                            //cancel
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.dismiss();
                                }
                            });

                            //continue
                            buttonContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Only checked for emptiness; the amount is not compared with
                                    // the total here, and it becomes both the installment_amount
                                    // parameter and the receipt's paid_amount.
                                    installment_amount = editTextAmount.getText().toString();

                                    if (TextUtils.isEmpty(installment_amount)){

                                        Toast.makeText(CartActivity.this,"Enter amount",Toast.LENGTH_SHORT).show();

                                    }else {

                                        dialogBuilder.dismiss();

                                        createSale();

                                    }

                                }
                            });
                            //setup dialog view
                            dialogBuilder.setView(dialogView);

                            //display dialog
                            dialogBuilder.show();

                        }else {
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(CartActivity.this,"No items selected",duration).show();
                        }

                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }

            }
        });

        //card
        cardViewCard = findViewById(R.id.card_view_card);
        cardViewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                if (cart!=null){

                    if (cart.size() > 0 ){

                        // Card code; like mpesa it needs a reference and is treated as paid.
                        payment_method = "3";

                        //custom alert dialog
                        final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_payment_card, null);

                        EditText editTextReference = dialogView.findViewById(R.id.edit_text_reference);
                        TextView textViewTotalPrice = dialogView.findViewById(R.id.text_view_total_price);
                        textViewTotalPrice.setText(""+total_amount);

                        Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                        Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                        //cancel
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        });

                        //continue
                        buttonContinue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                payment_reference = editTextReference.getText().toString();

                                if (TextUtils.isEmpty(payment_reference)){

                                    Toast.makeText(CartActivity.this,"Enter payment reference",Toast.LENGTH_SHORT).show();

                                }else {

                                    dialogBuilder.dismiss();

                                    createSale();

                                }

                            }
                        });
                        //setup dialog view
                        dialogBuilder.setView(dialogView);

                        //display dialog
                        dialogBuilder.show();

                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }else {
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"No items selected",duration).show();
                }

            }
        });

        //credit
        cardViewCredit = findViewById(R.id.card_view_credit);
        cardViewCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Credit is tied to a customer, the same as installment, because the limit lookup
                // below needs customer_id.
                if (customer_id.equalsIgnoreCase("")){
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"Select customer to continue",duration).show();
                }else {

                    List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                    if (cart!=null){

                        if (cart.size() > 0 ){

                            // Credit code; createSale marks it unpaid and replaces the reference
                            // with "null".
                            payment_method = "1";

                            //custom alert dialog
                            final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_payment_credit, null);

                            Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                            Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                            //cancel
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.dismiss();
                                }
                            });

                            //continue
                            buttonContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Credit needs no input; the guard is the limit check that may
                                    // hide this button once the server answers.
                                    dialogBuilder.dismiss();

                                    createSale();

                                }
                            });

                            //obtain credit values
                            final TextView textViewTotalBalance = dialogView.findViewById(R.id.text_view_total_balance);
                            final TextView textViewCreditLimit = dialogView.findViewById(R.id.text_view_credit_limit);
                            final TextView textViewAvailableLimit = dialogView.findViewById(R.id.text_view_available_limit);

                            //get business details
                            SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                            // When nothing is stored, the literal default string is what reaches
                            // the server.
                            String business_id = sharedPreferences.getString("business_id", "business_id");


                            // The dialog opens right away while this request runs; until the
                            // response arrives the continue button keeps whatever visibility the
                            // layout gives it.
                            cardViewProgress.setVisibility(View.VISIBLE);

                            //connect to server to obtain credit information
                            AndroidNetworking.post("https://pos-api.example/api/v1/customer-credit-limit")
                                    .addBodyParameter("business_id",business_id)
                                    .addBodyParameter("customer_id",customer_id)
                                    .setTag("business-details")
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject result) {

                                            cardViewProgress.setVisibility(View.GONE);
                                            Log.d("Results", result.toString());
                                            try {

                                                // All four keys must be present; if one is missing
                                                // getString throws, the catch only prints the trace,
                                                // and the button visibility is left untouched.
                                                String enableCreditLimit = result.getString("enable_credit_limit");
                                                String creditLimit = result.getString("credit_limit");
                                                String pendingBalance = result.getString("pending_balance");
                                                String availableLimit = result.getString("available_limit");

                                                textViewTotalBalance.setText(""+pendingBalance);
                                                textViewCreditLimit.setText(""+creditLimit);
                                                textViewAvailableLimit.setText(""+availableLimit);

                                                // Only "1" enforces the limit; any other value shows
                                                // continue regardless of the figures.
                                                if (enableCreditLimit.equalsIgnoreCase("1")){

                                                    double available_amount = Double.valueOf(availableLimit);
                                                    double total_sale = Double.parseDouble(total_amount);

                                                    // Example: available 500 and total 450 shows
                                                    // continue; available 400 hides it and shows a
                                                    // toast, so the sale cannot be finished from this
                                                    // dialog.
                                                    if(available_amount >= total_sale){
                                                        buttonContinue.setVisibility(View.VISIBLE);
                                                    }else {
                                                        buttonContinue.setVisibility(View.GONE);
                                                        int duration = Toast.LENGTH_LONG;
                                                        Toast.makeText(CartActivity.this,"No limit available to complete transaction",duration).show();
                                                    }

                                                }else {
                                                    buttonContinue.setVisibility(View.VISIBLE);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // handle error
                                            cardViewProgress.setVisibility(View.GONE);
                                            // A failed lookup only hides the progress card; the
                                            // labels stay empty and the continue button keeps its
                                            // layout visibility.
                                            Log.d("LIMIT ERROR", anError.toString());
                                        }

                                    });

                            //setup dialog view
                            dialogBuilder.setView(dialogView);

                            //display dialog
                            dialogBuilder.show();

                        }else {
                            int duration = Toast.LENGTH_LONG;
                            Toast.makeText(CartActivity.this,"No items selected",duration).show();
                        }

                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }

            }
        });

        //pending
        cardViewPending = findViewById(R.id.card_view_pending);
        cardViewPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                if (cart!=null){

                    if (cart.size() > 0 ){

                        // Pending sales go out with the cash code and no dialog.
                        payment_method = "0";
                        // createSale reads pending_status while building the request
                        // synchronously, so resetting it on the next line does not change what is
                        // sent; it only keeps later sales from being flagged pending.
                        pending_status = "1";
                        createSale();
                        pending_status = "0";


                    }else {
                        int duration = Toast.LENGTH_LONG;
                        Toast.makeText(CartActivity.this,"No items selected",duration).show();
                    }

                }else {
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(CartActivity.this,"No items selected",duration).show();
                }

            }
        });

        // Must come before getItems, which uses this field.
        cartSharedPreference = new CartSharedPreference();

        //get items
        getItems();

    }

    //for recycler view
    public void getItems(){

        //clear list
        if (cartList.size() > 0){
            // Empties the list the current adapter holds, right before the field is pointed at a
            // new list.
            cartList.clear();
        }

        // Returns the stored cart; the null check below handles the case of no cart at all.
        final ArrayList<Cart> cart = cartSharedPreference.getCartItems(this);

        cartList = cart;

        // With no stored cart the old adapter, listener and totals are left as they were.
        if (cartList != null){

            // A new adapter over the new list, so positions seen by the click listener match what
            // is drawn.
            cartAdapter = new CartAdapter(this, cartList);
            recyclerViewCart.setAdapter(cartAdapter);

            if (cartClickListener != null) {
                // Without removing the old listener, each reload would stack another one and a
                // single tap would open several edit dialogs.
                recyclerViewCart.removeOnItemTouchListener(cartClickListener);
            }
            recyclerViewCart.addOnItemTouchListener(cartClickListener = new MyRecyclerItemClickListener(this, new MyRecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, final int position) {

                    // Position indexes the cartList of this load; getItems replaces the list after
                    // every edit or delete, so the index stays in step with the adapter.
                    final Cart item = cartList.get(position);

                    //custom alert dialog
                    final AlertDialog dialogBuilder = new AlertDialog.Builder(CartActivity.this).create();
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_cart_edit, null);

                    final EditText editTextQuantity = dialogView.findViewById(R.id.edit_text_quantity);
                    final EditText editTextSellingPrice = dialogView.findViewById(R.id.edit_text_selling_price);
                    EditText editTextName = dialogView.findViewById(R.id.edit_text_name);
                    final TextView textViewTotal = dialogView.findViewById(R.id.text_view_total_price);

                    // Quantity and price are stored as strings, so they go into the fields as is.
                    editTextQuantity.setText(item.getQuantity());
                    editTextSellingPrice.setText(item.getSelling_price());
                    editTextName.setText(item.getName());

                    //calculate total amount
                    String strQty = item.getQuantity();
                    String strPrice = item.getSelling_price();
                    // Example: quantity "2" and price "25.5" give 51.0 in the total label; a
                    // non-numeric stored value throws here, outside any try.
                    double dbQty = Double.parseDouble(strQty);
                    double dbPrice = Double.parseDouble(strPrice);

                    double dbOutput = dbQty * dbPrice;

                    textViewTotal.setText(""+String.valueOf(dbOutput));

                    //add text changelistener

                    //quantity change
                    editTextQuantity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Recomputes the line total on every keystroke; an empty field leaves
                            // the last total, and text that does not parse is logged and also
                            // leaves it.
                            String strQuantity = s.toString();

                            if (!strQuantity.isEmpty()){

                                String strSellingPrice = editTextSellingPrice.getText().toString();

                                if (!strSellingPrice.isEmpty()){

                                    try {
                                        double dbQuantity = Double.parseDouble(strQuantity);
                                        double dbSellingPrice = Double.parseDouble(strSellingPrice);

                                        double dbTotal = dbQuantity * dbSellingPrice;

                                        textViewTotal.setText(""+String.valueOf(dbTotal));
                                    } catch (NumberFormatException e) {
                                        Log.d("Error", e.getMessage());
                                    }

                                }

                            }

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    //selling price change
                    editTextSellingPrice.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Mirror of the quantity watcher, so editing either field keeps the
                            // total label current.
                            String strSellingPrice = s.toString();

                            if (!strSellingPrice.isEmpty()){

                                String strQuantity= editTextQuantity.getText().toString();

                                if (!strQuantity.isEmpty()){

                                    try {
                                        double dbQuantity = Double.parseDouble(strQuantity);
                                        double dbSellingPrice = Double.parseDouble(strSellingPrice);

                                        double dbTotal = dbQuantity * dbSellingPrice;

                                        textViewTotal.setText(""+String.valueOf(dbTotal));
                                    } catch (NumberFormatException e) {
                                        Log.d("Error", e.getMessage());
                                    }

                                }

                            }

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                    Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                    //cancel
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogBuilder.dismiss();
                        }
                    });

                    TextView textViewDelete = dialogView.findViewById(R.id.text_view_delete);

                    //delete
                    textViewDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Rebuilds the line with its stored fields and an empty serial so
                            // storage can match and remove it; position is passed along as well.
                            Cart finalItem = new Cart(item.getId(), item.getName(), item.getImage(),item.getPurchase_price(), item.getSelling_price(), item.getStock(), item.getQuantity(), "",item.getItem_type(),item.getEnable_tax());
                            cartSharedPreference.removeCartItem(CartActivity.this,finalItem,position);

                            // Totals are recomputed before the reload, and getItems recomputes
                            // them again once it rebuilds the list.
                            dialogBuilder.dismiss();

                            //get total cart amount
                            getTotalAmount();

                            //reset list
                            getItems();

                        }
                    });

                    //continue
                    buttonContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Validation runs in order: quantity present, price present, then a
                            // stock check for type "0" items only.
                            String addQuantity = editTextQuantity.getText().toString();

                            if (TextUtils.isEmpty(addQuantity)){

                                Toast.makeText(CartActivity.this,"Enter quantity",Toast.LENGTH_SHORT).show();

                            }else {

                                String addSellingPrice = editTextSellingPrice.getText().toString();

                                if (TextUtils.isEmpty(addSellingPrice)){

                                    Toast.makeText(CartActivity.this,"Enter selling price",Toast.LENGTH_SHORT).show();

                                }else {

                                    if (item.getItem_type().equalsIgnoreCase("0")){
                                        // Integer parsing: example stock "5" with quantity "6"
                                        // shows "Available Stock is 5" and leaves the dialog open;
                                        // "5" is accepted. A decimal quantity such as "1.5" throws
                                        // here.
                                        if (Integer.parseInt(addQuantity) > Integer.parseInt(item.getStock())){
                                            Toast.makeText(CartActivity.this,"Available Stock is "+item.getStock(),Toast.LENGTH_SHORT).show();
                                        }else {

                                            //add to cart

                                            Cart finalItem = new Cart(item.getId(), item.getName(), item.getImage(),item.getPurchase_price(), addSellingPrice, item.getStock(), addQuantity, "",item.getItem_type(),item.getEnable_tax());
                                            // Saves the edited quantity and price with an empty
                                            // serial, then the list and totals are reloaded from
                                            // storage.
                                            cartSharedPreference.editCartItem(CartActivity.this,finalItem);


                                            dialogBuilder.dismiss();

                                            //reset list
                                            getItems();

                                            //get total cart amount
                                            getTotalAmount();

                                        }
                                    }else {

                                        //add to cart

                                        Cart finalItem = new Cart(item.getId(), item.getName(), item.getImage(),item.getPurchase_price(), addSellingPrice, item.getStock(), addQuantity, "",item.getItem_type(),item.getEnable_tax());
                                        // Items of any other type skip the stock check and are
                                        // saved directly.
                                        cartSharedPreference.editCartItem(CartActivity.this,finalItem);

                                        dialogBuilder.dismiss();

                                        //reset list
                                        getItems();

                                        //get total cart amount
                                        getTotalAmount();
                                    }

                                }

                            }
                        }
                    });

                    dialogBuilder.setView(dialogView);

                    dialogBuilder.show();
                }

            }));

            //get total cart amount
            getTotalAmount();

            // Line count of the list just loaded.
            cart_item_count = cartList.size();

        }

    }

    //create sale
    public void createSale(){

        //get business details
        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
        // Missing values fall back to the literal default strings, which are sent as they are.
        String user_id = sharedPreferences.getString("user_id", "user_id");
        String business_id = sharedPreferences.getString("business_id", "business_id");

        String sale_customer_id = customer_id;
        // The server receives the text "null" when no customer was picked.
        if (customer_id.equalsIgnoreCase("")){

            sale_customer_id = "null";

        }

        //check payment method
        if (payment_method.equalsIgnoreCase("0")){

            // Cash, mpesa and card are sent as paid.
            payment_status = "1";

        }else if(payment_method.equalsIgnoreCase("2")){

            payment_status = "1";

        }else if(payment_method.equalsIgnoreCase("3")){

            payment_status = "1";

        }else {

            // Every other method (credit, installment) is sent as unpaid, and its reference is
            // replaced so stale text from an earlier dialog is not sent.
            payment_status = "0";
            payment_reference = "null";

        }


        Log.d("user_id", user_id);
        Log.d("business_id", business_id);
        Log.d("payment_method", payment_method);
        Log.d("amount", total_amount);
        Log.d("amount_received", amount_received);
        Log.d("balance", total_balance);
        Log.d("vat_tax", vat_tax);
        Log.d("customer_id", sale_customer_id);
        Log.d("payment_status", payment_status);
        Log.d("payment_reference", payment_reference);
        Log.d("pending_status", pending_status);


        // Shown while the sale request runs; both callbacks hide it.
        cardViewProgress.setVisibility(View.VISIBLE);

        //connect to server
        AndroidNetworking.post("https://pos-api.example/api/v1/sale-create")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("business_id",business_id)
                .addBodyParameter("payment_method",payment_method)
                .addBodyParameter("amount",total_amount)
                .addBodyParameter("amount_received",amount_received)
                .addBodyParameter("balance",total_balance)
                .addBodyParameter("vat_tax",vat_tax)
                .addBodyParameter("customer_id",sale_customer_id)
                .addBodyParameter("payment_status",payment_status)
                .addBodyParameter("payment_reference",payment_reference)
                .addBodyParameter("pending_status",pending_status)
                .addBodyParameter("installment_amount",installment_amount)
                .setTag("create-item")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject result) {

                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Sale Create", "Result "+result.toString());

                        try{

                            // Only success == 1 counts; any other value shows the failure toast,
                            // and a missing key lands in the JSONException branch.
                            int status = result.getInt("success");
                            if (status == 1){

                                //get sale id
                                String sale_id = result.getString("sale_id");

                                //create each sale item
                                List<Cart> cart = new CartSharedPreference().getCartItems(CartActivity.this);

                                // Items are read again from storage, not from cartList, so the
                                // lines posted are exactly the ones saved.
                                if (cart!=null){

                                    for (int i=0; i< cart.size(); i++){

                                        // Each line's total is quantity times price, computed
                                        // again here; example: 3 × 10.0 sends total_amount "30.0".
                                        double dbAddQuantity = Double.parseDouble(cart.get(i).getQuantity());
                                        double dbSellingPrice = Double.parseDouble(cart.get(i).getSelling_price());
                                        double dbTotal = dbAddQuantity * dbSellingPrice;

                                        String item_id = cart.get(i).getId();
                                        String serial_no = cart.get(i).getSerial_no();

                                        // Lines without a serial use the plain item endpoint;
                                        // lines with one use the serial endpoint, which also sends
                                        // serial_no.
                                        if (serial_no.isEmpty()){

                                            //connect to server to add sale item
                                            AndroidNetworking.post("https://pos-api.example/api/v1/sale-item-create")
                                                    .addBodyParameter("user_id",user_id)
                                                    .addBodyParameter("business_id",business_id)
                                                    .addBodyParameter("sale_id",sale_id)
                                                    .addBodyParameter("item_id",item_id)
                                                    .addBodyParameter("price",String.valueOf(dbSellingPrice))
                                                    .addBodyParameter("quantity", String.valueOf(dbAddQuantity))
                                                    .addBodyParameter("total_amount", String.valueOf(dbTotal))
                                                    .setTag("sale-item")
                                                    .setPriority(Priority.HIGH)
                                                    .build()
                                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                                        @Override
                                                        public void onResponse(JSONObject result) {

                                                            // Item responses are only logged; nothing waits for
                                                            // them, and a failed item does not undo the sale.
                                                            Log.d("Sale Item Create", "Result "+result.toString());

                                                        }

                                                        @Override
                                                        public void onError(ANError anError) {
                                                            // handle error
                                                            Log.d("ITEM ERROR", anError.toString());

                                                        }
                                                    });

                                        }else {

                                            //connect to server
                                            AndroidNetworking.post("https://pos-api.example/api/v1/sale-item-create-serial")
                                                    .addBodyParameter("user_id",user_id)
                                                    .addBodyParameter("business_id",business_id)
                                                    .addBodyParameter("sale_id",sale_id)
                                                    .addBodyParameter("item_id",item_id)
                                                    .addBodyParameter("price",String.valueOf(dbSellingPrice))
                                                    .addBodyParameter("quantity", String.valueOf(dbAddQuantity))
                                                    .addBodyParameter("serial_no",serial_no)
                                                    .addBodyParameter("total_amount", String.valueOf(dbTotal))
                                                    .setTag("sale-item")
                                                    .setPriority(Priority.HIGH)
                                                    .build()
                                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                                        @Override
                                                        public void onResponse(JSONObject result) {

                                                            Log.d("Sale Item Create", "Result "+result.toString());

                                                        }

                                                        @Override
                                                        public void onError(ANError anError) {
                                                            // handle error
                                                            Log.d("ITEM ERROR", anError.toString());

                                                        }
                                                    });

                                        }

                                    }

                                }

                                // Runs right after the item requests are queued, without waiting
                                // for their replies.
                                int duration = Toast.LENGTH_LONG;
                                Toast.makeText(CartActivity.this,"Sale has been processed",duration).show();

                                // The receipt screen gets the new sale_id plus installment_amount
                                // as paid_amount; finish removes the cart from the back stack.
                                Intent intent = new Intent(CartActivity.this,PendingSaleReceiptActivity.class);
                                intent.putExtra("sale_id",sale_id);
                                intent.putExtra("paid_amount",installment_amount);
                                startActivity(intent);
                                finish();

                            }else {
                                int duration = Toast.LENGTH_LONG;
                                Toast.makeText(CartActivity.this,"Failed to process sale",duration).show();
                            }

                        } catch (JSONException e) {
                            // A reply that is not the expected JSON shape lands here; the progress
                            // card is already hidden, and the Retry action does nothing when
                            // tapped.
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
                        // handle error
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("SALE ERROR", anError.toString());
                        // Network or server failures leave the cart and dialog state untouched, so
                        // the cashier can pick a payment card again.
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

    //total amount
    public void getTotalAmount(){

        List<Cart> cartItems = new ArrayList<>();

        // Read from storage rather than cartList, so totals match what createSale will send.
        List<Cart> cart = new CartSharedPreference().getCartItems(this);

        if (cart != null){

            int cartSize = cart.size();

            //running totals
            double dbTotal = 0;
            // Tax is accumulated separately so the subtotal can be shown as total minus tax.
            double dbTax = 0;

            for (int i=0; i<cart.size(); i++){

                String strAddQuantity = cart.get(i).getQuantity();
                String strSellingPrice = cart.get(i).getSelling_price();

                // Unparseable stored numbers throw here and stop the totals from updating.
                double dbAddQuantity = Double.parseDouble(strAddQuantity);
                double dbSellingPrice = Double.parseDouble(strSellingPrice);

                double dbTotalAmount = dbAddQuantity * dbSellingPrice;

                dbTotal = dbTotal + dbTotalAmount;


                    //get business details
                    SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                    // Same key as onCreate reads; when it is false no tax is added, so subtotal
                    // equals total.
                    boolean is_vat_registered = sharedPreferences.getBoolean("business_logo", false);
                    if (is_vat_registered){

                        String strEnableTax = cart.get(i).getEnable_tax();

                        // Only lines whose enable_tax is "1" add tax.
                        if (strEnableTax.equalsIgnoreCase("1")){

                            //VAT share of a VAT-inclusive price (14/114)
                            double total_vat = dbSellingPrice * 0.122807018 * dbAddQuantity;

                            // Example: price 114 and quantity 2 add about 28.00 tax, since 114 ×
                            // 0.122807018 is about 14.00 per unit.
                            dbTax += total_vat;

                        }

                    }

            }

            // Locale.US forces a dot decimal separator, so total_amount can later be read back by
            // Double.parseDouble whatever the device locale; example: 51 becomes "51.00".
            DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

            total_amount = String.valueOf(formatter.format(dbTotal));
            // vat_tax is also kept as a string, ready to be sent unchanged by createSale.
            vat_tax = String.valueOf(formatter.format(dbTax));

            //update total amount
            textViewSubTotal.setText(""+formatter.format(dbTotal - dbTax));
            // Example: total 228.00 and tax 28.00 show a subtotal of 200.00.
            textViewTotalAmount.setText(""+total_amount);
            textViewTax.setText(""+vat_tax);


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String strrequestCode = String.valueOf(requestCode);
        String strresultCode = String.valueOf(resultCode);

        Log.d("Request code", strrequestCode);
        Log.d("Result code", strresultCode);

        // Only the request code is checked, not the result code. If the picker returns no Intent,
        // getStringExtra throws, the catch logs it, and the previous customer stays selected.
        if (requestCode == REQUEST_CODE){

            try{
                // The picker is expected to return the id and name under CUSTOMER_ID and
                // CUSTOMER_NAME; the name goes straight to the label.
                customer_id = data.getStringExtra(CUSTOMER_ID);
                customer_name = data.getStringExtra(CUSTOMER_NAME);
                textViewCustomerName.setText(customer_name);

            }catch (Exception e){
                Log.d("Activity error", e.toString());
            }

        }

    }

}
