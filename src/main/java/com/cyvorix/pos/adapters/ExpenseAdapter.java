/*
 * Lists expenses with their date, amount and a name label that combines a category with the
 * beneficiary. The category comes from a string code from "0" to "3". Tapping a row opens
 * ExpenseEditActivity with the expense id as the "id" extra. filterList swaps the backing list and
 * rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.expenses.ExpenseEditActivity;
import com.cyvorix.pos.models.Expense;

import java.util.List;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {
    private Context context;
    private List<Expense> expenseList;

    public ExpenseAdapter(Context context, List<Expense> expenseList) {
        this.context = context;
        this.expenseList = expenseList;
    }

    @Override
    public ExpenseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_expense, parent, false);
        return new ExpenseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewDate.setText(expenseList.get(position).getCreated_at());
        // Joining with "" turns the amount into text and avoids setText(int), which would treat a
        // number as a resource id.
        holder.textViewAmount.setText("" + expenseList.get(position).getAmount());

        // A null beneficiary shows inside the label as "null".
        String beneficiary = expenseList.get(position).getBeneficiary();
        String expense_type = expenseList.get(position).getExpense_type();

        // expense_type must be non-null. The codes map as follows: "0" GENERAL, "1" WAGE, "2"
        // INVOICE, "3" CREDIT. For example, type "1" with beneficiary "staff" shows "WAGE
        // (staff)". Any other code sets no text, so a recycled holder keeps its previous label.
        if(expense_type.equalsIgnoreCase("0")) {
            holder.textViewName.setText("GENERAL (" + beneficiary + ")");
        }
        else if(expense_type.equalsIgnoreCase("1")) {
            holder.textViewName.setText("WAGE (" + beneficiary + ")");
        }
        else if(expense_type.equalsIgnoreCase("2")) {
            holder.textViewName.setText("INVOICE (" + beneficiary + ")");
        }
        else if(expense_type.equalsIgnoreCase("3")) {
            holder.textViewName.setText("CREDIT (" + beneficiary + ")");
        }

        // The listener uses the position captured at bind time against the current expenseList;
        // only the id is handed to the edit screen.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExpenseEditActivity.class);
                intent.putExtra("id", expenseList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return expenseList.size();
    }

    /**
     * Takes the caller's list without copying and calls notifyDataSetChanged, so all rows rebind;
     * for example, 4 matches out of 30 expenses leaves 4 rows.
     */
    public void filterList (List<Expense> expenseList){
        this.expenseList = expenseList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDate;
        TextView textViewAmount;
        TextView textViewName;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewDate = itemView.findViewById(R.id.text_view_date);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
            textViewName = itemView.findViewById(R.id.text_view_name);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
