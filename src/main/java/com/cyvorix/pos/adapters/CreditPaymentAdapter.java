/*
 * Shows credit payments as rows that display the creation date, the amount, and "RECEIPT NO : "
 * followed by the payment reference, with no click handling; filterList swaps the backing list and
 * rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.CreditPayment;

import java.util.List;

public class CreditPaymentAdapter extends RecyclerView.Adapter<CreditPaymentAdapter.ViewHolder> {
    private Context context;
    /**
     * Kept by reference; the only way it is replaced is through filterList.
     */
    private List<CreditPayment> creditPaymentList;

    public CreditPaymentAdapter(Context context, List<CreditPayment> creditPaymentList) {
        this.context = context;
        this.creditPaymentList = creditPaymentList;
    }

    @Override
    public CreditPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_credit_payment, parent, false);
        return new CreditPaymentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditPaymentAdapter.ViewHolder holder, int position) {
        holder.textViewDate.setText(creditPaymentList.get(position).getCreated_at());
        // Joining with "" turns the amount into text whatever its numeric type, and avoids
        // setText(int), which would treat a number as a string resource id.
        holder.textViewAmount.setText("" + creditPaymentList.get(position).getAmount());
        // For example, a reference of "R-102" shows as "RECEIPT NO : R-102".
        holder.textViewReceiptNo.setText("RECEIPT NO : " + creditPaymentList.get(position).getPayment_reference());
    }

    @Override
    public int getItemCount() {
        return creditPaymentList.size();
    }

    /**
     * Takes the caller's list as is, without copying, and calls notifyDataSetChanged so every
     * visible row rebinds against it; an empty list leaves the view with no rows.
     */
    public void filterList (List<CreditPayment> creditPaymentList){
        this.creditPaymentList = creditPaymentList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewAmount;
        TextView textViewReceiptNo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewReceiptNo = itemView.findViewById(R.id.text_view_receipt_no);
        }
    }
}
