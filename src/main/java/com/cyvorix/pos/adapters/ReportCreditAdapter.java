/*
 * Binds credit report rows showing a customer's name, phone and email with pending, paid and total
 * amounts. Amounts are formatted by formatNumber, and the contact fields are shown as supplied.
 * The list is fixed at construction.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.ReportCredit;

import java.util.List;

public class ReportCreditAdapter extends RecyclerView.Adapter<ReportCreditAdapter.ViewHolder> {

    private Context context;
    private List<ReportCredit> reportCreditList;

    public ReportCreditAdapter(Context context, List<ReportCredit> reportCredits) {
        this.context = context;
        this.reportCreditList = reportCredits;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_report_credit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Contact fields are set as stored, with no formatting or fallback for missing values.
        holder.textViewFirstName.setText(reportCreditList.get(position).getFirst_name());
        holder.textViewLastName.setText(reportCreditList.get(position).getLast_name());
        holder.textViewPhoneNumber.setText(reportCreditList.get(position).getPhone_number());
        holder.textViewEmail.setText(reportCreditList.get(position).getEmail());
        // The pending, paid and total amounts are each formatted separately; none is computed from
        // the others here.
        holder.textViewPendingAmount.setText(formatNumber(reportCreditList.get(position).getPending_amount()) + "");
        holder.textViewPaidAmount.setText(formatNumber(reportCreditList.get(position).getPaid_amount()) + "");
        holder.textViewTotalAmount.setText(formatNumber(reportCreditList.get(position).getTotal_amount()) + "");


    }

    //this method returns the size of recyclerview
    @Override
    public int getItemCount() {
        return reportCreditList.size();
    }

    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Seven views per row, matching the seven fields set in onBindViewHolder.
         */
        TextView textViewFirstName, textViewLastName, textViewPhoneNumber, textViewEmail, textViewPendingAmount, textViewPaidAmount, textViewTotalAmount;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewFirstName = itemView.findViewById(R.id.text_view_first_name);
            textViewLastName = itemView.findViewById(R.id.text_view_last_name);
            textViewPhoneNumber = itemView.findViewById(R.id.text_view_phone_number);
            textViewEmail = itemView.findViewById(R.id.text_view_email);
            textViewPendingAmount = itemView.findViewById(R.id.text_view_pending_amount);
            textViewPaidAmount = itemView.findViewById(R.id.text_view_paid_amount);
            textViewTotalAmount = itemView.findViewById(R.id.text_view_total_amount);

        }
    }


    /**
     * Formats with grouping and two decimals in the default locale; for example, "-50" becomes
     * "-50.00" and "2500" becomes "2,500.00". Unparseable or null input comes back unchanged.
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
