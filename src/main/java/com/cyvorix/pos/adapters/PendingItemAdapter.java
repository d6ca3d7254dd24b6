/*
 * Shows items as tappable rows with name, selling price and image, and turns a tap into a cart
 * entry. Items whose serialized flag is "1" are handed to the hosting PendingSaleActivity. Any
 * other item opens a dialog where quantity and selling price can be edited while a total updates
 * live. Continue validates the input against item type and stock, stores a Cart through
 * CartSharedPreference, refreshes the host's badge and closes the dialog. The shown list can be
 * swapped by filterList, which rebinds every row.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyvorix.pos.R;
import com.cyvorix.pos.activities.sales.PendingSaleActivity;
import com.cyvorix.pos.models.Cart;
import com.cyvorix.pos.models.Item;
import com.cyvorix.pos.utils.CartSharedPreference;

import java.util.List;

public class PendingItemAdapter extends RecyclerView.Adapter<PendingItemAdapter.ViewHolder> {

    /**
     * Used for toasts, dialogs and Glide, and checked against PendingSaleActivity before any host
     * callback runs.
     */
    private Context context;
    /**
     * Backs every row and click handler; filterList replaces the reference instead of copying into
     * it.
     */
    private List<Item> itemList;

    public PendingItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.itemList = items;
    }

    //this method is basically used to inflate the layout for this recyclerview
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //LayoutInflater is used to inflate the layout for this recyclerview
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //getting the specific item to load according to it position
        holder.textViewPrice.setText(itemList.get(position).getSelling_price() + "");

        // Price is set just above from the same item, so the row shows raw selling price text with
        // no formatting.
        holder.textViewName.setText(itemList.get(position).getName());
        // The handler keeps the bound position and reads itemList again when tapped, not when
        // bound.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The serialized flag must be non-null; the match is case-insensitive against "1".
                if (itemList.get(position).getSerialized_inventory().equalsIgnoreCase("1")) {
                    Toast.makeText(context, "Serialed inventory", Toast.LENGTH_SHORT).show();

                    // Serialized items skip the quantity dialog entirely and go to the host
                    // activity.
                    onSerializedItem(itemList.get(position));
                } else {


                    //Pending Item
                    final AlertDialog dialogBuilder = new AlertDialog.Builder(context).create();
                    // Inflated with a null parent because the AlertDialog supplies the container
                    // when setView is called below.
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.dialog_cart, null);

                    final EditText editTextQuantity = dialogView.findViewById(R.id.edit_text_quantity);
                    final EditText editTextSellingPrice = dialogView.findViewById(R.id.edit_text_selling_price);
                    final EditText editTextName = dialogView.findViewById(R.id.edit_text_name);
                    final TextView textViewTotal = dialogView.findViewById(R.id.text_view_total_price);
                    // Quantity starts at 1, so the opening total equals the unit selling price.
                    editTextQuantity.setText("1");
                    editTextSellingPrice.setText(itemList.get(position).getSelling_price());
                    editTextName.setText(itemList.get(position).getName());
                    textViewTotal.setText("Total\n" + itemList.get(position).getSelling_price());



                    // Recomputes total as quantity times price only when both fields parse as
                    // doubles; otherwise the last total stays on screen. For example, 3 and 2.50
                    // show "7.5".
                    editTextQuantity.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            String textquantity = s.toString();
                            if (isNumber(textquantity)) {
                                String textprice = editTextSellingPrice.getText().toString();
                                if (isNumber(textprice)) {
                                    double total = Double.parseDouble(textquantity) * Double.parseDouble(textprice);
                                    textViewTotal.setText("Total\n " + String.valueOf(total));
                                }
                            }


                        }
                    });


                    // Mirrors the quantity watcher so editing either field refreshes the total;
                    // both products give the same value.
                    editTextSellingPrice.addTextChangedListener(new TextWatcher() {

                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            String textprice = s.toString();
                            if (isNumber(textprice)) {
                                String textquantity = editTextQuantity.getText().toString();
                                if (isNumber(textquantity)) {
                                    double total = Double.parseDouble(textprice) * Double.parseDouble(textquantity);
                                    textViewTotal.setText("Total\n" + String.valueOf(total));
                                }
                            }
                        }
                    });


                    Button buttonCancel = dialogView.findViewById(R.id.button_cancel);
                    Button buttonContinue = dialogView.findViewById(R.id.button_continue);

                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Closes without touching the cart.
                            dialogBuilder.dismiss();
                        }
                    });


                    // Checks run in order: empty quantity, empty price, then a readable quantity
                    // and stock. Each failure toasts and returns, leaving the dialog open.
                    buttonContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Kept as typed text; it is passed to Cart as a string, not as a
                            // parsed number.
                            String adjusted_quantity = editTextQuantity.getText().toString();
                            if (TextUtils.isEmpty(adjusted_quantity)) {
                                Toast.makeText(context, "Enter quantity", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String selling_price = editTextSellingPrice.getText().toString();
                            if (TextUtils.isEmpty(selling_price)) {
                                Toast.makeText(context, "Enter selling price", Toast.LENGTH_SHORT).show();
                                return;
                            }


                            // Only item type "0" must have a numeric quantity; for other types any
                            // non-empty text is accepted and the stock check below is skipped too.
                            if (itemList.get(position).getItem_type().equalsIgnoreCase("0") && !isNumber(adjusted_quantity)) {
                                Toast.makeText(context, "Enter a valid quantity", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // For type "0", stock text must parse as a number. Entering 5 against
                            // a stock of "3" shows "Available Stock is 3" and keeps the dialog
                            // open.
                            if (itemList.get(position).getItem_type().equalsIgnoreCase("0") &&
                                    (Double.parseDouble(adjusted_quantity) > Double.parseDouble(itemList.get(position).getQuantity()))) {
                                Toast.makeText(context, "Available Stock is " + itemList.get(position).getQuantity(), Toast.LENGTH_SHORT).show();
                                return;
                            }


                            // Combines the stored item's fields with the edited selling price and
                            // quantity; the item's stock quantity travels alongside the adjusted
                            // one.
                            Cart cart = new Cart(itemList.get(position).getId(),
                                    itemList.get(position).getName(),
                                    itemList.get(position).getImage(),
                                    itemList.get(position).getPurchase_price(),
                                    selling_price,
                                    itemList.get(position).getQuantity(),
                                    adjusted_quantity, "", itemList.get(position).getItem_type(), itemList.get(position).getEnable_tax());
                            // A new CartSharedPreference instance is used for each save, with the
                            // context passed in.
                            new CartSharedPreference().editCartItem(context, cart);


                            // Runs after the save so the host badge reflects the stored cart, then
                            // the dialog is closed.
                            onCartChanged();
                            dialogBuilder.dismiss();
                        }
                    });
                    // The view is attached just before show, after all listeners are wired.
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.show();
                }
            }
        });

        // Glide loads the image text into the row's ImageView on every bind, replacing whatever a
        // recycled holder showed.
        String image = itemList.get(position).getImage();
        Glide.with(context).load(image).into(holder.imageView);

    }

    /**
     * Does nothing unless the context is a PendingSaleActivity; being protected, it can be
     * overridden to route serialized items elsewhere.
     */
    protected void onSerializedItem(Item item) {
        if (context instanceof PendingSaleActivity) {
            ((PendingSaleActivity) context).getSerialzedItem(item);
        }
    }

    /**
     * Same host check as onSerializedItem; called once per successful Continue.
     */
    protected void onCartChanged() {
        if (context instanceof PendingSaleActivity) {
            ((PendingSaleActivity) context).setupBadge();
        }
    }

    /**
     * Accepts whatever Double.parseDouble accepts, so "1e3", " 2 " and "NaN" all count as numbers,
     * while "" and "abc" do not.
     */
    private static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //this method returns the size of recyclerview
    @Override
    public int getItemCount() {
        // Follows whichever list filterList last installed.
        return itemList.size();
    }

    /**
     * The given list becomes the live data; later changes to it show up only after another notify.
     */
    public void filterList(List<Item> itemsFiltered) {
        this.itemList = itemsFiltered;
        notifyDataSetChanged();
    }

    //our custom viewholder which extends recyclerview viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row's layout is the tap target wired in onBindViewHolder.
         */
        LinearLayout linearLayout;
        TextView textViewName;
        TextView textViewPrice;
        ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.linear_layout);
            textViewPrice = itemView.findViewById(R.id.text_view_selling_price);
            textViewName = itemView.findViewById(R.id.text_view_name);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
