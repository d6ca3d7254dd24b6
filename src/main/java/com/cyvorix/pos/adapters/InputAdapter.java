/*
 * Lists inputs with their creation date, amount and name. Tapping a row opens InputsEditActivity
 * with the input's id as the "id" extra. filterList swaps the backing list and rebinds every row.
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
import com.cyvorix.pos.activities.inputs.InputsEditActivity;
import com.cyvorix.pos.models.Input;

import java.util.List;

public class InputAdapter extends RecyclerView.Adapter<InputAdapter.ViewHolder> {
    private Context context;
    private List<Input> inputList;

    public InputAdapter(Context context, List<Input> inputList) {
        this.context = context;
        this.inputList = inputList;
    }

    @Override
    public InputAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_input, parent, false);
        return new InputAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewDate.setText(inputList.get(position).getCreated_at());
        // Joining with "" turns the amount into text whatever its numeric type, and avoids
        // setText(int), which reads a number as a string resource id.
        holder.textViewAmount.setText("" + inputList.get(position).getAmount());

        String beneficiary = inputList.get(position).getBeneficiary();
        String name = inputList.get(position).getName();

        // The name is shown as stored, with no category or beneficiary added; a null name clears
        // the text view.
        holder.textViewName.setText(name);

        // The listener captures the bind-time position and reads inputList when tapped, passing
        // only the id so the edit screen can load the record itself.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InputsEditActivity.class);
                intent.putExtra("id", inputList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return inputList.size();
    }

    /**
     * Replaces the list reference without copying and calls notifyDataSetChanged, so every visible
     * row rebinds and getItemCount returns the new size.
     */
    public void filterList (List<Input> inputList){
        this.inputList = inputList;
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
