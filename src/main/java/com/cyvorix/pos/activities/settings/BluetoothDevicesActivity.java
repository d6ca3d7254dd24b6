/*
 * Lists the devices already bonded with the phone's default Bluetooth adapter and returns the one
 * the user picks to the calling screen. getPairedDevices fills deviceList once, before the adapter
 * is built over that same list, so the rows show exactly what was collected. A row tap looks up
 * the device by its position in that list, then finishes with its address. The back control, or
 * leaving without a tap, keeps the RESULT_CANCELED set at the start.
 */
package com.cyvorix.pos.activities.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.BaseActivity;
import com.cyvorix.pos.R;
import com.cyvorix.pos.adapters.BluetoothDeviceAdapter;
import com.cyvorix.pos.adapters.MyRecyclerItemClickListener;
import com.cyvorix.pos.models.BluetoothDeviceList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Printer picker started for a result by the receipt screens. It lists the paired Bluetooth
 * devices; a tap returns RESULT_OK with the device's MAC address in EXTRA_DEVICE_ADDRESS and
 * EXTRA_RE_PAIR set to false (connect without pairing again).
 */
public class BluetoothDevicesActivity extends BaseActivity {

    /**
     * Public so the calling screen reads the result with the same keys it was written under.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_RE_PAIR = "re_pair";

    private RecyclerView recyclerViewDevices;
    private BluetoothDeviceAdapter bluetoothDeviceAdapter;
    /**
     * Filled only by getPairedDevices and shared with the adapter, so a row position is also an
     * index into this list.
     */
    private List<BluetoothDeviceList> deviceList = new ArrayList<>();
    LinearLayout linearLayoutNoResults;

    @Override
    protected void myCustomOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bluetooth_devices);

        // Leaving without a choice returns RESULT_CANCELED, which the receipt screens ignore
        setResult(Activity.RESULT_CANCELED);

        recyclerViewDevices = findViewById(R.id.recycler_view);
        recyclerViewDevices.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewDevices.setItemAnimator(new DefaultItemAnimator());

        linearLayoutNoResults = findViewById(R.id.linear_layout_no_results);
        linearLayoutNoResults.setVisibility(View.GONE);

        LinearLayout linearLayoutBack = findViewById(R.id.linear_layout_back);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must run before the adapter is created: the adapter receives this list, and no change is
        // signalled to it afterwards.
        getPairedDevices();

        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, deviceList);
        recyclerViewDevices.setAdapter(bluetoothDeviceAdapter);

        recyclerViewDevices.addOnItemTouchListener(new MyRecyclerItemClickListener(this, new MyRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexing by position is valid because the list is not changed after the adapter
                // is attached.
                String address = deviceList.get(position).getAddress();

                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                // Always false here, since this screen offers only devices that are already
                // bonded.
                intent.putExtra(EXTRA_RE_PAIR, false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }));
    }

    private void getPairedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; the list then stays empty.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "No bluetooth found", Toast.LENGTH_LONG).show();
        } else {
            try {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Guarded because the set can be null, for example when the adapter is
                // unavailable; an empty set simply adds no rows.
                if (pairedDevices != null) {
                    for (BluetoothDevice device : pairedDevices) {
                        deviceList.add(new BluetoothDeviceList(device.getName(), device.getAddress()));
                    }
                }
            } catch (SecurityException e) {
                // Bluetooth permission not granted: nothing can be listed
                Log.d("BLUETOOTH ERROR", e.toString());
            }
        }

        // Reached on every path, including no adapter and a denied permission, so the user sees
        // the no-results view instead of a blank list.
        if (deviceList.size() == 0) {
            linearLayoutNoResults.setVisibility(View.VISIBLE);
            recyclerViewDevices.setVisibility(View.GONE);
        }
    }
}
