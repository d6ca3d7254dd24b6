/*
 * Shows inventory movements as rows of date, quantity and item name. The item name is tagged with
 * a transaction kind taken from a string code from "1" to "10", and any other code is labelled
 * EDIT. There is no click handling and no filterList, so the list changes only if the caller edits
 * it and notifies the adapter.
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
import com.cyvorix.pos.models.Inventory;

import java.util.List;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference as passed to the constructor; nothing in this adapter replaces it.
     */
    private List<Inventory> inventoryList;

    public InventoryAdapter(Context context, List<Inventory> inventoryList) {
        this.context = context;
        this.inventoryList = inventoryList;
    }

    @Override
    public InventoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_inventory, parent, false);
        return new InventoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewDate.setText(inventoryList.get(position).getCreated_at());
        // The quantity is prefixed for display; for example, a quantity of 5 shows "QTY - 5".
        holder.textViewQuantity.setText("QTY - " + inventoryList.get(position).getQuantity());

        // Must be non-null, because each check below calls equalsIgnoreCase on it.
        String transaction_type = inventoryList.get(position).getTransaction_type();

        // Codes are compared as whole strings, so "10" never matches the "1" branch. For example,
        // code "4" for an item named "Bread" shows "Bread (DAMAGE)".
        if(transaction_type.equalsIgnoreCase("1")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (PURCHASE)");
        }
        else if(transaction_type.equalsIgnoreCase("2")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (SALE)");
        }
        else if(transaction_type.equalsIgnoreCase("3")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (ISSUE)");
        }
        else if(transaction_type.equalsIgnoreCase("4")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (DAMAGE)");
        }
        else if(transaction_type.equalsIgnoreCase("5")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (STOLEN)");
        }
        else if(transaction_type.equalsIgnoreCase("6")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (PURCHASE VOID)");
        }
        else if(transaction_type.equalsIgnoreCase("7")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (SALE VOID)");
        }
        else if(transaction_type.equalsIgnoreCase("8")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (EXPIRY)");
        }
        else if(transaction_type.equalsIgnoreCase("9")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (STOCK LOAN)");
        }
        else if(transaction_type.equalsIgnoreCase("10")) {
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (STOCK LOAN REPAYMENT)");
        }
        else {
            // This branch takes every code not listed above, including "0", "11" and the empty
            // string, so an unknown code still gets a label instead of leaving stale text.
            holder.textViewName.setText(inventoryList.get(position).getItem_name() + " (EDIT)");
        }
    }

    @Override
    public int getItemCount() {
        return inventoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewQuantity;
        TextView textViewName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            // The name view is looked up by text_view_item_name, the id used in the
            // list_view_inventory layout, rather than text_view_name.
            textViewName = itemView.findViewById(R.id.text_view_item_name);
        }
    }
}
