/*
 * Binds items to list_view_item_two rows with image, name, quantity and selling price; tapping a
 * row opens the item editor with that row's item id. filterList swaps the held list without
 * copying it and redraws every row, so the tap lookup by position always uses the list currently
 * shown.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.inventory.ItemEditActivity;
import com.cyvorix.pos.models.Item;

import java.util.List;

/**
 * Lists items with image, name, quantity and selling price. Tapping opens ItemEditActivity with the
 * item id.
 */
public class ItemListTwoAdapter extends RecyclerView.Adapter<ItemListTwoAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; filterList replaces it.
     */
    private List<Item> itemList;

    public ItemListTwoAdapter(Context context, List<Item> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public ItemListTwoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_view_item_two, parent, false);
        return new ItemListTwoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewName.setText(itemList.get(position).getName());
        // The prefix makes the quantity a string, so setText does not read it as a resource id.
        holder.textViewQuantity.setText("QTY - " + itemList.get(position).getQuantity());
        // Appending "" turns the price into text before setText, as the quantity prefix does.
        holder.textViewPrice.setText(itemList.get(position).getSelling_price() + "");

        // Glide loads into this holder's ImageView; a recycled row simply starts a new load.
        Glide.with(context).load(itemList.get(position).getImage()).into(holder.imageView);

        // Set again on every bind, so a recycled row opens the item now at its position.
        holder.linearLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemEditActivity.class);
                // The id is read when the row is tapped, from the list held at that moment.
                intent.putExtra("id", itemList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Replaces the shown list without copying it and redraws all rows.
     */
    public void filterList(List<Item> itemList) {
        // The caller keeps the list; later changes show on the next redraw.
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewName;
        TextView textViewQuantity;
        TextView textViewPrice;
        LinearLayout linearLayoutItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Views are found once per holder and reused across binds.
            imageView = itemView.findViewById(R.id.image_view);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewPrice = itemView.findViewById(R.id.text_view_selling_price);
            linearLayoutItem = itemView.findViewById(R.id.linear_layout);
        }
    }
}
