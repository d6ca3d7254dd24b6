/*
 * Shows the items of one sale in a RecyclerView, each row with item name, quantity and formatted
 * total. onCreateViewHolder inflates a row and caches its three text views in a ViewHolder.
 * onBindViewHolder fills them from the SaleItem at the given position, and getItemCount limits
 * positions to the list size.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.SaleItem;

import java.util.List;

public class SaleItemAdapter extends RecyclerView.Adapter<SaleItemAdapter.ViewHolder> { 
    
    private List<SaleItem> saleItemList; 
    private Context context;

    public SaleItemAdapter(Context context, List<SaleItem> saleItemList) {
        this.context = context;
        this.saleItemList = saleItemList; 
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_sale_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String serial_no = saleItemList.get(position).getSerial_no();
        // A serial number that is empty or the literal text "null" counts as absent, and only the
        // name is shown. Otherwise it is appended, so "Phone" and "SN1" give "Phone - SN1".
        if(serial_no.equalsIgnoreCase("null") || serial_no.isEmpty()){
            holder.textViewName.setText(saleItemList.get(position).getItem_name());
        }else{
            holder.textViewName.setText(saleItemList.get(position).getItem_name() + " - " + saleItemList.get(position).getSerial_no());
        }
        
        // A quantity of 2 shows as "2x".
        holder.textViewQuantity.setText(saleItemList.get(position).getQuantity() + "x");
        holder.textViewAmount.setText("" + formatNumber(saleItemList.get(position).getTotal_amount()));
    }

    @Override
    public int getItemCount() { return saleItemList.size(); } 

    /**
     * Uses the same conversion as the sale history list, so "99.9" gives "99.90". Anything
     * Double.parseDouble rejects comes back as given.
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
        TextView textViewQuantity; 
        TextView textViewName;
        TextView textViewAmount;
 
        public ViewHolder(View view) {
            super(view);
            textViewQuantity = view.findViewById(R.id.text_view_quantity);  
            textViewName = view.findViewById(R.id.text_view_name);  
            textViewAmount = view.findViewById(R.id.text_view_amount);  
        }
    } 
}
