/*
 * Shows one sale's receipt fetched from a REST API and prints it on a Bluetooth printer in one of
 * three layouts, chosen by the saved paper size. myCustomOnCreate wires the views and buttons,
 * then starts getDetails and getSaleItems. Their callbacks fill the string fields and
 * saleItemList, which the print paths read later. The "58_orange" and fallback layouts print at
 * once through the ESC/POS library. The 80 mm layout goes through a device picker,
 * onActivityResult, optional bonding watched by boundDeviceReceiver and initPrinter, and bHandler
 * prints it when the printer reports it is connected.
 */
package com.cyvorix.pos.activities.sales;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android_print_sdk.Barcode;
import com.android_print_sdk.PrinterType;
import com.android_print_sdk.Table;
import com.android_print_sdk.bluetooth.BluetoothPrinter;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.MainActivity;
import com.cyvorix.pos.ManagerHomeActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.SaleHomeActivity;
import com.cyvorix.pos.activities.settings.BluetoothDevicesActivity;
import com.cyvorix.pos.adapters.SaleItemAdapter;
import com.cyvorix.pos.models.SaleItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loaded sale as plain strings that all start as "", so any print before getDetails
 * succeeds would carry blank values; the print button only appears after a successful load.
 */
public class SaleReceiptActivity extends BaseActivity {

    /**
     * Request code for the device picker; onActivityResult acts only on this code, and only with
     * RESULT_OK.
     */
    private static final int REQUEST_CONNECT_DEVICE = 401;

    private static final String TAG = "SaleReceiptActivity";

    /**
     * Shared by every instance of this screen. initPrinter closes the previous printer before
     * replacing it, and bHandler always prints through whichever printer is current.
     */
    public static BluetoothPrinter bluetoothPrinter;
    /**
     * Static as well. bHandler prints a full receipt on the "connected" message while this is
     * true, and the value carries over between receipts and between instances.
     */
    public static boolean isConnected = false;
    /**
     * Set on the connecting message and cleared on the connected, failed and closed messages.
     */
    public boolean isConnecting = false;

    /**
     * Request code passed to requestPermissions when the BLUETOOTH permission is missing.
     */
    public static final int PERMISSION_BLUETOOTH = 400;

    RelativeLayout relativeLayout;

    Button buttonPrint, buttonCancel;
    /**
     * getDetails switches these two rows: the tendered row is shown for method codes 0 to 3 and
     * the paid row for code 4.
     */
    LinearLayout linearLayoutTenderedAmount, linearLayoutPaidAmount;

    /**
     * Progress overlay shown around getDetails, the delete request and the two immediate print
     * layouts, and hidden again in each of their outcomes.
     */
    CardView cardViewProgress;

    private RecyclerView recyclerViewSaleItem;
    private SaleItemAdapter saleItemAdapter;
    /**
     * Filled by getSaleItems and read by all three print layouts, so a print reflects whatever
     * items the last successful response held.
     */
    private List<SaleItem> saleItemList = new ArrayList<>();

    /**
     * Sale fields as strings, overwritten by each successful getDetails response. payment_method
     * holds codes "0" to "4", and a pending_status of "1" takes priority over the method in every
     * label mapping in this class.
     */
    String sale_id = "", receipt_no = "", amount = "", amount_received = "", vat_tax = "", balance = "",
    payment_method = "", payment_status = "", pending_status = "", business_id = "", business_name = "", business_phone = "",
            business_address = "", customer_id = "", customer_name = "", customer_phone = "", user_id = "", user_name = "", created_at = "", updated_at = "",
    paid_amount = "", installment_balance = "";

    TextView textViewBusinessName, textViewBusinessAddress, textViewTotalAmount, textViewPaymentMethod, textViewTendered,
    textViewChange, textViewServedBy, textViewCustomerName, textViewCustomerPhone, textViewDate, textViewPaidAmount;

    ImageView imageViewBarCode;

    /**
     * Device whose bond changes boundDeviceReceiver follows; it is set only at the moment the
     * receiver gets registered.
     */
    private BluetoothDevice currentDevice;

    /**
     * Name of the picked device; it is only logged.
     */
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Uses the same action string that boundDeviceReceiver checks, which is the value of
     * BluetoothDevice.ACTION_BOND_STATE_CHANGED.
     */
    private IntentFilter boundFilter = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
    /**
     * Keeps the receiver registered at most once and unregistered only while it is registered;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean hasRegisteredBoundReceiver;

    /**
     * Set by initPrinter to the device it last opened.
     */
    private BluetoothDevice connectedDevice;

    /**
     * True when the picker asked to re-pair a bonded device. The receiver clears it once the bond
     * is removed, so the next BOND_NONE means the pairing failed.
     */
    private boolean bluetoothRepair = false;

    /**
     * Builds the screen and starts both loads. The progress card is hidden here and then shown by
     * getDetails; the print and delete controls start hidden until the details arrive.
     */
    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sale_receipt);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so in that case sale_id
            // becomes null rather than "".
            sale_id = intent.getStringExtra("sale_id");
        }

        relativeLayout     = findViewById(R.id.relative_layout);
        cardViewProgress   = findViewById(R.id.card_view_progress);

        cardViewProgress.setVisibility(View.GONE);

        //RECYCLER VIEW
        recyclerViewSaleItem = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewSaleItem.setLayoutManager(mLayoutManager);
        recyclerViewSaleItem.setItemAnimator(new DefaultItemAnimator());

        imageViewBarCode = findViewById(R.id.image_view_barcode);

        textViewBusinessName = findViewById(R.id.text_view_business_name);
        textViewBusinessAddress = findViewById(R.id.text_view_business_address);
        textViewTotalAmount = findViewById(R.id.text_view_total_amount);
        textViewPaymentMethod = findViewById(R.id.text_view_payment_method);
        textViewTendered = findViewById(R.id.text_view_tendered_amount);
        textViewChange = findViewById(R.id.text_view_change);
        textViewServedBy = findViewById(R.id.text_view_user);
        textViewCustomerName = findViewById(R.id.text_view_customer_name);
        textViewCustomerPhone = findViewById(R.id.text_view_customer_phone);
        textViewDate = findViewById(R.id.text_view_date);
        textViewPaidAmount = findViewById(R.id.text_view_paid_amount);

        linearLayoutTenderedAmount = findViewById(R.id.linear_layout_tendered_amount);
        linearLayoutPaidAmount = findViewById(R.id.linear_layout_paid_amount);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        // Chooses the home screen from the stored role: managers and sales staff go to their own
        // home screens, and non-employees go to MainActivity. An employee with any other role
        // stays here, because neither inner branch matches. CLEAR_TOP with NEW_TASK removes the
        // activities above the target.
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                // With these defaults an account with nothing stored counts as a non-employee, and
                // its role string matches neither role check.
                boolean is_employee = shared.getBoolean("is_employee", false);
                String employee_role = shared.getString("employee_role", "employee_role");

                if (is_employee) {
                    if (employee_role.equalsIgnoreCase("manager")) {
                        Intent intents = new Intent(SaleReceiptActivity.this, ManagerHomeActivity.class);
                        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intents);
                        finish();
                    } else if (employee_role.equalsIgnoreCase("sales")) {
                        Intent intents = new Intent(SaleReceiptActivity.this, SaleHomeActivity.class);
                        intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intents);
                        finish();
                    }
                } else {
                    Intent intents = new Intent(SaleReceiptActivity.this, MainActivity.class);
                    intents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intents);
                    finish();
                }
            }
        });

        buttonPrint        = findViewById(R.id.button_print);

        // Stays hidden until getDetails parses every key, so a click normally sees a loaded
        // receipt_no.
        buttonPrint.setVisibility(View.GONE);

        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // receipt_no is still "" until a details response has been parsed, and in that
                // case nothing prints.
                if (!receipt_no.equalsIgnoreCase("")) {

                    // Without the permission, a tap only requests it; printing needs a second tap
                    // once it is granted.
                    if (ContextCompat.checkSelfPermission(SaleReceiptActivity.this,
                            Manifest.permission.BLUETOOTH)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(SaleReceiptActivity.this,
                                new String[]{Manifest.permission.BLUETOOTH},
                                PERMISSION_BLUETOOTH);

                        // Permission is not granted
                    } else {

                        SharedPreferences sharedPreferences = getSharedPreferences("telepos", Context.MODE_PRIVATE);
                        // The default used when nothing is saved matches neither named size, so it
                        // takes the last, narrowest layout.
                        String paper_size = sharedPreferences.getString("paper_size", "paper_size");

                        // Here the 80 mm path only opens the picker. Printing happens later in
                        // bHandler, after the chosen device is bonded if needed and then
                        // connected.
                        if (paper_size.equalsIgnoreCase("80")) {

                            // A device without Bluetooth gets a notice before the picker starts.
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(SaleReceiptActivity.this, "No bluetooth found", Toast.LENGTH_LONG).show();
                            }

                            Intent serverIntent = new Intent(SaleReceiptActivity.this, BluetoothDevicesActivity.class);
                            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                        } else if (paper_size.equalsIgnoreCase("58_orange")) {
                            cardViewProgress.setVisibility(View.VISIBLE);

                            EscPosPrinter printer = null;

                            try {
                                // selectFirstPaired takes the first paired Bluetooth printer
                                // without asking the user; 203 dpi, 58 mm paper and 32 characters
                                // per line set how the formatted text is laid out.
                                printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 58f, 32);
                            } catch (EscPosConnectionException e) {
                                Toast.makeText(SaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG).show();
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                                // Returning here keeps the second try block from running with a
                                // null printer.
                                return;
                            }

                            try {

                                // Builds one bold line per item with its total and quantity. The
                                // serial number is added when it is neither empty nor the text
                                // "null", which is what getString gives for a JSON null.
                                String itemData = "";

                                for (int i = 0; i < saleItemList.size(); i++) {
                                    String serial_no = saleItemList.get(i).getSerial_no();
                                    if (!serial_no.equalsIgnoreCase("null") && !serial_no.isEmpty()) {
                                        itemData += "[L]<b>" + saleItemList.get(i).getItem_name() + " - " + serial_no + "</b>. " + saleItemList.get(i).getTotal_amount() + "- QTY : " + saleItemList.get(i).getQuantity() + "\n";
                                    } else {
                                        itemData += "[L]<b>" + saleItemList.get(i).getItem_name() + "</b>. " + saleItemList.get(i).getTotal_amount() + " - QTY : " + saleItemList.get(i).getQuantity() + "\n";
                                    }
                                }

                                String customerData = "";

                                // Customer lines print only for a sale with a real customer id;
                                // both "" and "null" mean there is no customer.
                                if (!customer_id.equalsIgnoreCase("") && !customer_id.equalsIgnoreCase("null")) {
                                    customerData = "Customer :</font>\nName: " + customer_name.toUpperCase() + "\nTel : +" + customer_phone + "\n";
                                }

                                String payment_method_text = "";

                                // Pending takes priority over the method code, and an unknown code
                                // leaves the label blank. For example, pending_status "1" with
                                // payment_method "0" prints PENDING, not CASH.
                                if (pending_status.equalsIgnoreCase("1")) {
                                    payment_method_text = "PENDING";
                                } else if (payment_method.equalsIgnoreCase("0")) {
                                    payment_method_text = "CASH";
                                } else if (payment_method.equalsIgnoreCase("1")) {
                                    payment_method_text = "CREDIT";
                                } else if (payment_method.equalsIgnoreCase("2")) {
                                    payment_method_text = "MPESA";
                                } else if (payment_method.equalsIgnoreCase("3")) {
                                    payment_method_text = "CARD";
                                } else if (payment_method.equalsIgnoreCase("4")) {
                                    payment_method_text = "INSTALLMENT";
                                }

                                String paidData = "";

                                // The paid line appears only for installment sales (code 4) whose
                                // installment balance is not empty.
                                if (payment_method.equalsIgnoreCase("4")) {

                                    if (!installment_balance.equalsIgnoreCase("")) {
                                        paidData = "PAID AMOUNT :" + paid_amount + "\n";
                                    }
                                }

                                // The whole receipt is one formatted string: [C] centres a line,
                                // [L] left-aligns it, and the QR code tag encodes the receipt
                                // number.
                                printer
                                        .printFormattedText(
                                                "[C]<font size='normal'>" + business_name.toUpperCase() + "</font>\n" +
                                                        "TELEPHONE: " + business_phone + "\n" +
                                                        "DATE: " + created_at + "\n" +
                                                        "RECEIPT: "+ receipt_no +"\n" +
                                                        "[L]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                        "================================\n" +
                                                        "[L]\n" +
                                                        itemData +
                                                        "--------------------------------\n" +
                                                        "PAYMENT METHOD :" + payment_method_text + "\n" +
                                                        "TOTAL PRICE :" + amount + "\n" + "TAX :" + vat_tax + "\n" +
                                                        paidData +
                                                        "CHANGE :" + balance + "\n" +
                                                        "================================\n" +
                                                        customerData +
                                                        "Served by " + user_name.toUpperCase() + "\nPowered by QuickTill \n"
                                        );
                                // Progress is hidden on success and in every catch below; a print
                                // exception only logs and gives the user no message.
                                cardViewProgress.setVisibility(View.GONE);
                                Toast.makeText(SaleReceiptActivity.this, "Printing Initiated", Toast.LENGTH_LONG).show();
                            } catch (EscPosConnectionException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosParserException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosEncodingException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosBarcodeException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        } else {
                            cardViewProgress.setVisibility(View.VISIBLE);

                            EscPosPrinter printer = null;

                            try {
                                // Uses the same first paired printer, but 48 mm wide at 32
                                // characters per line, for any paper size not named above.
                                printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);
                            } catch (EscPosConnectionException e) {
                                Toast.makeText(SaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG).show();
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                                return;
                            }

                            try {
                                String itemData = "";

                                // Each item takes three lines: the name and serial on the left
                                // with the total pushed right by [R], the quantity indented below,
                                // and a blank line.
                                for (int i = 0; i < saleItemList.size(); i++) {
                                    String serial_no = saleItemList.get(i).getSerial_no();
                                    if (!serial_no.equalsIgnoreCase("null") && !serial_no.isEmpty()) {
                                        itemData += "[L]<b>" + saleItemList.get(i).getItem_name() + " - " + serial_no + "</b>[R]. " + saleItemList.get(i).getTotal_amount() + "\n"
                                                + "[L]  + Quantity : " + saleItemList.get(i).getQuantity() + "\n[L]\n";
                                    } else {
                                        itemData += "[L]<b>" + saleItemList.get(i).getItem_name() + "</b>[R]. " + saleItemList.get(i).getTotal_amount() + "\n"
                                                + "[L]  + Quantity : " + saleItemList.get(i).getQuantity() + "\n[L]\n";
                                    }
                                }

                                String customerData = "";

                                if (!customer_id.equalsIgnoreCase("") && !customer_id.equalsIgnoreCase("null")) {
                                    customerData = "[L]\n[L]<font size='normal'>Customer :</font>\n[L]" + customer_name.toUpperCase() + "\n[L]Tel : +" + customer_phone + "\n[L]\n";
                                }

                                String payment_method_text = "";

                                if (pending_status.equalsIgnoreCase("1")) {
                                    payment_method_text = "PENDING";
                                } else if (payment_method.equalsIgnoreCase("0")) {
                                    payment_method_text = "CASH";
                                } else if (payment_method.equalsIgnoreCase("1")) {
                                    payment_method_text = "CREDIT";
                                } else if (payment_method.equalsIgnoreCase("2")) {
                                    payment_method_text = "MPESA";
                                } else if (payment_method.equalsIgnoreCase("3")) {
                                    payment_method_text = "CARD";
                                } else if (payment_method.equalsIgnoreCase("4")) {
                                    payment_method_text = "INSTALLMENT";
                                }

                                String paidData = "";

                                if (payment_method.equalsIgnoreCase("4")) {

                                    if (!installment_balance.equalsIgnoreCase("")) {
                                        // The label and the value each start with [R], so both sit
                                        // at the right end of the line; the totals below follow
                                        // the same pattern.
                                        paidData = "[R]PAID AMOUNT :" + "[R]" + paid_amount + "\n";
                                    }
                                }

                                printer
                                        .printFormattedText(
                                                "[C]<font size='small'>" + business_name.toUpperCase() + "</font>\n" +
                                                        "[C]<font size='small'>TELEPHONE: " + business_phone + "</font>\n" +
                                                        "[C]<font size='small'>" + created_at + "</font>\n" +
                                                        "[C]<font size='small'>" + receipt_no + "</font>\n" +
                                                        "[L]\n[C]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                        "[L]\n[C]================================\n" +
                                                        "[L]\n" +
                                                        itemData +
                                                        "[C]--------------------------------\n" +
                                                        "[R]PAYMENT METHOD :" + "[R]" + payment_method_text + "\n" +
                                                        "[R]TOTAL PRICE :" + "[R]" + amount + "\n" + "[R]TAX :" + "[R]" + vat_tax + "\n" +
                                                        paidData +
                                                        "[R]CHANGE :" + "[R]" + balance + "\n" +
                                                        "[C]================================\n" +
                                                        customerData +
                                                        "[L]\n[C]<font size='small'>Served by " + user_name.toUpperCase() + "</font>" +
                                                        "\n[C]<font size='small'>Powered by" + " QuickTill</font>\n[L]\n"
                                        );
                                cardViewProgress.setVisibility(View.GONE);
                                Toast.makeText(SaleReceiptActivity.this, "Printing Initiated", Toast.LENGTH_LONG).show();
                            } catch (EscPosConnectionException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosParserException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosEncodingException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            } catch (EscPosBarcodeException e) {
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Toast.makeText(SaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonCancel = findViewById(R.id.button_process_cancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a password dialog that stays open through every failure; only its own
                // cancel button or a successful delete dismisses it.
                AlertDialog dialogBuilder = new AlertDialog.Builder(SaleReceiptActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_delete_order, null);

                EditText editTextPassword = dialogView.findViewById(R.id.edit_text_password);

                // This local shadows the field of the same name, so the listener below acts on the
                // dialog's button, not the screen's.
                Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogBuilder.dismiss();
                    }
                });

                buttonContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String password = editTextPassword.getText().toString();

                        // An empty password is never sent to the server.
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(SaleReceiptActivity.this, "Enter password", Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                            // These locals come from the stored login, not from the sale fields of
                            // the same names that getDetails fills.
                            String business_id = (shared.getString("business_id", "business_id"));
                            String user_id = (shared.getString("user_id", "user_id"));

                            cardViewProgress.setVisibility(View.VISIBLE);

                            AndroidNetworking.post("https://api.pos.example/api/v1/sale-delete")
                                    .addBodyParameter("id", sale_id)
                                    .addBodyParameter("business_id", business_id)
                                    .addBodyParameter("user_id", user_id)
                                    .addBodyParameter("password", password)
                                    .setTag("create-item")
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {

                                            cardViewProgress.setVisibility(View.GONE);

                                            Log.d("Sale Create", "Result " + response.toString());

                                            try {
                                                int success = response.getInt("success");
                                                // A success of 1 confirms the delete and returns to
                                                // MainActivity without the clear flags the back
                                                // button uses; 2 shows the server's message; any
                                                // other value gives a generic failure.
                                                if (success == 1) {
                                                    dialogBuilder.dismiss();

                                                    Toast.makeText(SaleReceiptActivity.this, "Sale Deleted", Toast.LENGTH_LONG).show();

                                                    Intent intent = new Intent(SaleReceiptActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();

                                                } else if (success == 2) {

                                                    // getString throws when message is missing, and that
                                                    // failure lands in the catch below.
                                                    String message = response.getString("message");

                                                    Toast.makeText(SaleReceiptActivity.this, message, Toast.LENGTH_LONG).show();

                                                } else {
                                                    Toast.makeText(SaleReceiptActivity.this, "Failed to delete sale", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                // A parse failure shows a snackbar that stays up
                                                // indefinitely. Its Retry action has an empty
                                                // listener, so a tap only dismisses it and no
                                                // request is sent again.
                                                Snackbar snackbar = Snackbar
                                                        .make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                                        .setAction("Retry", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                            }
                                                        });
                                                snackbar.show();
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // Network and HTTP errors clear the progress card and
                                            // leave the dialog open, so the password can be
                                            // entered again.
                                            cardViewProgress.setVisibility(View.GONE);
                                            Log.d("DELETE ERROR", anError.toString());
                                            Snackbar snackbar = Snackbar
                                                    .make(relativeLayout, "An error occured. Please try again.", Snackbar.LENGTH_INDEFINITE)
                                                    .setAction("Dismiss", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });
                                            snackbar.show();
                                        }
                                    });
                        }

                    }
                });

                dialogBuilder.setView(dialogView);
                dialogBuilder.show();
            }
        });

        // Hidden at start; getDetails reveals it only for accounts that are not employees.
        buttonCancel.setVisibility(View.GONE);

        TextView textViewRefresh = findViewById(R.id.text_view_refresh);
        // Refresh runs both requests again. Their responses can arrive in either order, and each
        // one overwrites only its own data.
        textViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetails();
                getSaleItems();
            }
        });

        // Both requests start together on every create, and neither waits for the other.
        getDetails();
        getSaleItems();
    }

    /**
     * Posts the sale id and, on success, copies every field into the string fields, updates the
     * views, draws the QR code and reveals the buttons. A JSONException stops at the failing key:
     * fields read before it keep their new values, while the views stay as they were.
     */
    private void getDetails() {

        cardViewProgress.setVisibility(View.VISIBLE);

        AndroidNetworking.post("https://api.pos.example/api/v1/sale-details")
                .addBodyParameter("id", sale_id)
                .setTag("item-details")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("Results", response.toString());

                        try {

                            // The values are discarded, but a missing id or sale_id key throws
                            // here before any field changes.
                            response.getString("id");
                            response.getString("sale_id");
                            receipt_no = response.getString("receipt_no");
                            amount = response.getString("amount");
                            amount_received = response.getString("amount_received");
                            vat_tax = response.getString("vat_tax");
                            balance = response.getString("balance");
                            payment_method = response.getString("payment_method");
                            payment_status = response.getString("payment_status");
                            pending_status = response.getString("pending_status");
                            business_id = response.getString("business_id");
                            business_name = response.getString("business_name");
                            business_address = response.getString("business_address");
                            business_phone = response.getString("business_phone");
                            customer_id = response.getString("customer_id");
                            customer_name = response.getString("customer_name");
                            customer_phone = response.getString("customer_phone");
                            installment_balance = response.getString("installment_balance");
                            paid_amount = response.getString("paid_amount");
                            user_id = response.getString("user_id");
                            user_name = response.getString("user_name");
                            created_at = response.getString("created_at");
                            updated_at = response.getString("updated_at");

                            // For installment sales (code 4) the change field holds the
                            // installment balance instead, so both the screen and each printed
                            // layout show it under CHANGE.
                            if (payment_method.equalsIgnoreCase("4")) {
                                balance = response.getString("installment_balance");
                            }

                            textViewBusinessName.setText(business_name);
                            textViewBusinessAddress.setText(business_address);

                            // A pending sale or an unknown code leaves the tendered and paid rows
                            // as the layout set them. Codes 0 to 3 show the tendered row, and code
                            // 4 shows the paid row instead.
                            if (pending_status.equalsIgnoreCase("1")) {
                                textViewPaymentMethod.setText("PENDING");
                            } else if (payment_method.equalsIgnoreCase("0")) {
                                textViewPaymentMethod.setText("CASH");

                                linearLayoutTenderedAmount.setVisibility(View.VISIBLE);
                                linearLayoutPaidAmount.setVisibility(View.GONE);
                            } else if (payment_method.equalsIgnoreCase("1")) {
                                textViewPaymentMethod.setText("CREDIT");

                                linearLayoutTenderedAmount.setVisibility(View.VISIBLE);
                                linearLayoutPaidAmount.setVisibility(View.GONE);
                            } else if (payment_method.equalsIgnoreCase("2")) {
                                textViewPaymentMethod.setText("MPESA");

                                linearLayoutTenderedAmount.setVisibility(View.VISIBLE);
                                linearLayoutPaidAmount.setVisibility(View.GONE);
                            } else if (payment_method.equalsIgnoreCase("3")) {
                                textViewPaymentMethod.setText("CARD");

                                linearLayoutTenderedAmount.setVisibility(View.VISIBLE);
                                linearLayoutPaidAmount.setVisibility(View.GONE);
                            } else if (payment_method.equalsIgnoreCase("4")) {
                                textViewPaymentMethod.setText("INSTALLMENT");

                                linearLayoutTenderedAmount.setVisibility(View.GONE);
                                linearLayoutPaidAmount.setVisibility(View.VISIBLE);

                                balance = installment_balance;
                            }

                            textViewTotalAmount.setText(""+amount);
                            textViewTendered.setText(""+amount_received);
                            textViewPaidAmount.setText(""+paid_amount);
                            textViewChange.setText(""+balance);
                            textViewServedBy.setText("Served By "+user_name);

                            textViewCustomerName.setText(customer_name.toUpperCase());
                            textViewCustomerPhone.setText(customer_phone.toUpperCase());
                            textViewDate.setText(created_at);

                            String myReceipt = receipt_no;

                            try {
                                com.google.zxing.Writer writer = new QRCodeWriter();
                                // Draws the receipt number as a 300 by 300 QR code. Any exception
                                // from encoding is only logged and leaves the previous image in
                                // place.
                                BitMatrix bitMatrix = writer.encode(myReceipt, BarcodeFormat.QR_CODE, 300, 300);
                                Bitmap bitmap = new BarcodeEncoder().createBitmap(bitMatrix);

                                imageViewBarCode.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only when every key parsed, so printing is offered only for
                            // a fully loaded sale.
                            buttonPrint.setVisibility(View.VISIBLE);

                            SharedPreferences shared = getSharedPreferences("telepos", MODE_PRIVATE);
                            boolean is_employee = shared.getBoolean("is_employee", false);

                            // Employees never see the delete control; all other accounts do.
                            if (is_employee){
                                buttonCancel.setVisibility(View.GONE);
                            } else {
                                buttonCancel.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ITEM ERROR", anError.toString());
                    }
                });
    }

    /**
     * Fetches the sale's items and, on each response, rebuilds saleItemList and sets a new
     * adapter. A row with a missing key is skipped while the rest still load; an error response
     * only logs and keeps the list as it was.
     */
    private void getSaleItems() {

        AndroidNetworking.post("https://api.pos.example/api/v1/sale-item-list")
                .addBodyParameter("sale_id", sale_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Item response", response.toString());

                        // Clearing first keeps a refresh from appending the same items again after
                        // the earlier ones.
                        if (saleItemList.size() > 0) {
                            saleItemList.clear();
                        }

                        JSONArray jsonarray = null;
                        try {
                            // Parses the response text again into a separate array, which the loop
                            // then reads.
                            jsonarray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = null;
                            try {

                                jsonobject = jsonarray.getJSONObject(i);

                                String id = jsonobject.getString("id");
                                String item_name = jsonobject.getString("item_name");
                                String item_image = jsonobject.getString("item_image");
                                String item_id = jsonobject.getString("item_id");
                                String price = jsonobject.getString("price");
                                String quantity = jsonobject.getString("quantity");
                                String total_amount = jsonobject.getString("total_amount");
                                String serial_no = jsonobject.getString("serial_no");
                                String created_at = jsonobject.getString("created_at");
                                String updated_at = jsonobject.getString("updated_at");

                                // Every item gets this screen's sale_id, not a value taken from
                                // its row.
                                SaleItem saleItem = new SaleItem(id, sale_id, item_id, item_name, item_image, price, quantity, total_amount, serial_no, created_at, updated_at);

                                saleItemList.add(saleItem);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("COUNT", String.valueOf(saleItemList.size()));
                        // A new adapter is set on each response, so the list view redraws from the
                        // current list.
                        saleItemAdapter = new SaleItemAdapter(SaleReceiptActivity.this, saleItemList);
                        recyclerViewSaleItem.setAdapter(saleItemAdapter);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("Item error", error.toString());
                    }
                });
    }

    /**
     * Receives the printer's status messages and updates the connection flags. The no-argument
     * Handler constructor binds it to the looper of the thread that creates the activity, so
     * messages run on that thread and can show toasts.
     */
    private final Handler bHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg.what is : " + msg.what);
            switch (msg.what) {
                case 100: // connecting
                    isConnecting = true;
                    Log.d(TAG, "handleMessage: 100");
                    Toast.makeText(getApplicationContext(), R.string.bt_connecting, Toast.LENGTH_SHORT).show();
                    break;
                case 101: // connected
                    isConnected = true;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 101");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_success, Toast.LENGTH_SHORT).show();
                    break;
                case 102: // connection failed
                    isConnected = false;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 102");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 103: // connection closed
                    isConnected = false;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 103");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_closed, Toast.LENGTH_SHORT).show();
                case 105:
                    if(msg != null){
                        if(msg.obj != null){
                            Log.d(TAG, "handleMessage: states:"+((Integer) msg.obj).intValue());
                        }else{
                            Log.d(TAG, "handleMessage: 没有返回值");
                        }
                    }else{
                        Log.d(TAG, "handleMessage: msg消息为空");
                    }
                    break;
                default:
                    break;
            }

            // The 80 mm receipt is printed from here rather than from the print button. It goes
            // out once, on the 101 that opens the connection.
            if (msg.what == 101 && SaleReceiptActivity.isConnected == true){

                // Prints the 80 mm receipt from the loaded fields and saleItemList through the SDK
                // printer: a header block, the receipt number as a barcode, an item table, the
                // totals, then blank lines before the cut.
                bluetoothPrinter.init();
                bluetoothPrinter.setPrinter(13, 1);
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.setLeftMargin(0, 0);
                bluetoothPrinter.printText("CUSTOMER RECEIPT\n");
                bluetoothPrinter.setLeftMargin(0, 0);
                bluetoothPrinter.printText("" + business_name.toUpperCase() + "\n");
                bluetoothPrinter.setCharacterMultiple(0, 1);
                bluetoothPrinter.printText("" + created_at + "\n");

                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("TELEPHONE: "+ business_phone +"\n");
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("RECEIPT: "+ receipt_no +"\n");
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("FULFILLED BY: "+ user_name.toUpperCase() +"\n");

                // 73 is the ESC/POS CODE128 barcode type
                Barcode myBarcode = new Barcode((byte) 73, 2, 72, 0, receipt_no);
                bluetoothPrinter.printBarCode(myBarcode);

                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.setCharacterMultiple(0, 0);

                // The header gives four labels separated by ";" to match the four widths, and each
                // row below joins four values the same way.
                Table table = new Table("ITEM; QTY; PRICE; AMOUNT", ";", new int[] { 18, 8, 8, 8 });

                for (int i = 0; i < saleItemList.size(); i++){
                    String serial_no = saleItemList.get(i).getSerial_no();
                    // The serial number joins the item name in the first column under the same
                    // rule the other layouts use.
                    if (!serial_no.equalsIgnoreCase("null") && !serial_no.isEmpty()) {
                        table.add(saleItemList.get(i).getItem_name()+ " - " +serial_no+ ";" + saleItemList.get(i).getQuantity()+ ";" +saleItemList.get(i).getPrice()+ ";" + saleItemList.get(i).getTotal_amount());
                    } else {
                        table.add(saleItemList.get(i).getItem_name()+ ";" + saleItemList.get(i).getQuantity()+ ";" +saleItemList.get(i).getPrice()+ ";" + saleItemList.get(i).getTotal_amount());
                    }
                }

                table.setHasSeparator(true);

                bluetoothPrinter.printTable(table);
                bluetoothPrinter.printText("\n");
                bluetoothPrinter.setPrinter(13, 0);

                String payment_method_text = "";

                if (pending_status.equalsIgnoreCase("1")) {
                    payment_method_text = "PENDING";
                } else if (payment_method.equalsIgnoreCase("0")) {
                    payment_method_text = "CASH";
                } else if (payment_method.equalsIgnoreCase("1")) {
                    payment_method_text = "CREDIT";
                } else if (payment_method.equalsIgnoreCase("2")) {
                    payment_method_text = "MPESA";
                } else if (payment_method.equalsIgnoreCase("3")) {
                    payment_method_text = "CARD";
                } else if (payment_method.equalsIgnoreCase("4")) {
                    payment_method_text = "INSTALLMENT";

                    // For installment sales the field is overwritten again here, so CHANGE prints
                    // the installment balance.
                    balance = installment_balance;
                }

                bluetoothPrinter.printText("PAYMENT METHOD: "+ payment_method_text +"\n");
                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("TOTAL PRICE: "+ amount +"\n");
                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("TAX: "+ vat_tax +"\n");

                // Unlike the other layouts, this paid line depends only on the method code and
                // does not require a non-empty installment balance.
                if (payment_method.equalsIgnoreCase("4")) {
                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.printText("PAID AMOUNT: "+ paid_amount +"\n\n\n");
                }

                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("CHANGE: "+ balance +"\n\n\n");
                bluetoothPrinter.setPrinter(13, 1);
                bluetoothPrinter.printText("Powered by QuickTill\n");

                bluetoothPrinter.printText("\n");
                bluetoothPrinter.printText("\n");
                bluetoothPrinter.setPrinter(1, 2);
                bluetoothPrinter.cutPaper();

            }
        }
    };

    /**
     * Configures the new printer for 80 mm paper and GBK text, routes its status messages to
     * bHandler and opens the connection. The print itself happens when bHandler receives message
     * 101.
     */
    private void initPrinter(BluetoothDevice connectedDevice) {

        this.connectedDevice = connectedDevice;

        // Replaces the shared static printer, so later messages and prints go to this device. The
        // connection of the printer it replaces is closed first.
        if (bluetoothPrinter != null) bluetoothPrinter.closeConnection();
        bluetoothPrinter = new BluetoothPrinter(connectedDevice);

        bluetoothPrinter.setCurrentPrintType(PrinterType.Printer_80);
        bluetoothPrinter.setEncoding("GBK");
        bluetoothPrinter.setHandler(bHandler);
        bluetoothPrinter.setNeedVerify(true);
        bluetoothPrinter.openConnection();
    }

    /*
     * Removes the bond when bRemoveBond is true, otherwise requests a new bond with the device
     */
    private boolean PairOrRePairDevice(boolean bRemoveBond, BluetoothDevice clickDevice) {
        // Registers the bond receiver first, only once, and records clickDevice only at that
        // moment, so the broadcast reports the outcome. Both bond calls go through reflection; a
        // missing method, a failed invoke or a null result all reach the catch and return false.
        // Every caller here ignores the return value and relies on the broadcast instead.
        try {
            //如果没有注册应用开始指定的设备的绑定状态改变事件的广播接收
            if (false == hasRegisteredBoundReceiver) {
                //记录当前操作的设备
                currentDevice = clickDevice;
                //注册广播接收
                registerReceiver(boundDeviceReceiver, boundFilter);
                hasRegisteredBoundReceiver = true;
            }
            if (bRemoveBond) {
                Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
                Boolean returnValue = (Boolean)removeBondMethod.invoke(clickDevice);
                Log.i(TAG, "removeBond is success? : " + returnValue);
                return returnValue.booleanValue();
            } else {
                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                Boolean returnValue = (Boolean)createBondMethod.invoke(clickDevice);
                Log.i(TAG, "createBond is success? : " + returnValue);
                return returnValue.booleanValue();
            }
        } catch (Exception e) {
            Log.i(TAG, "removeBond or createBond failed.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles only the picker's result. A device that is not bonded is bonded first. A bonded
     * device is either connected at once or, when the picker asked to re-pair, unbonded and bonded
     * again through the receiver. A device that is still bonding matches neither branch, so
     * nothing further happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Request code", String.valueOf(requestCode));
        Log.d("Result code", String.valueOf(resultCode));

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // data and its extras are read without a null check, so a RESULT_OK result has
                    // to carry the address; getRemoteDevice throws IllegalArgumentException for a
                    // malformed address.
                    String address = data.getExtras().getString(BluetoothDevicesActivity.EXTRA_DEVICE_ADDRESS);
                    // Taken again here, as this screen may have been made anew while the picker
                    // was open.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    mConnectedDeviceName = device.getName();
                    Log.i(TAG, "connected device name is : " + mConnectedDeviceName + ", address is : " + address);
                    Log.i(TAG, "device.getBondState() is : " + device.getBondState());
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        //还没绑定,直接进行绑定
                        Log.i(TAG, "device.getBondState() is BluetoothDevice.BOND_NONE");
                        PairOrRePairDevice(false, device);
                    } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        //已绑定,重新配对或直接连接
                        bluetoothRepair = data.getExtras().getBoolean(BluetoothDevicesActivity.EXTRA_RE_PAIR);
                        Log.i(TAG, "device.getBondState() is BluetoothDevice.BOND_BONDED, bluetoothRepair is: " + bluetoothRepair);
                        if (bluetoothRepair) {
                            //重新配对
                            PairOrRePairDevice(true, device);
                        } else {
                            //直接连接
                            initPrinter(device);
                        }
                    }
                }
                break;
        }
    }

    //蓝牙绑定状态变化广播
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
        // Moves a pairing on to a connection and ignores broadcasts for other devices. BOND_NONE
        // either continues a re-pair by requesting a new bond or ends the attempt and unregisters,
        // and BOND_BONDED unregisters and opens the printer. Example: a re-pair sees BOND_NONE
        // with bluetoothRepair true, then BONDING, then BONDED, and then prints.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(intent.getAction())) {  //过滤出蓝牙绑定设备状态改变的事件
                BluetoothDevice boundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // currentDevice is set before the receiver is registered, so it is non-null here;
                // BluetoothDevice equality compares hardware addresses.
                if (!currentDevice.equals(boundDevice)) {  //当前绑定成功后,要打开连接的蓝牙打印设备
                    return;
                }
                switch(boundDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        if (bluetoothRepair) {
                            // Cleared before the new bond request, so a BOND_NONE from a failed
                            // re-bond ends the attempt instead of starting another request.
                            bluetoothRepair = false;
                            Log.i(TAG, "removeBond success, wait create bound.");
                            //删除绑定成功,发送绑定设备请求
                            PairOrRePairDevice(false, boundDevice);
                            return;
                        } else {
                            if (true == hasRegisteredBoundReceiver) {
                                //取消原广播接收的注册
                                unregisterReceiver(boundDeviceReceiver);
                                hasRegisteredBoundReceiver = false;
                                Log.i(TAG, "bound cancel");
                            }
                            return;
                        }
                    case BluetoothDevice.BOND_BONDING:
                        Log.i(TAG,"bounding......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i(TAG, "bound success");
                        //记得取消广播接收的注册
                        if (true == hasRegisteredBoundReceiver) {
                            //取消原广播接收的注册
                            unregisterReceiver(boundDeviceReceiver);
                            hasRegisteredBoundReceiver = false;
                        }
                        //绑定成功后要执行的代码
                        // 开启连接
                        initPrinter(boundDevice);
                        return;
                    default:
                        break;
                }
            }
        }
    };
}
