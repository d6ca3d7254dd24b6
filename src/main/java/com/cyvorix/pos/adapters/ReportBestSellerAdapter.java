/*
 * Binds best-seller report rows to six text views, one item per row. Selling price and total
 * amount go through formatNumber, while SKU, name, quantity sold and current stock are shown
 * exactly as supplied.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.ReportBestSeller;

import java.util.List;

public class ReportBestSellerAdapter extends RecyclerView.Adapter<ReportBestSellerAdapter.ViewHolder> {

    private Context context;
    private List<ReportBestSeller> reportBestSellerList;

    public ReportBestSellerAdapter(Context context, List<ReportBestSeller> reportBestSellers) {
        this.context = context;
        this.reportBestSellerList = reportBestSellers;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_report_best_seller, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each row reads its entry by position from the list given to the constructor; there is no
        // filter method here.
        holder.textViewSku.setText(reportBestSellerList.get(position).getSku());
        holder.textViewName.setText(reportBestSellerList.get(position).getName());
        // Amount fields are formatted, but the quantity fields on the next lines keep their raw
        // text.
        holder.textViewAmount.setText(formatNumber(reportBestSellerList.get(position).getSelling_price()) + "");
        holder.textViewTotalSold.setText(reportBestSellerList.get(position).getQuantity_sold());
        holder.textViewTotalAmount.setText(formatNumber(reportBestSellerList.get(position).getTotal_amount()) + "");
        holder.textViewCurrentStock.setText(reportBestSellerList.get(position).getQuantity());

    }

    //this method returns the size of recyclerview
    @Override
    public int getItemCount() {
        return reportBestSellerList.size();
    }

    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * All six views are looked up once per holder and reused across binds.
         */
        TextView textViewSku, textViewName, textViewAmount, textViewTotalSold, textViewTotalAmount, textViewCurrentStock;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewSku = itemView.findViewById(R.id.text_view_sku);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewTotalSold = itemView.findViewById(R.id.text_view_total_sold);
            textViewTotalAmount = itemView.findViewById(R.id.text_view_total_amount);
            textViewCurrentStock = itemView.findViewById(R.id.text_view_current_stock);

        }
    }


    /**
     * Parses the text and formats it with grouping separators and two decimals in the default
     * locale, so "1234.5" becomes "1,234.50". Text that does not parse, including null, is
     * returned unchanged because the exception is swallowed.
     */
    public String formatNumber(String amount) {
        String formattedamount = amount;
        try {
            double amountD = Double.parseDouble(amount);
            formattedamount = String.format("%,.2f", amountD);
        } catch (Exception e) {

        }

        return formattedamount;
    }
}
