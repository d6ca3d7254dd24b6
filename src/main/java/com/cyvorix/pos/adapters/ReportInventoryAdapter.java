/*
 * Shows inventory movement records as a scrolling list, one row per Inventory entry, in the list's
 * own order. RecyclerView calls onCreateViewHolder to inflate a row and cache its text views in a
 * ViewHolder, then onBindViewHolder to fill that holder for a position, reusing holders as rows
 * scroll off screen. The constructor's list is the only state: getItemCount and binding both read
 * it, so it must match what the adapter was last told about. During binding, numeric transaction
 * codes are turned into readable labels.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Inventory;

import java.util.List;

public class ReportInventoryAdapter extends RecyclerView.Adapter<ReportInventoryAdapter.ViewHolder> {

    private Context context;
    /**
     * Held as the caller's own list, not a copy, so changes to it appear on the next count or
     * bind.
     */
    private List<Inventory> inventoryList;

    public ReportInventoryAdapter(Context context, List<Inventory> inventoryList) {
        this.context = context;
        this.inventoryList = inventoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row gets layout params from it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_report_inventory, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Date, quantity, user and item name are shown exactly as the model returns them, with no
        // formatting.
        holder.textViewDate.setText(inventoryList.get(position).getCreated_at());
        holder.textViewQuantity.setText(inventoryList.get(position).getQuantity());
        holder.textViewUser.setText(inventoryList.get(position).getUser_name());
        holder.textViewItemName.setText(inventoryList.get(position).getItem_name());

        // Must not be null, because equalsIgnoreCase is called on it directly.
        String transaction_type = inventoryList.get(position).getTransaction_type();
        // Codes are compared as text, so "1" gives PURCHASE but " 1" or "01" do not match.
        // Anything outside "1" to "10", including empty text, falls through to EDIT.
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
            holder.textViewTransactionType.setText("EDIT");
        }


    }

    @Override
    public int getItemCount() {
        // Backed directly by the list size, so an empty list shows no rows.
        return inventoryList.size();
    }

    /**
     * Each row's text views are looked up once, when the holder is created, so binding sets text
     * without searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewDate;
        TextView textViewQuantity;
        TextView textViewItemName;
        TextView textViewTransactionType;
        TextView textViewUser;

        public ViewHolder(View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewItemName = itemView.findViewById(R.id.text_view_item_name);
            textViewTransactionType = itemView.findViewById(R.id.text_view_transaction_type);
            textViewUser = itemView.findViewById(R.id.text_view_user);

        }
    }
}
