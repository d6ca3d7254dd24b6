/*
 * Shows the stock report as a scrolling list: each Item row has its SKU, name, selling price,
 * quantity and low-stock count. onCreateViewHolder inflates a row and its ViewHolder caches five
 * text views. onBindViewHolder fills them from the Item at the position. Only the selling price
 * goes through formatNumber; the other fields are shown as stored.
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

public class ReportStockAdapter extends RecyclerView.Adapter<ReportStockAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, stored by reference, which getItemCount and binding both read.
     */
    private List<Item> reportStockList;

    public ReportStockAdapter(Context context, List<Item> reportStockList) {
        this.context = context;
        this.reportStockList = reportStockList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_stock, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewSku.setText(reportStockList.get(position).getSku());
        holder.textViewName.setText(reportStockList.get(position).getName());
        // The selling price goes into the amount view, formatted to two decimals: "99.9" shows as
        // "99.90".
        holder.textViewAmount.setText("" + formatNumber(reportStockList.get(position).getSelling_price()));
        holder.textViewQuantity.setText(reportStockList.get(position).getQuantity());
        // The low-stock count is shown as raw text. No comparison with quantity is made here.
        holder.textViewLowStock.setText(reportStockList.get(position).getLow_stock_count());
    }

    @Override
    public int getItemCount() {
        return reportStockList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewSku;
        TextView textViewName;
        TextView textViewAmount;
        TextView textViewQuantity;
        TextView textViewLowStock;

        /**
         * Finds each view once per holder, so repeated binds avoid lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            textViewSku = itemView.findViewById(R.id.text_view_sku);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewLowStock = itemView.findViewById(R.id.text_view_low_stock);

        }
    }

    // Formats a numeric string with grouping and two decimals; non-numeric input is returned unchanged.
    public String formatNumber(String value) {
        String valueFormatted = "";

        try{
            // Default-locale formatting: "1000000" becomes "1,000,000.00" in an English locale.
            valueFormatted = String.format("%,.2f", Double.parseDouble(value));
        }catch (Exception ex){
            // Text that does not parse, such as "N/A", is shown exactly as given.
            valueFormatted = value;
        }

        return valueFormatted;
    }
}
