/*
 * Binds each category's name and item count to a row; a tap opens the edit screen with the id
 * found at that row's position. filterList swaps in a new list and redraws every row, so rows
 * always match the list currently held.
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
import com.cyvorix.pos.activities.inventory.CategoryEditActivity;
import com.cyvorix.pos.models.Category;

import java.util.List;

/**
 * Lists categories by name with their item count. Tapping opens CategoryEditActivity with the
 * category id.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; filterList replaces it.
     */
    private List<Category> categoryList;

    public CategoryAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_category, parent, false);
        return new CategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewName.setText(categoryList.get(position).getName());
        // The count is shown as the getter returns it, after the "ITEMS : " prefix.
        holder.textViewItems.setText("ITEMS : " + categoryList.get(position).getItems());

        // A new listener is set on every bind and replaces the old one, so a recycled row opens
        // the category now at its position.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryEditActivity.class);
                // The id is looked up when the row is tapped, from the list held at that moment.
                intent.putExtra("id", categoryList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Replaces the shown list without copying it and redraws all rows.
     */
    public void filterList (List<Category> categoryList){
        // The caller keeps the list; later changes to it appear on the next redraw.
        this.categoryList = categoryList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView textViewItems;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewItems = itemView.findViewById(R.id.text_view_items);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
