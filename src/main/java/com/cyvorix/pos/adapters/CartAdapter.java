/*
 * Binds each Cart line to a list_view_cart row and handles no taps itself. The line total is
 * worked out from the quantity and price strings and passed through formatNumber; it is left blank
 * when either string is not a number. The list is held by reference, so it reflects later changes
 * the caller makes to it.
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
import com.cyvorix.pos.models.Cart;

import java.util.List;

/**
 * Lists the lines of the saved cart: image, name, "quantity x price" and the line total. Taps are
 * handled by the hosting screen through MyRecyclerItemClickListener, which edits or removes the
 * line through CartSharedPreference and then builds a new adapter.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept as given, not copied.
     */
    private List<Cart> cartList;

    public CartAdapter(Context context, List<Cart> cartList) {
        this.context = context;
        this.cartList = cartList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Cart cart = cartList.get(position);

        // A serialized line reads "name - serial"; other lines have an empty serial.
        String serial_no = cart.getSerial_no();
        if (serial_no == null || serial_no.isEmpty()) {
            holder.textViewName.setText(cart.getName());
        } else {
            holder.textViewName.setText(cart.getName() + " - " + serial_no);
        }

        // Shows quantity and price exactly as stored, unformatted, e.g. "2 x 150".
        holder.textViewQuantity.setText(cart.getQuantity() + " x " + cart.getSelling_price());

        // Line total is quantity times price, e.g. 2 and 150 show "300.00".
        String total = "";
        // If either string fails to parse, total stays empty and the row shows a blank amount
        // instead of throwing; quantity "abc" gives a blank amount.
        try {
            total = formatNumber(String.valueOf(Double.parseDouble(cart.getQuantity()) *
                    Double.parseDouble(cart.getSelling_price())));
        } catch (Exception e) {}
        holder.textViewAmount.setText(total);

        // Glide loads the image for this holder; binding a recycled row starts a new load into the
        // same ImageView.
        Glide.with(context).load(cart.getImage()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * Same formatter as SaleItemAdapter: "1234.5" gives "1,234.50", and unparseable text passes
     * through unchanged.
     */
    public String formatNumber(String input) {
        // Starts as the input so a parse failure returns the text unchanged.
        String out = input;
        try {
            double doubleValue = Double.parseDouble(input);
            // Grouping and decimal marks follow the device's default locale, since no locale is
            // given.
            String formattedAmount = String.format("%,.2f", doubleValue);
            out = formattedAmount;
        } catch (Exception e) {}
        return out;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewName;
        TextView textViewQuantity;
        TextView textViewAmount;

        /**
         * Row views are found once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            textViewName = itemView.findViewById(R.id.text_view_name);
            textViewQuantity = itemView.findViewById(R.id.text_view_quantity);
            textViewAmount = itemView.findViewById(R.id.text_view_amount);
        }
    }
}
