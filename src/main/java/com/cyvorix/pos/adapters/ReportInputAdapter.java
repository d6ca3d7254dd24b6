/*
 * Binds input report rows showing dates, name, beneficiary, a formatted amount and a status label
 * mapped from a numeric code. filterList swaps in a new list and rebinds all rows.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Input;

import java.util.List;

public class ReportInputAdapter extends RecyclerView.Adapter<ReportInputAdapter.ViewHolder> {

    private Context context;
    private List<Input> inputList;

    public ReportInputAdapter(Context context, List<Input> inputs) {
        this.context = context;
        this.inputList = inputs;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_report_inputs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The status date uses the updated timestamp, while the row date uses the creation
        // timestamp.
        holder.textViewStatusDate.setText(inputList.get(position).getUpdated_at());
        holder.textViewDate.setText(inputList.get(position).getCreated_at());
        // For example, "99.9" shows as "99.90" after formatNumber.
        holder.textViewAmount.setText(formatNumber(inputList.get(position).getAmount()) + "");
        holder.textViewBeneficiary.setText(inputList.get(position).getBeneficiary());
        holder.textViewName.setText(inputList.get(position).getName());
        // Status must be non-null. 0, 1 and 2 become PENDING, PAID and CANCELLED; any other code
        // leaves the recycled view's earlier label in place.
        String status = inputList.get(position).getStatus();
        if (status.equalsIgnoreCase("0")) {
            holder.textViewStatus.setText("PENDING");
        } else if (status.equalsIgnoreCase("1")) {
            holder.textViewStatus.setText("PAID");
        } else if (status.equalsIgnoreCase("2")) {
            holder.textViewStatus.setText("CANCELLED");
        }
    }

    //this method returns the size of recyclerview
    @Override
    public int getItemCount() {
        return inputList.size();
    }

    /**
     * The new list replaces the old reference, and every row is rebound.
     */
    public void filterList(List<Input> inputsFiltered) {
        this.inputList = inputsFiltered;
        notifyDataSetChanged();
    }


    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are resolved once per holder; onBindViewHolder fills six of the seven.
         */
        TextView textViewDate, textViewAmount, textViewName, textViewBeneficiary, textViewReferenceNo, textViewStatus, textViewStatusDate;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewBeneficiary = itemView.findViewById(R.id.text_view_beneficiary);
            textViewReferenceNo = itemView.findViewById(R.id.text_view_reference_no);
            textViewStatus = itemView.findViewById(R.id.text_view_status);
            textViewStatusDate = itemView.findViewById(R.id.text_view_status_date);

        }
    }

    /**
     * Parses and formats with grouping and two decimals in the default locale; a parse failure,
     * including null input, returns the original text.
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
