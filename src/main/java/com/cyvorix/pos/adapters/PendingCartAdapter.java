/*
 * Read-only adapter over SaleItem lines. Each row shows the item's image, the name with an
 * optional serial suffix, quantity times price, and the total run through formatNumber. Binding
 * reads the list passed in, and Glide loads the image into the row's image view.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvorix.pos.R;
import com.cyvorix.pos.models.SaleItem;

import java.util.List;

/**
 * Lists the lines already stored with a pending sale, in the same row as the cart lines: image,
 * name, "quantity x price" and the stored total. The rows are read only.
 */
public class PendingCartAdapter extends RecyclerView.Adapter<PendingCartAdapter.ViewHolder> {

    private Context context;
    private List<SaleItem> saleItemList;

    public PendingCartAdapter(Context context, List<SaleItem> saleItemList) {
        this.context = context;
        this.saleItemList = saleItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The item at the bound position is fetched once, and every field below is read from it.
        SaleItem saleItem = saleItemList.get(position);

        // An empty serial or the text "null" means no serial, as in SaleItemAdapter.
        String serial_no = saleItem.getSerial_no();
        // The null check comes first so equalsIgnoreCase and isEmpty never run on a null serial;
        // for example, item "Phone" with serial "SN1" shows "Phone - SN1".
        if (serial_no == null || serial_no.equalsIgnoreCase("null") || serial_no.isEmpty()) {
            holder.textViewName.setText(saleItem.getItem_name());
        } else {
            holder.textViewName.setText(saleItem.getItem_name() + " - " + serial_no);
        }

        // Quantity and price are shown as they come, with no number formatting, so 2 and 150 give
        // "2 x 150".
        holder.textViewQuantity.setText(saleItem.getQuantity() + " x " + saleItem.getPrice());
        holder.textViewAmount.setText("" + formatNumber(saleItem.getTotal_amount()));

        // Glide bound to the adapter's context replaces any earlier request on a recycled image
        // view, so the row ends up with this item's picture.
        Glide.with(context).load(saleItem.getItem_image()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return saleItemList.size();
    }

    /**
     * Same formatter as SaleItemAdapter: "1234.5" gives "1,234.50", and unparseable text passes
     * through unchanged.
     */
    public String formatNumber(String input) {
        String out = input;
        try {
            double doubleValue = Double.parseDouble(input);
            // Grouping and two decimals follow the default locale, so the separators can differ
            // from "1,234.50" on some devices.
            String formattedAmount = String.format("%,.2f", doubleValue);
            out = formattedAmount;
        } catch (Exception e) {}
        return out;
    }

    /**
     * Holds the four views found once per inflated cart row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewName;
        TextView textViewQuantity;
        TextView textViewAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
        }
    }
}
