/*
 * Shows customers with the same list_view_customer row as CustomerAdapter, filling in phone number
 * and full name. Unlike CustomerAdapter, it attaches no click listener, so the rows here only
 * display data. filterList swaps the backing list and rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Customer;

import java.util.List;

public class CustomerSaleAdapter extends RecyclerView.Adapter<CustomerSaleAdapter.ViewHolder> {
    private Context context;
    private List<Customer> customerList;

    public CustomerSaleAdapter(Context context, List<Customer> customerList) {
        this.context = context;
        this.customerList = customerList;
    }

    @Override
    public CustomerSaleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflates the shared customer row layout, so the ids looked up in ViewHolder must match
        // that layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_customer, parent, false);
        return new CustomerSaleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerSaleAdapter.ViewHolder holder, final int position) {
        holder.textViewPhoneNumber.setText(customerList.get(position).getPhone_number());
        // Joins first and last name with one space; a null part shows as "null".
        holder.textViewName.setText(customerList.get(position).getFirst_name() + " " +
                customerList.get(position).getLast_name());
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    /**
     * Takes the caller's list without copying it and calls notifyDataSetChanged, so all rows
     * rebind and getItemCount reports the new size, for example 0 for an empty result.
     */
    public void filterList (List<Customer> customerList){
        this.customerList = customerList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewPhoneNumber;
        TextView textViewName;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewPhoneNumber = itemView.findViewById(R.id.text_view_phone_number);
            textViewName = itemView.findViewById(R.id.text_view_name);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
