/*
 * Binds customer report rows to six text views, one customer per row. Every field, including the
 * creation timestamp, is shown as supplied with no formatting, and the list is fixed at
 * construction.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Customer;

import java.util.List;

public class ReportCustomerAdapter extends RecyclerView.Adapter<ReportCustomerAdapter.ViewHolder> {

    private Context context;
    private List<Customer> customerList;

    public ReportCustomerAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customerList = customers;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_report_customer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Values go straight to the views; no number or date formatting is applied in this
        // adapter.
        holder.textViewFirstName.setText(customerList.get(position).getFirst_name());
        holder.textViewLastName.setText(customerList.get(position).getLast_name());
        holder.textViewPhoneNumber.setText(customerList.get(position).getPhone_number());
        holder.textViewEmail.setText(customerList.get(position).getEmail());
        holder.textViewNotes.setText(customerList.get(position).getNotes());
        // The creation timestamp is shown in its stored form.
        holder.textViewDate.setText(customerList.get(position).getCreated_at());

    }

    //this method returns the size of recyclerview
    @Override
    public int getItemCount() {
        return customerList.size();
    }

    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is found once when the holder is created and refilled on every bind.
         */
        TextView textViewFirstName, textViewLastName, textViewPhoneNumber, textViewEmail, textViewNotes, textViewDate;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewFirstName = itemView.findViewById(R.id.text_view_first_name);
            textViewLastName = itemView.findViewById(R.id.text_view_last_name);
            textViewPhoneNumber = itemView.findViewById(R.id.text_view_phone_number);
            textViewEmail = itemView.findViewById(R.id.text_view_email);
            textViewNotes = itemView.findViewById(R.id.text_view_notes);
            textViewDate = itemView.findViewById(R.id.text_view_date);

        }
    }
}
