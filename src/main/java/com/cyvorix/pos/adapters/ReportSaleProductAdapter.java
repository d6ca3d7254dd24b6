/*
 * Shows sold items as a scrolling list, one row per ReportSaleProduct line with its receipt, item,
 * price, quantity, total, user, customer and date. RecyclerView inflates rows through
 * onCreateViewHolder, whose ViewHolder caches the eight text views. It then binds each position in
 * onBindViewHolder, reusing holders as the user scrolls. Price and total go through formatNumber;
 * every other field is shown as stored. The constructor's list is the only data source.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.ReportSaleProduct;

import java.util.List;

public class ReportSaleProductAdapter extends RecyclerView.Adapter<ReportSaleProductAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list, held without copying, and read by both binding and getItemCount.
     */
    private List<ReportSaleProduct> reportSaleProductList;

    public ReportSaleProductAdapter(Context context, List<ReportSaleProduct> reportSaleProductList) {
        this.context = context;
        this.reportSaleProductList = reportSaleProductList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_sale_product, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textViewReceiptNo.setText(reportSaleProductList.get(position).getReceipt_no());
        holder.textViewItemName.setText(reportSaleProductList.get(position).getItem_name());
        // Price and total are formatted to grouped two-decimal text: "250" becomes "250.00" and
        // "12000" becomes "12,000.00" in an English locale.
        holder.textViewPrice.setText("" + formatNumber(reportSaleProductList.get(position).getPrice()));
        // Quantity is shown as stored, without going through formatNumber, so it keeps whatever
        // decimals the model gives.
        holder.textViewQuantity.setText(reportSaleProductList.get(position).getQuantity());
        holder.textViewTotalAmount.setText("" + formatNumber(reportSaleProductList.get(position).getTotal_amount()));
        // The user field keeps the name texViewUser as declared in the holder.
        holder.texViewUser.setText(reportSaleProductList.get(position).getUser_name());
        holder.textViewCustomer.setText(reportSaleProductList.get(position).getCustomer_name());
        holder.textViewDate.setText(reportSaleProductList.get(position).getCreated_at());
    }

    @Override
    public int getItemCount() {
        return reportSaleProductList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewReceiptNo;
        TextView textViewItemName;
        TextView textViewPrice;
        TextView textViewQuantity;
        TextView textViewTotalAmount;
        TextView texViewUser;
        TextView textViewCustomer;
        TextView textViewDate;

        /**
         * The views are looked up by id once, when the holder is created; binding only sets text.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            textViewReceiptNo = itemView.findViewById(R.id.text_view_receipt_no);
            textViewItemName = itemView.findViewById(R.id.text_view_item_name);
            textViewPrice = itemView.findViewById(R.id.text_view_price);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewTotalAmount = itemView.findViewById(R.id.text_view_total_amount);
            texViewUser = itemView.findViewById(R.id.text_view_user);
            textViewCustomer = itemView.findViewById(R.id.text_view_customer);
            textViewDate = itemView.findViewById(R.id.text_view_date);

        }
    }

    // Formats a numeric string with grouping and two decimals; non-numeric input is returned unchanged.
    public String formatNumber(String value) {
        // Overwritten on every path before it is returned.
        String valueFormatted = "";

        try{
            // Parses with Double.parseDouble and formats in the default locale, so grouping and
            // decimal marks follow the device settings.
            valueFormatted = String.format("%,.2f", Double.parseDouble(value));
        }catch (Exception ex){
            // Any parse failure, including null or empty input, hands the original value back
            // unchanged.
            valueFormatted = value;
        }

        return valueFormatted;
    }
}
