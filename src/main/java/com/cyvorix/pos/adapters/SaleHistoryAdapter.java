/*
 * Shows a list of past sales in a RecyclerView, one row per SaleHistory with its date, formatted
 * amount and receipt number. RecyclerView calls onCreateViewHolder to inflate a row and find its
 * three text views once, then onBindViewHolder to fill them from the list entry at that position.
 * getItemCount bounds the positions by the list size.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.SaleHistory;

import java.util.List;

public class SaleHistoryAdapter extends RecyclerView.Adapter<SaleHistoryAdapter.ViewHolder> { 
    
    /**
     * Held by reference as passed in, so rows show whatever the caller's list holds when
     * RecyclerView next binds.
     */
    private List<SaleHistory> saleHistoryList; 
    private Context context;

    public SaleHistoryAdapter(Context context, List<SaleHistory> saleHistoryList) {
        this.context = context;
        this.saleHistoryList = saleHistoryList; 
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_sale, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) { 
        holder.textViewDate.setText(saleHistoryList.get(position).getCreated_at());
        holder.textViewAmount.setText("" + formatNumber(saleHistoryList.get(position).getAmount()));
        holder.textViewReceiptNo.setText("RECEIPT NO : " + saleHistoryList.get(position).getReceipt_no());
    }

    @Override
    public int getItemCount() { return saleHistoryList.size(); } 

    /**
     * Turns a numeric string into two decimals with grouping separators under the default locale,
     * so "1234.5" becomes "1,234.50". Input that does not parse, including null, is returned
     * unchanged.
     */
    public String formatNumber(String input) {
        String out = input;
        try {
            double doubleValue =  Double.parseDouble(input);
            String formattedAmount = String.format("%,.2f", doubleValue);
            out = formattedAmount;
        } catch (Exception e) {}
        return out;
    }
 
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate; 
        TextView textViewAmount;
        TextView textViewReceiptNo;
 
        public ViewHolder(View view) {
            super(view);
            textViewDate = view.findViewById(R.id.text_view_date);  
            textViewAmount = view.findViewById(R.id.text_view_amount);
            textViewReceiptNo = view.findViewById(R.id.text_view_receipt_no);
        }
    } 
}
