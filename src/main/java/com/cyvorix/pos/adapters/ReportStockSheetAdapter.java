/*
 * Shows a stock sheet as a scrolling list, one row per InventoryStock entry with SKU, name,
 * prices, opening and closing stock, quantity, total, margin and profit. RecyclerView calls
 * onCreateViewHolder to inflate the row, and its ViewHolder finds all ten text views once.
 * onBindViewHolder then copies one entry's fields into a reused holder. Money and margin values go
 * through formatNumber; stock counts and quantity are shown as stored. The constructor's list is
 * the only state, read by both binding and getItemCount.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.InventoryStock;

import java.util.List;

public class ReportStockSheetAdapter extends RecyclerView.Adapter<ReportStockSheetAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference as supplied; the adapter itself never changes it.
     */
    private List<InventoryStock> inventoryStockList;

    public ReportStockSheetAdapter(Context context, List<InventoryStock> inventoryStockList) {
        this.context = context;
        this.inventoryStockList = inventoryStockList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_report_stock_sheet, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewSku.setText(inventoryStockList.get(position).getSku());
        holder.textViewName.setText(inventoryStockList.get(position).getName());
        // Purchase and selling prices are formatted to grouped two decimals: "450" shows as
        // "450.00".
        holder.textViewPurchasePrice.setText("" + formatNumber(inventoryStockList.get(position).getPurchase_price()));
        holder.textViewSellingPrice.setText("" + formatNumber(inventoryStockList.get(position).getSelling_price()));
        // Opening stock, closing stock and quantity are shown as stored, so a count like "12"
        // stays "12" rather than "12.00".
        holder.textViewOpeningStock.setText(inventoryStockList.get(position).getOpening_stock());
        holder.textViewClosingStock.setText(inventoryStockList.get(position).getClosing_stock());
        // Profit is shown as supplied by the model. No value here is computed from price or stock.
        holder.textViewProfit.setText("" + formatNumber(inventoryStockList.get(position).getProfit()));
        holder.textViewQuantity.setText(inventoryStockList.get(position).getQuantity());
        holder.textViewTotalAmount.setText("" + formatNumber(inventoryStockList.get(position).getTotal_amount()));
        // Margin gets the same two-decimal format with no percent sign: "25" shows as "25.00".
        holder.textViewMargin.setText("" + formatNumber(inventoryStockList.get(position).getMargin()));
    }

    @Override
    public int getItemCount() {
        return inventoryStockList.size();
    }

    /**
     * The holder caches all ten row views, so binding only calls setText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewSku;
        TextView textViewName;
        TextView textViewOpeningStock;
        TextView textViewClosingStock;
        TextView textViewPurchasePrice;
        TextView textViewSellingPrice;
        TextView textViewQuantity;
        TextView textViewTotalAmount;
        TextView textViewMargin;
        TextView textViewProfit;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewSku = itemView.findViewById(R.id.text_view_sku);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewOpeningStock = itemView.findViewById(R.id.text_view_opening_stock);
            textViewClosingStock = itemView.findViewById(R.id.text_view_closing_stock);
            textViewPurchasePrice = itemView.findViewById(R.id.text_view_purchase_price);
            textViewSellingPrice = itemView.findViewById(R.id.text_view_selling_price);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewTotalAmount = itemView.findViewById(R.id.text_view_total_amount);
            textViewMargin = itemView.findViewById(R.id.text_view_margin);
            textViewProfit = itemView.findViewById(R.id.text_view_profit);
        }
    }

    // Formats a numeric string with grouping and two decimals; non-numeric input is returned unchanged.
    public String formatNumber(String value) {
        String valueFormatted = "";

        try{
            // A parseable value is rounded to two places: "3.14159" becomes "3.14".
            valueFormatted = String.format("%,.2f", Double.parseDouble(value));
        }catch (Exception ex){
            // Unparseable input, null included, is returned as is; the caller's "" + prefix shows
            // null as "null".
            valueFormatted = value;
        }

        return valueFormatted;
    }
}
