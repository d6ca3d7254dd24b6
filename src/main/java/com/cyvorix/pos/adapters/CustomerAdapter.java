/*
 * Lists customers by phone number and full name. Tapping a row writes that customer's id under
 * "customer_id" in the "telepos" preferences and opens CustomerDetailsActivity with the same id as
 * the "id" extra. filterList swaps the backing list and rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.customer.CustomerDetailsActivity;
import com.cyvorix.pos.models.Customer;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {
    private Context context;
    private List<Customer> customerList;

    public CustomerAdapter(Context context, List<Customer> customerList) {
        this.context = context;
        this.customerList = customerList;
    }

    @Override
    public CustomerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_customer, parent, false);
        return new CustomerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomerAdapter.ViewHolder holder, final int position) {
        holder.textViewPhoneNumber.setText(customerList.get(position).getPhone_number());
        // First and last name are joined by one space; a null part shows as the text "null",
        // because that is how string concatenation renders null.
        holder.textViewName.setText(customerList.get(position).getFirst_name() + " " +
                customerList.get(position).getLast_name());

        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the id to the shared "telepos" store puts it where other code reading
                // that file can find it, separate from the intent extra set below.
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "telepos", Context.MODE_PRIVATE).edit();
                editor.putString("customer_id", customerList.get(position).getId());
                // apply runs before startActivity, so the in-memory preferences already hold the
                // new id when the details screen starts.
                editor.apply();

                Intent intent = new Intent(context, CustomerDetailsActivity.class);
                // The id also travels in the intent under "id", so the details screen gets it
                // directly without reading preferences.
                intent.putExtra("id", customerList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged, so all rows
     * rebind; for example, a 2-item filter result after 50 customers gives getItemCount 2.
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
