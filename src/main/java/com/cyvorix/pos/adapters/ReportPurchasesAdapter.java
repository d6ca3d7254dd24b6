/*
 * Shows purchase records as a scrolling list, one row per Purchases entry. RecyclerView creates
 * rows through onCreateViewHolder, which inflates the purchases row layout and caches its seven
 * text views in a ViewHolder. It then calls onBindViewHolder to copy one entry's fields into a
 * holder, reusing holders as the user scrolls. The list given to the constructor is the only data
 * source for both binding and getItemCount. The transaction code is mapped to the same labels the
 * inventory report uses.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Purchases;

import java.util.List;

public class ReportPurchasesAdapter extends RecyclerView.Adapter<ReportPurchasesAdapter.ViewHolder> {

    private Context context;
    /**
     * Stored by reference; the adapter never copies or changes it, so the caller owns any updates.
     */
    private List<Purchases> purchasesList;

    public ReportPurchasesAdapter(Context context, List<Purchases> purchasesList) {
        this.context = context;
        this.purchasesList = purchasesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, leaving RecyclerView to add the row when it
        // is laid out.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_purchases, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field, including price and total amount, is set as the model returns it. Unlike
        // the sale and stock adapters, money is not passed through a two-decimal formatter here.
        holder.textViewDate.setText(purchasesList.get(position).getCreated_at());
        holder.textViewQuantity.setText(purchasesList.get(position).getQuantity());
        holder.textViewUser.setText(purchasesList.get(position).getUser_name());
        holder.textViewItemName.setText(purchasesList.get(position).getItem_name());
        holder.textViewPrice.setText(purchasesList.get(position).getPrice());
        holder.textViewTotalAmount.setText(purchasesList.get(position).getTotal_amount());

        // Read once per bind. It must be non-null, since equalsIgnoreCase is called on it.
        String transaction_type = purchasesList.get(position).getTransaction_type();
        // Exact text match per code: "6" shows PURCHASE VOID and "10" shows STOCK LOAN REPAYMENT,
        // while "11", "" or "abc" all reach the final branch.
        if (transaction_type.equalsIgnoreCase("1")) {
            holder.textViewTransactionType.setText("PURCHASE");
        }else if (transaction_type.equalsIgnoreCase("2")) {
            holder.textViewTransactionType.setText("SALE");
        }else if (transaction_type.equalsIgnoreCase("3")) {
            holder.textViewTransactionType.setText("ISSUE");
        }else if (transaction_type.equalsIgnoreCase("4")) {
            holder.textViewTransactionType.setText("DAMAGE");
        }else if (transaction_type.equalsIgnoreCase("5")) {
            holder.textViewTransactionType.setText("STOLEN");
        }else if (transaction_type.equalsIgnoreCase("6")) {
            holder.textViewTransactionType.setText("PURCHASE VOID");
        }else if (transaction_type.equalsIgnoreCase("7")) {
            holder.textViewTransactionType.setText("SALE VOID");
        }else if (transaction_type.equalsIgnoreCase("8")) {
            holder.textViewTransactionType.setText("EXPIRY");
        }else if (transaction_type.equalsIgnoreCase("9")) {
            holder.textViewTransactionType.setText("STOCK LOAN");
        }else if (transaction_type.equalsIgnoreCase("10")) {
            holder.textViewTransactionType.setText("STOCK LOAN REPAYMENT");
        }else {
            // Every code not listed above is labelled EDIT, so each row always gets a label.
            holder.textViewTransactionType.setText("EDIT");
        }
    }

    @Override
    public int getItemCount() {
        return purchasesList.size();
    }

    /**
     * The holder keeps one reference per text view in the row layout, found once by id when the
     * holder is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewDate;
        TextView textViewQuantity;
        TextView textViewItemName;
        TextView textViewTransactionType;
        TextView textViewUser;
        TextView textViewPrice;
        TextView textViewTotalAmount;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewItemName = itemView.findViewById(R.id.text_view_item_name);
            textViewTransactionType = itemView.findViewById(R.id.text_view_transaction_type);
            textViewUser = itemView.findViewById(R.id.text_view_user);
            textViewPrice = itemView.findViewById(R.id.text_view_price);
            textViewTotalAmount = itemView.findViewById(R.id.text_view_total_amount);

        }
    }
}
