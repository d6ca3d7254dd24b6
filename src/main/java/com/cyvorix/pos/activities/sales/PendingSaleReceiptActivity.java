/*
 * Shows one saved sale, fetched by the id passed in the launching intent, and prints it as a
 * customer receipt and, on request, as an order sheet. It also lets a non-employee delete the sale
 * after entering a password. getDetails fills the string fields and views from the server, and
 * getSaleItems fills saleItemList; both print buttons and every printer path read those fields, so
 * a printout reflects whatever the last successful fetch left. Printing branches on the stored
 * paper size. The "80" setting goes through a device picker, optional pairing or re-pairing, and
 * bHandler. Other settings print at once to the first paired printer.
 */
package com.cyvorix.pos.activities.sales;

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
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.models.SaleItem;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose whole state lives in plain fields. The network callbacks, click listeners, bond
 * receiver and printer handler all read and write these fields, so the order in which they run
 * decides what gets printed.
 */
public class PendingSaleReceiptActivity extends BaseActivity {

    RelativeLayout relativeLayout;
    CardView cardViewProgress;
    ImageView imageViewBarCode;
    TextView textViewBusinessName, textViewBusinessAddress, textViewTotalAmount, textViewPaymentMethod,
    textViewTendered, textViewChange, textViewCustomerName, textViewCustomerPhone, textViewDate, textViewPaidAmount,
    textViewServedBy;
    /**
     * Print and process start hidden and become visible only at the end of a fully parsed
     * sale-details response. Cancel is shown at that point only when the stored is_employee flag
     * is false.
     */
    Button buttonProcess, buttonPrint, buttonCancel;
    /**
     * Rows toggled by payment method in getDetails: the tendered row for codes "0" to "3", the
     * paid row for code "4".
     */
    LinearLayout linearLayoutPaidAmount, linearLayoutTenderedAmount;

    private RecyclerView recyclerViewSaleItem;
    private SaleItemAdapter saleItemAdapter;
    /**
     * Sale lines from the server, cleared and refilled on each getSaleItems response and handed to
     * a new adapter. The 80 mm customer-copy table and the item text of every EscPos receipt are
     * built from this list.
     */
    private List<SaleItem> saleItemList = new ArrayList<>();
    /**
     * Cart rows loaded from CartSharedPreference just before an order sheet is printed. They, not
     * saleItemList, fill the order-sheet item table, so the sheet lists the locally stored cart.
     */
    private List<Cart> cartList = new ArrayList<>();

    /**
     * Sale, business, customer and user values kept as strings from sale-details. All start empty,
     * and an empty receipt_no is how both print buttons tell that details have not loaded.
     * print_type holds the button pressed last. paid_amount comes from the launching intent, not
     * from the server. balance can be replaced by installment_balance for payment code "4".
     */
    String sale_id = "", receipt_no = "", amount = "", amount_received = "", vat_tax = "", balance = "",
    payment_method = "", payment_status = "", pending_status = "",
    business_id = "", business_name = "", business_phone = "", business_address = "",
    customer_id = "", customer_name = "", customer_phone = "",
    user_id = "", user_name = "",
    created_at = "", updated_at = "", print_type="", paid_amount="", installment_balance = "" ;

    /**
     * Request code for the device picker; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_CONNECT_DEVICE = 401;
    /**
     * Request code passed with the BLUETOOTH permission request from both print buttons.
     */
    public static final int PERMISSION_BLUETOOTH = 400;
    private static final String TAG = "PendingSaleReceiptActivity";

    private BluetoothDevice connectedDevice;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so one printer object is shared by every instance of this activity; initPrinter
     * replaces it and the 80 mm print in bHandler uses it.
     */
    public static BluetoothPrinter bluetoothPrinter;
    /**
     * Static flag set true by bHandler on message 101 and false on 102 and 103. The print block in
     * bHandler runs only while it is true.
     */
    public static boolean isConnected;
    /**
     * Written by bHandler as connection messages arrive: true on 100, false on 101, 102 and 103.
     */
    public boolean isConnecting;
    private BluetoothDevice currentDevice;
    /**
     * Tracks whether boundDeviceReceiver is registered. PairOrRePairDevice registers only when
     * this is false, and every unregister call is guarded by it, so the receiver is never
     * registered twice or unregistered while absent.
     */
    private boolean hasRegisteredBoundReceiver;
    /**
     * Limits the bond receiver to bond-state changes, the only action onReceive handles.
     */
    private IntentFilter boundFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

    /**
     * Copied from the picker's re-pair extra when the chosen device is already bonded. While true,
     * a drop to BOND_NONE is read as the first step of a re-pair and is followed by a fresh
     * createBond.
     */
    private boolean bluetoothRepair = false;

    /**
     * Follows the pairing started by PairOrRePairDevice. It reacts only to currentDevice and opens
     * the printer once that device reaches BOND_BONDED.
     */
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice nowDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes of other devices are ignored. currentDevice is the device that was
                // passed to PairOrRePairDevice when this receiver was registered.
                if (!currentDevice.equals(nowDevice)) {
                    return;
                }

                switch (nowDevice.getBondState()) {
                    case BluetoothDevice.BOND_NONE:

                        // BOND_NONE after a removeBond call. The flag is cleared before
                        // createBond, so if the new pairing later drops back to BOND_NONE, the
                        // else branch unregisters the receiver instead of starting yet another
                        // createBond.
                        if (bluetoothRepair) {
                            bluetoothRepair = false;
                            Log.i(TAG, "removeBond success, wait create bound.");
                            PairOrRePairDevice(false, nowDevice);
                        } else {
                            // Without a pending re-pair, BOND_NONE means the pairing did not
                            // complete. The receiver is removed and no printer is opened.
                            if (hasRegisteredBoundReceiver) {
                                unregisterReceiver(boundDeviceReceiver);
                                hasRegisteredBoundReceiver = false;
                                Log.i(TAG, "bound cancel");
                            }
                        }
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i(TAG, "bounding......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i(TAG, "bound success");
                        // Unregistered before initPrinter, so later bond changes on this device do
                        // not open the printer a second time.
                        if (hasRegisteredBoundReceiver) {
                            unregisterReceiver(boundDeviceReceiver);
                            hasRegisteredBoundReceiver = false;
                        }
                        initPrinter(nowDevice);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Receives connection-state messages from the BluetoothPrinter that initPrinter configures. It
     * is created when the activity is constructed, so it is tied to the main thread's looper. On
     * 101 it marks the printer connected and shows the success string. On 100 it marks connecting.
     * On 102 and 103 it clears both flags and shows the matching failure or closed string. After
     * the switch it prints the receipts.
     */
    private final Handler bHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.i(TAG, "msg.what is : " + msg.what);
            switch (msg.what) {
                case 101:
                    isConnected = true;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 101");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 100:
                    isConnecting = true;
                    Log.d(TAG, "handleMessage: 100");
                    Toast.makeText(getApplicationContext(), R.string.bt_connecting, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 102:
                    isConnected = false;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 102");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_failed, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 103:
                    isConnected = false;
                    isConnecting = false;
                    Log.d(TAG, "handleMessage: 103");
                    Toast.makeText(getApplicationContext(), R.string.bt_connect_closed, Toast.LENGTH_SHORT)
                            .show();
                case 105:
                    // Logs msg.obj as an int when a value is attached, and logs a fixed message
                    // otherwise.
                    if(msg !=null){
                        if(msg.obj!=null){
                            Log.d(TAG, "handleMessage: states:" +(int)msg.obj);
                        }else{
                            Log.d(TAG, "handleMessage: \u6ca1\u6709\u8fd4\u56de\u503c");
                        }
                    }else{
                        Log.d(TAG, "handleMessage: msg\u6d88\u606f\u4e3a\u7a7a");
                    }
                    break;
                default:
                    break;
            }

            // Printing runs once, on the 101 connect message. print_type is read here, once the
            // connection has finished, so it holds whichever button was pressed last. On the 80 mm
            // path, this handler is where both the customer copy and the order sheet are produced.
            if (msg.what == 101 && isConnected) {
                // init resets the printer before the customer copy. The order sheet below calls it
                // again after the first cut, so formatting left by one copy does not carry into
                // the next.
                bluetoothPrinter.init();

                // Align center
                bluetoothPrinter.setPrinter(13, 1);

                // Print a customer's copy
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.setLeftMargin(0, 0);

                // Print Title
                bluetoothPrinter.printText("CUSTOMER RECEIPT" + "\n");
                bluetoothPrinter.setLeftMargin(0, 0);
                bluetoothPrinter.printText(
                        business_name.toUpperCase() + "\n");
                bluetoothPrinter.setCharacterMultiple(0, 1);
                bluetoothPrinter.printText(created_at + "\n");
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("TELEPHONE: " + business_phone + "\n");
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("RECEIPT: " + receipt_no + "\n");
                bluetoothPrinter.setCharacterMultiple(0, 0);
                bluetoothPrinter.printText("FULFILLED BY: " + user_name.toUpperCase() + "\n");

                // Barcode of receipt_no, built once and printed again on the order sheet, so both
                // copies carry the same code.
                Barcode barcode = new Barcode((byte) 73, 2, 72, 0,
                        receipt_no);
                bluetoothPrinter.printBarCode(barcode);

                // Align left
                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.setCharacterMultiple(0, 0);

                // Cells are split on ";" into columns 18, 8, 8 and 8 wide, 42 in all. Every row
                // string added below has to keep exactly four ";"-separated parts in this order.
                Table table = new Table("ITEM; QTY; PRICE; AMOUNT", ";",
                        new int[]{18, 8, 8, 8});

                // Example row: item "Pen", quantity "2", price "150", total "300" gives
                // "Pen;2;150;300". With serial "SN1" the first cell becomes "Pen - SN1". A serial
                // equal to "null" in any case, or empty, is treated as none.
                for (int i = 0; i < saleItemList.size(); i++) {
                    String serialNumber = saleItemList.get(i).getSerial_no();
                    if (serialNumber.equalsIgnoreCase("null") || serialNumber.isEmpty()){
                        table.add(saleItemList.get(i).getItem_name() + ";" + saleItemList.get(i).getQuantity() + ";"
                                + saleItemList.get(i).getPrice() + ";" + saleItemList.get(i).getTotal_amount());
                    } else {
                        table.add(saleItemList.get(i).getItem_name() + " - "  + serialNumber + ";" + saleItemList.get(i).getQuantity() + ";"
                                + saleItemList.get(i).getPrice() + ";" + saleItemList.get(i).getTotal_amount());
                    }
                }

                table.setHasSeparator(true);

                bluetoothPrinter.printTable(table);

                bluetoothPrinter.printText("\n");
                bluetoothPrinter.setPrinter(13, 0);

                // A pending_status of "1" labels the sale PENDING whatever the method. Otherwise
                // codes "0" to "4" map to fixed labels and any other code prints an empty label.
                // Code "4" also copies installment_balance into the balance field, which changes
                // the BALANCE line here, on the order sheet and in later prints.
                String paymentMethod = "";
                if (pending_status.equalsIgnoreCase("1")){
                    paymentMethod = "PENDING";
                } else {
                    if (payment_method.equalsIgnoreCase("0")) {
                        paymentMethod = "CASH";
                    } else if (payment_method.equalsIgnoreCase("1")) {
                        paymentMethod = "CREDIT";
                    } else if (payment_method.equalsIgnoreCase("2")) {
                        paymentMethod = "MPESA";
                    } else if (payment_method.equalsIgnoreCase("3")) {
                        paymentMethod = "CARD";
                    } else if (payment_method.equalsIgnoreCase("4")){
                        paymentMethod = "INSTALLMENT";
                        balance = installment_balance;
                    } else {
                        paymentMethod = "";
                    }
                }

                bluetoothPrinter.printText("PAYMENT METHOD: " + paymentMethod + "\n");

                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("TOTAL PRICE: " + amount + "\n");

                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("TAX: " + vat_tax + "\n");

                // The PAID AMOUNT line depends only on payment_method being "4", so a pending sale
                // with that code gets it too, under the PENDING label. paid_amount is the value
                // from the launching intent.
                if (payment_method.equalsIgnoreCase("4")) {
                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.printText("PAID AMOUNT: " + paid_amount + "\n\n\n");
                }

                bluetoothPrinter.setPrinter(13, 0);
                bluetoothPrinter.printText("BALANCE: " + balance + "\n\n\n");
                bluetoothPrinter.setPrinter(13, 1);
                bluetoothPrinter.printText("Powered by Tillwise"
                        + "\n");
                bluetoothPrinter.printText("\n");
                bluetoothPrinter.printText("\n");
                // Paper is cut after the trailing blank lines, ending the customer copy.
                bluetoothPrinter.setPrinter(1, 2);
                bluetoothPrinter.cutPaper();

                // The order sheet follows only when the process button was the last one pressed. A
                // normal print ends after the customer copy.
                if (print_type.equalsIgnoreCase("process")) {

                    bluetoothPrinter.init();
                    bluetoothPrinter.setPrinter(13, 1);

                    bluetoothPrinter.setCharacterMultiple(0, 0);
                    bluetoothPrinter.setLeftMargin(0, 0);

                    // Print Title
                    bluetoothPrinter.printText("ORDER SHEET" + "\n");
                    bluetoothPrinter.setCharacterMultiple(0, 1);
                    bluetoothPrinter.printText(created_at + "\n");
                    bluetoothPrinter.setCharacterMultiple(0, 0);
                    bluetoothPrinter.printText("RECEIPT: " + receipt_no + "\n");
                    bluetoothPrinter.setCharacterMultiple(0, 0);
                    bluetoothPrinter.printText("FULFILLED BY: " + user_name.toUpperCase() + "\n");

                    bluetoothPrinter.printBarCode(barcode);

                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.setCharacterMultiple(0, 0);

                    Table saleTable = new Table("ITEM; QTY; PRICE; AMOUNT", ";",
                            new int[]{18, 8, 8, 8});

                    // The cart is re-read here from CartSharedPreference, so the sheet reflects
                    // the cart as stored at print time rather than the fetched sale lines.
                    CartSharedPreference cartSharedPreference = new CartSharedPreference();
                    cartList = cartSharedPreference.getCartItems(PendingSaleReceiptActivity.this);
                    double total;

                    for (int i = 0; i < cartList.size(); i++) {

                        // Line total computed from the cart strings, e.g. quantity "2" times price
                        // "150.5" gives 301.0. A non-numeric quantity or price throws
                        // NumberFormatException, and nothing in this handler catches it.
                        total = Double.parseDouble(cartList.get(i).getQuantity()) *
                                Double.parseDouble(cartList.get(i).getSelling_price());

                        // Row text prefixes a 1-based number with a comma, e.g.
                        // "1,Pen;2;150.5;301.0". The total prints through Double's string form, so
                        // whole amounts gain ".0".
                        saleTable.add((i + 1) + "," + cartList.get(i).getName() + ";" + cartList.get(i).getQuantity() + ";"
                                + cartList.get(i).getSelling_price() + ";" + total);
                    }

                   saleTable.setHasSeparator(true);

                    bluetoothPrinter.printTable(saleTable);

                    bluetoothPrinter.printText("\n");
                    bluetoothPrinter.setPrinter(13, 0);
                    // TOTAL, TAX and BALANCE repeat the sale's server values. They are not summed
                    // from the cart rows above.
                    bluetoothPrinter.printText("TOTAL PRICE: " + amount + "\n");

                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.printText("TAX: " + vat_tax + "\n");
                    if (payment_method.equalsIgnoreCase("4")) {
                        bluetoothPrinter.setPrinter(13, 0);
                        bluetoothPrinter.printText("PAID AMOUNT: " + paid_amount + "\n\n\n");
                    }
                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.printText("BALANCE: " + balance + "\n\n\n");

                    bluetoothPrinter.setPrinter(13, 0);
                    // Blank lines for hand-written dispatch and receipt sign-off on the order
                    // sheet.
                    bluetoothPrinter.printText("DISPATCHED _ _ _ _ _ _ _ _ _ _ _ \n");
                    bluetoothPrinter.setPrinter(13, 0);
                    bluetoothPrinter.printText("RECEIVED _ _ _ _ _ _ _ _ _ _ _ _ \n");

                    bluetoothPrinter.setPrinter(13, 1);
                    bluetoothPrinter.printText("Powered by Tillwise"
                            + "\n");
                    bluetoothPrinter.printText("\n");
                    bluetoothPrinter.printText("\n");
                    bluetoothPrinter.setPrinter(1, 2);
                    bluetoothPrinter.cutPaper();

                }

            }

        }
    };

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sale_receipt);
        
        Intent intent = getIntent();
        if (intent != null){
            // getStringExtra returns null for a missing extra, replacing the empty default. A
            // missing paid_amount then shows as "null" in the paid row, because getDetails appends
            // it to "".
            sale_id = intent.getStringExtra("sale_id");
            paid_amount = intent.getStringExtra("paid_amount");
        }

        relativeLayout = findViewById(R.id.relative_layout);
        cardViewProgress = findViewById(R.id.card_view_progress);
        // Progress card is hidden here and shown only while a request or an EscPos print runs.
        cardViewProgress.setVisibility(View.GONE);

        recyclerViewSaleItem = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewSaleItem.setLayoutManager(linearLayoutManager);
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

        LinearLayout back = findViewById(R.id.linear_layout_back);
        // Returns to the home screen matching the stored role, clearing the task above it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                boolean is_employee = preferences.getBoolean("is_employee", false);
                // The fallback "employee_role" matches neither role, so an employee with no stored
                // role, or any role other than manager or sales, stays on this screen when
                // pressing back.
                String role = preferences.getString("employee_role", "employee_role");
                if (is_employee) {
                    if (role.equalsIgnoreCase("manager")) {
                        Intent intent = new Intent(PendingSaleReceiptActivity.this, ManagerHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else if (role.equalsIgnoreCase("sales")) {
                        Intent intent = new Intent(PendingSaleReceiptActivity.this, SaleHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(PendingSaleReceiptActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        });

        buttonPrint = findViewById(R.id.button_print);
        buttonPrint.setVisibility(View.GONE);
        // Customer-receipt print. Its layout depends on the stored paper size: 80 mm through the
        // picker, "58_orange" and any other value printed directly.
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before any check, because bHandler reads print_type only later, when the 80
                // mm printer reports it is connected.
                print_type = "normal";

                // An empty receipt_no means getDetails has not filled the fields, so only the
                // failure toast is shown.
                if(!receipt_no.equalsIgnoreCase("")) {

                    // When the permission is missing, the request is made and this click ends
                    // there; no print starts from it.
                    if (ContextCompat.checkSelfPermission(PendingSaleReceiptActivity.this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PendingSaleReceiptActivity.this, new String[] {android.Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
                    } else {

                        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                        // The fallback "paper_size" matches neither named setting, so a device
                        // with no stored size uses the 48 mm branch.
                        String paperSize = preferences.getString("paper_size", "paper_size");
                        if (paperSize.equalsIgnoreCase("80")) {
                            // The 80 mm path only opens the picker here. The chosen device comes
                            // back in onActivityResult, and the actual printing happens in
                            // bHandler after the connection succeeds.
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(PendingSaleReceiptActivity.this, "No bluetooth found", Toast.LENGTH_LONG)
                                        .show();
                            }
                            Intent serverIntent = new Intent(PendingSaleReceiptActivity.this, BluetoothDevicesActivity.class);
                            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                        } else if (paperSize.equalsIgnoreCase("58_orange")) {

                            cardViewProgress.setVisibility(View.VISIBLE);

                            // EscPosPrinter takes the connection, 203 dpi, a 58 mm print width and
                            // 32 characters per line. selectFirstPaired uses the first paired
                            // printer with no picker. If opening fails, printer stays null, the
                            // toast shows, and the text below is built but never sent.
                            EscPosPrinter printer = null;
                            try {
                                printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 58f, 32);
                            } catch (EscPosConnectionException e) {
                                Toast.makeText(PendingSaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG)
                                        .show();
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            }

                            try {

                                // Example line: "[L]<b>Pen</b>. 300 - QTY : 2", or with serial
                                // "SN1", "[L]<b>Pen - SN1</b>. 300- QTY : 2". [L] left-aligns the
                                // line and <b> bolds the name.
                                String items = "";
                                for (int i = 0; i < saleItemList.size(); i++) {
                                    String serialNumber = saleItemList.get(i).getSerial_no();

                                    if (serialNumber.equalsIgnoreCase("null") || serialNumber.isEmpty()){
                                        items += "[L]<b>" + saleItemList.get(i).getItem_name() + "</b>. " + saleItemList.get(i).getTotal_amount() + " - QTY : " + saleItemList.get(i).getQuantity() + "\n";
                                    } else {
                                        items += "[L]<b>" + saleItemList.get(i).getItem_name() + " - " + serialNumber + "</b>. " + saleItemList.get(i).getTotal_amount() + "- QTY : " + saleItemList.get(i).getQuantity() + "\n";
                                    }
                                }

                                String customer = "";

                                // The customer block is added only for a customer_id that is
                                // neither empty nor "null". The phone number gets a "+" prefix.
                                if (!customer_id.equalsIgnoreCase("") && !customer_id.equalsIgnoreCase("null")) {
                                    customer = "Customer :</font>" +
                                            "\nName: " + customer_name.toUpperCase() +
                                            "\nTel : +" + customer_phone + "\n";
                                }

                                // Same label mapping as the 80 mm copy, but balance is not touched
                                // here. For code "4" the CHANGE line still shows
                                // installment_balance when getDetails already made that swap for a
                                // non-pending sale.
                                String paymentMethod = "";

                                if (pending_status.equalsIgnoreCase("1")){
                                    paymentMethod = "PENDING";
                                } else {
                                    if (payment_method.equalsIgnoreCase("0")) {
                                        paymentMethod = "CASH";
                                    } else if (payment_method.equalsIgnoreCase("1")) {
                                        paymentMethod = "CREDIT";
                                    } else if (payment_method.equalsIgnoreCase("2")) {
                                        paymentMethod = "MPESA";
                                    } else if (payment_method.equalsIgnoreCase("3")) {
                                        paymentMethod = "CARD";
                                    } else if (payment_method.equalsIgnoreCase("4")){
                                        paymentMethod = "INSTALLMENT";
                                    } else {
                                        paymentMethod = "";
                                    }
                                }

                                // The paid line needs code "4" and a non-empty
                                // installment_balance, and it prints paid_amount from the intent.
                                String paid = "";
                                if (payment_method.equalsIgnoreCase("4")) {
                                    if (!installment_balance.equalsIgnoreCase("")) {
                                        paid = "PAID AMOUNT :" + paid_amount + "\n";
                                    }
                                }

                                if (printer != null) {
                                    // The rule lines of 32 "=" or "-" match the 32 characters per
                                    // line set above. The qrcode tag prints receipt_no as a QR
                                    // code. This layout labels the balance as CHANGE.
                                    printer.printFormattedText(
                                            "[C]<font size='normal'>" + business_name.toUpperCase() + "</font>\n" +
                                                    "TELEPHONE: " + business_phone + "\n" +
                                                    "DATE: " + created_at + "\n" +
                                                    "RECEIPT: " + receipt_no + "\n" +
                                                    "[L]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                    "================================\n" +
                                                    "[L]\n" +
                                                    items +
                                                    "--------------------------------\n" +
                                                    "PAYMENT METHOD :" + paymentMethod + "\n" +
                                                    "TOTAL PRICE :" + amount + "\n" +
                                                    "TAX :" + vat_tax + "\n" +
                                                    paid +
                                                    "CHANGE :" + balance + "\n" +
                                                    "================================\n" +
                                                    customer +
                                                    "Served by " + user_name.toUpperCase() + "\n" +
                                                    "Powered by Tillwise \n"
                                    );
                                    // Progress is hidden and the toast is shown only after
                                    // printFormattedText returns. Each of the four EscPos
                                    // exceptions below also hides progress and logs, but shows no
                                    // message.
                                    cardViewProgress.setVisibility(View.GONE);
                                    Toast.makeText(PendingSaleReceiptActivity.this, "Printing Initiated", Toast.LENGTH_LONG)
                                            .show();
                                }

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

                            // Default branch for any paper size other than "80" and "58_orange":
                            // the same first paired printer with a 48 mm width and 32 characters
                            // per line.
                            cardViewProgress.setVisibility(View.VISIBLE);

                            EscPosPrinter printer = null;
                            try {
                                printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);
                            } catch (EscPosConnectionException e) {
                                Toast.makeText(PendingSaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG)
                                        .show();
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            }

                            try {

                                String items = "";
                                for (int i = 0; i < saleItemList.size(); i++) {
                                    // Each sale line takes three printed lines: the bold name with
                                    // its amount pushed to the right edge by [R], a quantity line,
                                    // then a blank line. For "Pen", 300 and 2 that is "Pen" and ".
                                    // 300", then "  + Quantity : 2". Serial numbers are not shown
                                    // in this layout.
                                    items += "[L]<b>" + saleItemList.get(i).getItem_name() + "</b>[R]. " + saleItemList.get(i).getTotal_amount() + "\n[L]  + Quantity : " + saleItemList.get(i).getQuantity() + "\n[L]\n";
                                }

                                String customer = "";

                                // The customer block is shown only when a customer is linked, and
                                // it is framed by blank lines in small font.
                                if (!customer_id.equalsIgnoreCase("") && !customer_id.equalsIgnoreCase("null")) {
                                    customer =
                                            "[L]\n[L]<font size='small'>Customer :</font>" +
                                                    "\n[L]"+ customer_name.toUpperCase() +
                                                    "\n[L]Tel : +" + customer_phone + "\n[L]\n";
                                }

                                String paymentMethod = "";

                                if (pending_status.equalsIgnoreCase("1")){
                                    paymentMethod = "PENDING";
                                } else {
                                    if (payment_method.equalsIgnoreCase("0")) {
                                        paymentMethod = "CASH";
                                    } else if (payment_method.equalsIgnoreCase("1")) {
                                        paymentMethod = "CREDIT";
                                    } else if (payment_method.equalsIgnoreCase("2")) {
                                        paymentMethod = "MPESA";
                                    } else if (payment_method.equalsIgnoreCase("3")) {
                                        paymentMethod = "CARD";
                                    } else if (payment_method.equalsIgnoreCase("4")){
                                        paymentMethod = "INSTALLMENT";
                                    } else {
                                        paymentMethod = "";
                                    }
                                }

                                // [R] before label and value right-aligns the paid line like the
                                // totals around it.
                                String paid = "";
                                if (payment_method.equalsIgnoreCase("4")) {
                                    if (!installment_balance.equalsIgnoreCase("")) {
                                        paid = "[R]PAID AMOUNT :[R]" + paid_amount + "\n";
                                    }
                                }

                                if (printer != null) {
                                    // The business header, receipt number and QR code are centred
                                    // with [C] and printed in small font, followed by the
                                    // right-aligned totals.
                                    printer.printFormattedText(
                                            "[C]<font size='small'>" + business_name.toUpperCase() + "</font>\n" +
                                                    "[C]<font size='small'>TELEPHONE: " + business_phone + "</font>\n" +
                                                    "[C]<font size='small'>" + created_at + "</font>\n" +
                                                    "[C]<font size='small'>"+ receipt_no +"</font>\n" +
                                                    "[L]\n" +
                                                    "[C]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                    "[L]\n" +
                                                    "[C]================================\n" +
                                                    "[L]\n" +
                                                    items +
                                                    "[C]--------------------------------\n" +
                                                    "[R]PAYMENT METHOD :[R]" + paymentMethod + "\n" +
                                                    "[R]TOTAL PRICE :[R]" + amount + "\n" +
                                                    "[R]TAX :[R]" + vat_tax + "\n" +
                                                    paid +
                                                    "[R]CHANGE :[R]" + balance + "\n" +
                                                    "[C]================================\n" +
                                                    customer +
                                                    "[L]\n" +
                                                    "[C]<font size='small'>Served by " + user_name.toUpperCase() + "</font>\n" +
                                                    "[C]<font size='small'>Powered by Tillwise</font>\n" +
                                                    "[L]\n"
                                    );
                                    cardViewProgress.setVisibility(View.GONE);
                                    Toast.makeText(PendingSaleReceiptActivity.this, "Printing Initiated", Toast.LENGTH_LONG)
                                            .show();
                                }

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
                    Toast.makeText(PendingSaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        buttonProcess = findViewById(R.id.button_process_order);
        buttonProcess.setVisibility(View.GONE);
        // Process print: the customer receipt plus an order sheet. On the 80 mm path the sheet
        // comes from bHandler, on other sizes both are printed right here.
        buttonProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "process" is what makes bHandler add the order sheet once the 80 mm printer
                // connects.
                print_type = "process";

                if(!receipt_no.equalsIgnoreCase("")) {

                    if (ContextCompat.checkSelfPermission(PendingSaleReceiptActivity.this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PendingSaleReceiptActivity.this, new String[] {android.Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
                    } else {

                        SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                        String paperSize = preferences.getString("paper_size", "paper_size");
                        // Only "80" gets its own branch here. "58_orange" and every other value
                        // use the 48 mm layout below, unlike the print button.
                        if (paperSize.equalsIgnoreCase("80")) {
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (mBluetoothAdapter == null) {
                                Toast.makeText(PendingSaleReceiptActivity.this, "No bluetooth found", Toast.LENGTH_LONG)
                                        .show();
                            }
                            Intent serverIntent = new Intent(PendingSaleReceiptActivity.this, BluetoothDevicesActivity.class);
                            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                        } else {

                            cardViewProgress.setVisibility(View.VISIBLE);

                            EscPosPrinter printer = null;
                            try {
                                // Same first-paired printer with a 48 mm width and 32 characters
                                // per line. A failed open leaves printer null, so neither receipt
                                // below is sent.
                                printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);
                            } catch (EscPosConnectionException e) {
                                Toast.makeText(PendingSaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG)
                                        .show();
                                cardViewProgress.setVisibility(View.GONE);
                                e.printStackTrace();
                            }

                            try {

                                String items = "";
                                for (int i = 0; i < saleItemList.size(); i++) {
                                    String serialNumber = saleItemList.get(i).getSerial_no();
                                    // The same three-line item layout as the print button's 48 mm
                                    // branch, plus the serial after the name when one is present.
                                    if (serialNumber.equalsIgnoreCase("null") || serialNumber.isEmpty()) {
                                        items += "[L]<b>" + saleItemList.get(i).getItem_name() + "</b>[R]. " + saleItemList.get(i).getTotal_amount() + "\n[L]  + Quantity : " + saleItemList.get(i).getQuantity() + "\n[L]\n";
                                    } else {
                                        items += "[L]<b>" + saleItemList.get(i).getItem_name() + " - " + serialNumber + "</b>[R]. " + saleItemList.get(i).getTotal_amount() + "\n[L]  + Quantity : " + saleItemList.get(i).getQuantity() + "\n[L]\n";
                                    }
                                }

                                String customer = "";

                                if (!customer_id.equalsIgnoreCase("") && !customer_id.equalsIgnoreCase("null")) {
                                    customer =
                                            "[L]\n[L]<font size='small'>Customer :</font>" +
                                                    "\n[L]"+ customer_name.toUpperCase() +
                                                    "\n[L]Tel : +" + customer_phone + "\n[L]\n";
                                }

                                String paymentMethod = "";

                                if (pending_status.equalsIgnoreCase("1")){
                                    paymentMethod = "PENDING";
                                } else {
                                    if (payment_method.equalsIgnoreCase("0")) {
                                        paymentMethod = "CASH";
                                    } else if (payment_method.equalsIgnoreCase("1")) {
                                        paymentMethod = "CREDIT";
                                    } else if (payment_method.equalsIgnoreCase("2")) {
                                        paymentMethod = "MPESA";
                                    } else if (payment_method.equalsIgnoreCase("3")) {
                                        paymentMethod = "CARD";
                                    } else if (payment_method.equalsIgnoreCase("4")){
                                        paymentMethod = "INSTALLMENT";
                                        // As in the 80 mm copy, code "4" on a non-pending sale
                                        // copies installment_balance into the balance field, so
                                        // both receipts below show it as BALANCE.
                                        balance = installment_balance;
                                    } else {
                                        paymentMethod = "";
                                    }
                                }

                                String paid = "";
                                if (payment_method.equalsIgnoreCase("4")) {
                                    if (!installment_balance.equalsIgnoreCase("")) {
                                        paid = "[R]PAID AMOUNT :[R]" + paid_amount + "\n";
                                    }
                                }

                                if (printer != null) {
                                    // The first call prints the customer receipt and the second
                                    // prints the order sheet over the same connection. An
                                    // exception from the first skips the second, because both sit
                                    // in one try block.
                                    printer.printFormattedText(
                                            "[L]\n" +
                                                    "[C]<font size='small'>" + business_name + "</font>\n" +
                                                    "[C]<font size='small'>TELEPHONE: " + business_phone + "</font>\n" +
                                                    "[C]<font size='small'>RECEIPT NO: " + receipt_no + "</font>\n" +
                                                    "[C]<font size='small'>" + created_at + "</font>\n" +
                                                    "[L]\n" +
                                                    "[C]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                    "[L]\n" +
                                                    "[C]================================\n" +
                                                    "[L]\n" +
                                                    items +
                                                    "[C]--------------------------------\n" +
                                                    "[R]PAYMENT METHOD :[R]" + paymentMethod + "\n" +
                                                    "[R]TOTAL PRICE :[R]" + amount + "\n" +
                                                    "[R]TAX :[R]" + vat_tax + "\n" +
                                                    paid +
                                                    "[R]BALANCE :[R]" + balance + "\n" +
                                                    "[C]================================\n" +
                                                    customer +
                                                    "[L]\n" +
                                                    "[C]<font size='small'>Served by " + user_name + "</font>\n" +
                                                    "[C]<font size='small'>Powered by Tillwise</font>\n" +
                                                    "[L]\n"
                                    );

                                    CartSharedPreference cartSharedPreference = new CartSharedPreference();
                                    // The cart is loaded only after the customer receipt has been
                                    // sent, and it fills the order-sheet lines.
                                    cartList = cartSharedPreference.getCartItems(PendingSaleReceiptActivity.this);

                                    double total2;
                                    String items2 = "";
                                    for (int i = 0; i < cartList.size(); i++) {

                                        // Line total from cart strings, e.g. "3" times "40" gives
                                        // 120.0, printed as "120.0" through String.valueOf. A
                                        // non-numeric value throws NumberFormatException, which is
                                        // not among the exceptions caught below.
                                        total2 = Double.parseDouble(cartList.get(i).getQuantity()) *
                                                Double.parseDouble(cartList.get(i).getSelling_price());

                                        String serialNumber = cartList.get(i).getSerial_no();
                                        if (serialNumber.equalsIgnoreCase("null") || serialNumber.isEmpty()) {
                                            items2 += "[L]<b>" + cartList.get(i).getName() + "</b>[R]. " + String.valueOf(total2) + "\n[L]Quantity : " + cartList.get(i).getQuantity() + "</b>[R][ ]\n[L]\n";
                                        } else {
                                            items2 += "[L]<b>" + cartList.get(i).getName() + " - " + serialNumber + "</b>[R]. " + String.valueOf(total2) + "\n[L]Quantity : " + cartList.get(i).getQuantity() + "</b>[R][ ]\n[L]\n";
                                        }
                                    }

                                    // The order sheet repeats the sale totals and payment label
                                    // from the customer receipt, then adds blank dispatch and
                                    // received lines for signatures.
                                    printer.printFormattedText(
                                            "[C]<font size='small'>ORDER SHEET</font>\n" +
                                                    "[C]<font size='small'>RECEIPT NO: " + receipt_no + "</font>\n" +
                                                    "[C]<font size='small'>FULFILLED BY: " + user_name + "</font>\n" +
                                                    "[C]<font size='small'>RECEIPT: " + receipt_no + "</font>\n" +
                                                    "[L]\n" +
                                                    "[C]<qrcode size='10'>" + receipt_no + "</qrcode>\n" +
                                                    "[L]\n" +
                                                    "[C]================================\n" +
                                                    "[L]\n" +
                                                    items2 +
                                                    "[C]--------------------------------\n" +
                                                    "[R]PAYMENT METHOD :[R]" + paymentMethod + "\n" +
                                                    "[R]TOTAL PRICE :[R]" + amount + "\n" +
                                                    "[R]TAX :[R]" + vat_tax + "\n" +
                                                    paid +
                                                    "[R]BALANCE :[R]" + balance + "\n" +
                                                    "[C]================================\n" +
                                                    "[L]\n" +
                                                    "[L]<font size='small'>Signature:</font>\n" +
                                                    "[L]<font size='small'>Dispatched _ _ _ _ _ _ _ _ :</font>\n" +
                                                    "[L]<font size='small'>Received _ _ _ _ _ _ _ _ _ :</font>\n" +
                                                    "[L]\n" +
                                                    "[C]<font size='small'>Powered by Tillwise</font>\n" +
                                                    "[L]\n"
                                    );
                                    // Progress is cleared and the toast shown only once both
                                    // printFormattedText calls have returned.
                                    cardViewProgress.setVisibility(View.GONE);
                                    Toast.makeText(PendingSaleReceiptActivity.this, "Printing Initiated", Toast.LENGTH_LONG)
                                            .show();
                                }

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
                    Toast.makeText(PendingSaleReceiptActivity.this, "Failed to print", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });

        buttonCancel = findViewById(R.id.button_process_cancel);
        // Delete flow: a password dialog whose continue button posts the deletion. The dialog
        // stays open until the server confirms success or the user cancels.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog dialogBuilder = new AlertDialog.Builder(PendingSaleReceiptActivity.this).create();
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent, because the view is handed to the dialog through
                // setView below.
                View dialogView = inflater.inflate(R.layout.dialog_delete_order, null);

                final EditText editTextPassword = dialogView.findViewById(R.id.edit_text_password);

                final Button cancelButton = dialogView.findViewById(R.id.button_cancel);
                Button continueButton = dialogView.findViewById(R.id.button_continue);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });

                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String password = editTextPassword.getText().toString();

                        // An empty password stops the request, and the dialog stays open for
                        // another attempt.
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(PendingSaleReceiptActivity.this, "Enter password", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                            // Local names hide the fields of the same name. If a key is missing,
                            // the key text itself is sent as the value.
                            String business_id = preferences.getString("business_id", "business_id");
                            String user_id = preferences.getString("user_id", "user_id");

                            cardViewProgress.setVisibility(View.VISIBLE);
                            // Posts the sale id with the stored business and user ids and the
                            // typed password. The progress card stays up until one of the
                            // callbacks hides it.
                            AndroidNetworking.post("https://pos-api.example/api/v1/sale-delete")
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
                                                // success 1 means deleted: the dialog closes and the
                                                // app returns to MainActivity. success 2 shows the
                                                // server's message. Any other value shows a generic
                                                // failure, and the dialog stays open in both of
                                                // those cases.
                                                int success = response.getInt("success");

                                                if (success == 1) {
                                                    dialogBuilder.dismiss();
                                                    Toast.makeText(PendingSaleReceiptActivity.this, "Sale Deleted", Toast.LENGTH_LONG)
                                                            .show();
                                                    // Unlike the back button, this start adds no
                                                    // clear-task flags; finish removes only this screen.
                                                    Intent intent = new Intent(PendingSaleReceiptActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if (success == 2){
                                                    String message = response.getString("message");
                                                    Toast.makeText(PendingSaleReceiptActivity.this, message, Toast.LENGTH_LONG)
                                                            .show();
                                                } else {
                                                    Toast.makeText(PendingSaleReceiptActivity.this, "Failed to delete sale", Toast.LENGTH_LONG)
                                                            .show();
                                                }
                                            } catch (JSONException e) {
                                                // A response without "success" lands here. The Retry
                                                // action's listener is empty, so the request is not
                                                // sent again.
                                                Snackbar.make(relativeLayout, "Something went wrong..", Snackbar.LENGTH_INDEFINITE)
                                                        .setAction("Retry", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                            }
                                                        })
                                                        .show();
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError anError) {
                                            // A network error hides progress and shows a snackbar.
                                            // The dialog stays open, so continue can be pressed
                                            // again with the same password.
                                            cardViewProgress.setVisibility(View.GONE);
                                            Log.d("DELETE ERROR", anError.toString());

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
                });

                dialogBuilder.setView(dialogView);
                dialogBuilder.show();

            }
        });
        // Kept hidden until getDetails decides from the stored is_employee flag whether to show
        // it.
        buttonCancel.setVisibility(View.GONE);

        TextView textViewRefresh = findViewById(R.id.text_view_refresh);
        // Runs both fetches again. The item list is cleared only when its new response arrives,
        // and the detail fields are overwritten key by key.
        textViewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDetails();
                getSaleItems();
            }
        });

        // The two requests run independently, so details and item rows can arrive in either order,
        // and printing needs only the details to have arrived.
        getDetails();
        getSaleItems();

    }

    /**
     * Fetches the sale header by sale_id, stores every value in the fields, fills the views and QR
     * image, and finally reveals the action buttons.
     */
    private void getDetails() {

        // Shown here and hidden again in both callbacks. getSaleItems does not touch it.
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
                        Log.d("Results", response.toString());

                        try {
                            // The results are discarded. getString throws JSONException for a
                            // missing key, so these lines make a response without "id" or
                            // "sale_id" abort before any field changes.
                            response.getString("id");
                            response.getString("sale_id");
                            // A missing key further down stops the update partway: fields assigned
                            // before it keep their new values, while the views and buttons below
                            // are left as they were.
                            PendingSaleReceiptActivity.this.receipt_no = response.getString("receipt_no");
                            PendingSaleReceiptActivity.this.amount = response.getString("amount");
                            PendingSaleReceiptActivity.this.amount_received = response.getString("amount_received");
                            PendingSaleReceiptActivity.this.vat_tax = response.getString("vat_tax");
                            PendingSaleReceiptActivity.this.balance = response.getString("balance");
                            PendingSaleReceiptActivity.this.payment_method = response.getString("payment_method");
                            PendingSaleReceiptActivity.this.payment_status = response.getString("payment_status");
                            PendingSaleReceiptActivity.this.pending_status = response.getString("pending_status");
                            PendingSaleReceiptActivity.this.business_id = response.getString("business_id");
                            PendingSaleReceiptActivity.this.business_name = response.getString("business_name");
                            PendingSaleReceiptActivity.this.business_address = response.getString("business_address");
                            PendingSaleReceiptActivity.this.business_phone = response.getString("business_phone");
                            PendingSaleReceiptActivity.this.customer_id = response.getString("customer_id");
                            PendingSaleReceiptActivity.this.customer_name = response.getString("customer_name");
                            PendingSaleReceiptActivity.this.customer_phone = response.getString("customer_phone");
                            PendingSaleReceiptActivity.this.installment_balance = response.getString("installment_balance");
                            PendingSaleReceiptActivity.this.user_id = response.getString("user_id");
                            PendingSaleReceiptActivity.this.user_name = response.getString("user_name");
                            PendingSaleReceiptActivity.this.created_at = response.getString("created_at");
                            PendingSaleReceiptActivity.this.updated_at = response.getString("updated_at");

                            textViewBusinessName.setText(business_name);
                            textViewBusinessAddress.setText(business_address);

                            // PENDING leaves both amount rows at their layout visibility. Codes
                            // "0" to "3" show the tendered row and hide the paid row. "4" does the
                            // reverse and swaps installment_balance into balance. An unknown code
                            // leaves the label and both rows unchanged.
                            if (pending_status.equalsIgnoreCase("1")){
                                textViewPaymentMethod.setText("PENDING");
                            } else {
                                if (payment_method.equalsIgnoreCase("0")) {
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
                                } else if (payment_method.equalsIgnoreCase("4")){
                                    textViewPaymentMethod.setText("INSTALLMENT");
                                    linearLayoutTenderedAmount.setVisibility(View.GONE);
                                    linearLayoutPaidAmount.setVisibility(View.VISIBLE);
                                    balance = installment_balance;
                                }
                            }

                            // Appending "" turns a null into the text "null"; paid_amount, taken
                            // from the intent, is the value most likely to be null here.
                            textViewTotalAmount.setText(amount + "");
                            textViewTendered.setText(amount_received + "");
                            textViewPaidAmount.setText(paid_amount + "");
                            textViewChange.setText(balance + "");

                            textViewServedBy.setText("Served By " + user_name);
                            textViewCustomerName.setText(customer_name.toUpperCase());
                            textViewCustomerPhone.setText(customer_phone.toUpperCase());
                            textViewDate.setText(created_at);

                            // Draws receipt_no as a 300 by 300 QR image. Any encoding error is
                            // logged and the previous image stays in place.
                            String value = receipt_no;
                            try {
                                QRCodeWriter writter = new QRCodeWriter();
                                BitMatrix bitMatrix;
                                try {
                                    bitMatrix = writter.encode(value, BarcodeFormat.QR_CODE, 300, 300);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap barcodeBitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    imageViewBarCode.setImageBitmap(barcodeBitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The only place the print buttons appear, so both print paths run
                            // only after a fully parsed details response.
                            buttonPrint.setVisibility(View.VISIBLE);
                            buttonProcess.setVisibility(View.VISIBLE);

                            SharedPreferences preferences = getSharedPreferences("telepos", MODE_PRIVATE);
                            boolean is_employee = preferences.getBoolean("is_employee", false);
                            // Employees never see cancel; for others it is shown each time details
                            // load.
                            if (is_employee) {
                                buttonCancel.setVisibility(View.GONE);
                            } else {
                                buttonCancel.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // On failure only the progress card is cleared and the error logged. Fields
                    // and buttons keep their previous state.
                    @Override
                    public void onError(ANError anError) {
                        cardViewProgress.setVisibility(View.GONE);
                        Log.d("ITEM ERROR", anError.toString());
                    }
                });

    }

    /**
     * Fetches the sale's lines. Unlike getDetails, it shows no progress indicator.
     */
    private void getSaleItems() {
        AndroidNetworking.post("https://pos-api.example/api/v1/sale-item-list")
                .addBodyParameter("sale_id", sale_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d("Item response", response.toString());

                        // Cleared when the response arrives rather than before the request, so the
                        // old rows stay visible until then.
                        if (saleItemList.size() > 0) {
                            saleItemList.clear();
                        }

                        JSONArray jsonArray = null;
                        try {
                            // Builds a second array from the response's text and reads from that
                            // copy.
                            jsonArray = new JSONArray(String.valueOf(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each row is parsed on its own. A row missing any key is logged and
                            // skipped, while the rest are still added.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String item_name = jsonObject.getString("item_name");
                                String item_image = jsonObject.getString("item_image");
                                String item_id = jsonObject.getString("item_id");
                                String price = jsonObject.getString("price");
                                String quantity = jsonObject.getString("quantity");
                                String total_amount = jsonObject.getString("total_amount");
                                String serial_no = jsonObject.getString("serial_no");
                                String created_at = jsonObject.getString("created_at");
                                String updated_at = jsonObject.getString("updated_at");

                                // The sale id comes from the activity's field, not from the row,
                                // so every line is tied to the sale being shown.
                                SaleItem saleItem = new SaleItem(id, PendingSaleReceiptActivity.this.sale_id, item_id,
                                        item_name, item_image, price, quantity, total_amount, serial_no, created_at, updated_at);
                                saleItemList.add(saleItem);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d("COUNT", String.valueOf(saleItemList.size()));

                        // Create adapter
                        saleItemAdapter = new SaleItemAdapter(PendingSaleReceiptActivity.this, saleItemList);
                        // A new adapter is attached after each response rather than the old one
                        // being notified.
                        recyclerViewSaleItem.setAdapter(saleItemAdapter);

                    }

                    @Override
                    public void onError(ANError anError) {

                        Log.d("Item error", anError.toString());

                    }

                });
    }

    /**
     * Opens the 80 mm printer for the chosen device. openConnection reports progress through
     * messages to bHandler, and the print itself happens when the 101 message arrives there.
     */
    private void initPrinter(BluetoothDevice device) {

        connectedDevice = device;

        // bluetoothPrinter is static, so the last printer set up here is shared by every instance
        // of this activity. Its state messages go to this instance's bHandler. The connection of
        // the printer it replaces is closed first.
        if (bluetoothPrinter != null) bluetoothPrinter.closeConnection();
        bluetoothPrinter = new BluetoothPrinter(device);
        // Set to the 80 mm type with GBK text encoding before the connection opens.
        bluetoothPrinter.setCurrentPrintType(PrinterType.Printer_80);
        bluetoothPrinter.setEncoding("GBK");
        bluetoothPrinter.setHandler(bHandler);
        bluetoothPrinter.setNeedVerify(true);
        bluetoothPrinter.openConnection();
    }

    /**
     * true asks the hidden removeBond, false asks createBond. The return value tells only whether
     * the request was accepted; the outcome arrives later through boundDeviceReceiver.
     * currentDevice is updated only when the receiver is newly registered, so a call made while it
     * is still registered keeps following the earlier device.
     */
    private boolean PairOrRePairDevice(boolean removeOrCreate, BluetoothDevice device) {
        boolean isSuccess = false;
        try {
            if (!hasRegisteredBoundReceiver) {
                currentDevice = device;
                registerReceiver(boundDeviceReceiver, boundFilter);
                hasRegisteredBoundReceiver = true;
            }

            // removeBond and createBond are hidden APIs, called through reflection
            if (removeOrCreate) {
                Method removeMethod = BluetoothDevice.class.getMethod("removeBond");
                // The reflective result is unboxed to boolean. Any exception, such as a missing
                // method, is caught below and leaves the result false.
                isSuccess = (boolean) removeMethod.invoke(device);
                Log.i(TAG, "removeBond is success? : " + isSuccess);
            } else {
                Method createMethod = BluetoothDevice.class.getMethod("createBond");
                isSuccess = (boolean) createMethod.invoke(device);
                Log.i(TAG, "createBond is success? : " + isSuccess);
            }

        } catch (Exception e) {
            Log.i(TAG, "removeBond or createBond failed.");
            e.printStackTrace();
        }
        return isSuccess;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Request code", String.valueOf(requestCode));
        Log.d("Result code", String.valueOf(resultCode));

        if (requestCode == REQUEST_CONNECT_DEVICE) {
            if (resultCode == RESULT_OK) {
                // The picker returns the device's address; nothing happens for a cancelled result
                // or another request code.
                String address = data.getExtras().getString(BluetoothDevicesActivity.EXTRA_DEVICE_ADDRESS);
                // Taken again here, as this screen may have been made anew while the picker was
                // open.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                mConnectedDeviceName = device.getName();
                Log.i(TAG, "connected device name is : " + mConnectedDeviceName + ", address is : " + address);
                Log.i(TAG, "device.getBondState() is : " + device.getBondState());
                // Unpaired device: createBond starts pairing, and the receiver calls initPrinter
                // when BOND_BONDED arrives.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.i(TAG, "device.getBondState() is BluetoothDevice.BOND_NONE");
                    PairOrRePairDevice(false, device);

                } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    // Already paired: the picker's re-pair extra chooses between a fresh pairing
                    // and connecting straight away. A device still in BOND_BONDING matches neither
                    // branch, so nothing happens.
                    bluetoothRepair = data.getExtras().getBoolean(BluetoothDevicesActivity.EXTRA_RE_PAIR);
                    Log.i(TAG, "device.getBondState() is BluetoothDevice.BOND_BONDED, bluetoothRepair is: " + bluetoothRepair);
                    if (bluetoothRepair) {
                        // Re-pair sequence: removeBond here, then BOND_NONE in the receiver
                        // triggers createBond, then BOND_BONDED calls initPrinter.
                        PairOrRePairDevice(true, device);
                    } else {
                        initPrinter(device);
                    }
                }
            }
        }
    }

}
