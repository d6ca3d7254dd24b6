/*
 * Shows a RecyclerView list of BluetoothDeviceList entries, inflating one
 * list_view_bluetooth_devices row per entry and filling its name and address text views from the
 * entry at that position; rows have no click handling.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.BluetoothDeviceList;

import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference as passed in, so changes the caller makes to this list appear on screen
     * only after the caller notifies the adapter.
     */
    private List<BluetoothDeviceList> bluetoothDeviceList;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDeviceList> bluetoothDeviceList) {
        this.context = context;
        this.bluetoothDeviceList = bluetoothDeviceList;
    }

    @Override
    public BluetoothDeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the row take its layout params from it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_bluetooth_devices, parent, false);
        return new BluetoothDeviceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceAdapter.ViewHolder holder, int position) {
        // position runs from 0 to getItemCount() minus 1, so each row reads exactly one entry.
        holder.textViewName.setText(bluetoothDeviceList.get(position).getName());
        holder.textViewAddress.setText(bluetoothDeviceList.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return bluetoothDeviceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewAddress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewAddress = itemView.findViewById(R.id.text_view_address);
        }
    }
}
