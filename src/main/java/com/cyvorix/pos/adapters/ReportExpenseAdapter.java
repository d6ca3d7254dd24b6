/*
 * Binds expense report rows, turning numeric type and status codes into labels and formatting the
 * amount. Dates, beneficiary, invoice number and due date are shown as supplied. filterList swaps
 * in a new list and rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Expense;

import java.util.List;

public class ReportExpenseAdapter extends RecyclerView.Adapter<ReportExpenseAdapter.ViewHolder> {

    private Context context;
    private List<Expense> expenseList;

    public ReportExpenseAdapter(Context context, List<Expense> expenses) {
        this.context = context;
        this.expenseList = expenses;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_report_expense, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The status date comes from the updated timestamp, and the row date from the creation
        // timestamp on the next line.
        holder.textViewStatusDate.setText(expenseList.get(position).getUpdated_at());
        holder.textViewDate.setText(expenseList.get(position).getCreated_at());
        // Amount goes through formatNumber; for example, "1500" shows as "1,500.00".
        holder.textViewAmount.setText(formatNumber(expenseList.get(position).getAmount()) + "");
        holder.textViewBeneficiary.setText(expenseList.get(position).getBeneficiary());
        holder.textViewInvoiceNo.setText(expenseList.get(position).getInvoice_no());
        holder.textViewDueDate.setText(expenseList.get(position).getDue_date());
        // Expense type must be non-null. Codes 0 to 3 map to GENERAL, WAGE, INVOICE and CREDIT;
        // any other code sets nothing, so the view keeps whatever text it already had.
        String expense_type = expenseList.get(position).getExpense_type();
        if (expense_type.equalsIgnoreCase("0")) {
            holder.textViewExpenseType.setText("GENERAL");
        } else if (expense_type.equalsIgnoreCase("1")) {
            holder.textViewExpenseType.setText("WAGE");
        } else if (expense_type.equalsIgnoreCase("2")) {
            holder.textViewExpenseType.setText("INVOICE");
        } else if (expense_type.equalsIgnoreCase("3")) {
            holder.textViewExpenseType.setText("CREDIT");
        }

        // Status must be non-null. 0, 1 and 2 map to PENDING, PAID and CANCELLED; other codes
        // leave the view's previous text.
        String status = expenseList.get(position).getStatus();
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
        return expenseList.size();
    }

    /**
     * Replaces the backing list reference and triggers a full rebind.
     */
    public void filterList(List<Expense> expensesFiltered) {
        this.expenseList = expensesFiltered;
        notifyDataSetChanged();
    }


    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Nine views are looked up per holder, one more than onBindViewHolder fills.
         */
        TextView textViewDate, textViewAmount, textViewExpenseType, textViewBeneficiary, textViewReferenceNo, textViewInvoiceNo, textViewDueDate, textViewStatus, textViewStatusDate;


        public ViewHolder(View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewExpenseType = itemView.findViewById(R.id.text_view_expense_type);
            textViewBeneficiary = itemView.findViewById(R.id.text_view_beneficiary);
            textViewReferenceNo = itemView.findViewById(R.id.text_view_reference_no);
            textViewInvoiceNo = itemView.findViewById(R.id.text_view_invoice_no);
            textViewDueDate = itemView.findViewById(R.id.text_view_due_date);
            textViewStatus = itemView.findViewById(R.id.text_view_status);
            textViewStatusDate = itemView.findViewById(R.id.text_view_status_date);

        }
    }

    /**
     * Parses and formats with grouping and two decimals in the default locale; input that does not
     * parse, including null, is returned as it came.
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
