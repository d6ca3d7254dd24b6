/*
 * Lists businesses by name and, when a row is tapped, saves that business as the current one in
 * the "telepos" shared preferences, then opens LicenseCodeActivity. The saved values include the
 * business id, name, type, logo and trial date, plus booleans derived from string flags that count
 * as true only when they equal "1". filterList lets a caller swap in a narrowed list, after which
 * every row is rebound.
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
import com.cyvorix.pos.activities.auth.LicenseCodeActivity;
import com.cyvorix.pos.models.Business;

import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {
    private Context context;
    private List<Business> businessList;

    public BusinessAdapter(Context context, List<Business> businessList) {
        this.context = context;
        this.businessList = businessList;
    }

    @Override
    public BusinessAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_business, parent, false);
        return new BusinessAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BusinessAdapter.ViewHolder holder, final int position) {
        holder.textViewName.setText(businessList.get(position).getName());

        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_PRIVATE limits the "telepos" preferences file to this app; CustomerAdapter
                // writes to the same file name, so both share one store.
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "telepos", Context.MODE_PRIVATE).edit();
                // Records that a business has been chosen, alongside the identity fields written
                // after it.
                editor.putBoolean("business_created", true);
                editor.putString("business_id", businessList.get(position).getId());

                editor.putString("business_name", businessList.get(position).getName());
                editor.putString("business_type", businessList.get(position).getBusiness_type());
                editor.putString("business_logo", businessList.get(position).getLogo());
                editor.putString("license_trial_date", businessList.get(position).getTrial_version_date());

                // Flags arrive as strings: only "1" becomes true, and any other value, such as "0"
                // or an empty string, becomes false. A null flag throws before apply runs, so
                // nothing from this tap is saved.
                if(businessList.get(position).getLicense_purchased().equalsIgnoreCase("1")) {
                    editor.putBoolean("license_purchased", true);
                }
                else {
                    editor.putBoolean("license_purchased", false);
                }

                if(businessList.get(position).getTrial_version().equalsIgnoreCase("1")) {
                    editor.putBoolean("license_trial", true);
                }
                else {
                    editor.putBoolean("license_trial", false);
                }

                if(businessList.get(position).getTax_obligation().equalsIgnoreCase("1")) {
                    editor.putBoolean("business_logo", true);
                }
                else {
                    editor.putBoolean("business_logo", false);
                }

                // apply commits all of the edits above as one batch to memory at once and writes
                // to disk in the background, so the activity started next already sees the new
                // values.
                editor.apply();

                Intent intent = new Intent(context, LicenseCodeActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged so all rows
     * rebind; for example, passing a 3-item search result in place of 20 items makes getItemCount
     * return 3.
     */
    public void filterList (List<Business> businessList){
        this.businessList = businessList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.text_view_name);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
