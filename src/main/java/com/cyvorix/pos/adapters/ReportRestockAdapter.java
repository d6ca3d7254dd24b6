/*
 * Lists items for a restock report, showing each item's SKU, name, current quantity and low-stock
 * count. RecyclerView inflates each row once in onCreateViewHolder, where the ViewHolder caches
 * the four text views. onBindViewHolder then fills those views from the Item at the requested
 * position, reusing them as rows scroll.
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

public class ReportRestockAdapter extends RecyclerView.Adapter<ReportRestockAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, stored as is; both binding and getItemCount read it.
     */
    private List<Item> reportRestockList;

    /**
     * The parameter named reportStockList is what fills the reportRestockList field.
     */
    public ReportRestockAdapter(Context context, List<Item> reportStockList) {
        this.context = context;
        this.reportRestockList = reportStockList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_restock, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Values are placed in the row unformatted. No code here turns quantity or threshold into
        // a number or compares them.
        holder.textViewSku.setText(reportRestockList.get(position).getSku());
        holder.textViewName.setText(reportRestockList.get(position).getName());
        holder.textViewQuantity.setText(reportRestockList.get(position).getQuantity());
        holder.textViewLowStock.setText(reportRestockList.get(position).getLow_stock_count());
    }

    @Override
    public int getItemCount() {
        return reportRestockList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewSku;
        TextView textViewName;
        TextView textViewQuantity;
        TextView textViewLowStock;

        /**
         * Each view is found once per holder, so binding does no lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            textViewSku = itemView.findViewById(R.id.text_view_sku);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewLowStock = itemView.findViewById(R.id.text_view_low_stock);

        }
    }
}
