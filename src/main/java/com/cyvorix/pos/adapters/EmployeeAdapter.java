/*
 * Lists employees with a role label and full name. The role label is mapped from stored role
 * strings, matched case-insensitively. Tapping a row opens EmployeeEditActivity with the
 * employee's id as the "id" extra. filterList swaps the backing list and rebinds every row.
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
import com.cyvorix.pos.activities.settings.EmployeeEditActivity;
import com.cyvorix.pos.models.Employee;

import java.util.List;

public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {
    private Context context;
    private List<Employee> employeeList;

    public EmployeeAdapter(Context context, List<Employee> employeeList) {
        this.context = context;
        this.employeeList = employeeList;
    }

    @Override
    public EmployeeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_employee, parent, false);
        return new EmployeeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmployeeAdapter.ViewHolder holder, final int position) {
        // role must be non-null, since equalsIgnoreCase is called on it directly.
        String role = employeeList.get(position).getRole();

        // Matching ignores case, so "MANAGER" or "manager" both show "Manager". Any other role
        // sets no text, and the view keeps what it last showed: the layout default, or a previous
        // row's label if the holder is recycled.
        if(role.equalsIgnoreCase("manager")) {
            holder.textViewRole.setText("Manager");
        }
        else if(role.equalsIgnoreCase("sales")) {
            holder.textViewRole.setText("Sales");
        }
        else if(role.equalsIgnoreCase("inventory")) {
            holder.textViewRole.setText("Inventory");
        }

        // Full name is first and last name with one space between; a null part shows as "null".
        holder.textViewName.setText(employeeList.get(position).getFirst_name() + " " +
                employeeList.get(position).getLast_name());

        // The click listener captures the bind-time position and reads employeeList at click time;
        // only the id is passed on, so the edit screen looks up the rest itself.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EmployeeEditActivity.class);
                intent.putExtra("id", employeeList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return employeeList.size();
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged so every row
     * rebinds against the new list.
     */
    public void filterList (List<Employee> employeeList){
        this.employeeList = employeeList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewRole;
        TextView textViewName;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewRole = itemView.findViewById(R.id.text_view_role);
            textViewName = itemView.findViewById(R.id.text_view_name);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
