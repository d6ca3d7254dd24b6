/*
 * Binds each item's name, remaining quantity and low-stock count to list_view_item_low_stock rows.
 * Rows have no click handling, and the list is used as given, with no filtering in this adapter.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Item;

import java.util.List;

/**
 * Lists items at or below their low-stock level with the quantity left and the low-stock count.
 * Rows take no taps.
 */
public class ItemLowStockAdapter extends RecyclerView.Adapter<ItemLowStockAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference and never replaced, so showing a new list needs a new adapter.
     */
    private List<Item> itemList;

    public ItemLowStockAdapter(Context context, List<Item> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_item_low_stock, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewName.setText(itemList.get(position).getName());
        // The prefix turns the quantity into text, so setText never reads it as a resource id.
        holder.textViewQuantity.setText("QTY - " + itemList.get(position).getQuantity());
        // Shows the level the item is checked against, beside the quantity left.
        holder.textViewLowStock.setText("LOW STOCK - " + itemList.get(position).getLow_stock_count());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewName;
        TextView textViewQuantity;
        TextView textViewLowStock;

        /**
         * Views are found once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewLowStock = itemView.findViewById(R.id.text_view_low_stock);
        }
    }
}
