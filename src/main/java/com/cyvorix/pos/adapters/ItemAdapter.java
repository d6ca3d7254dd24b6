/*
 * Fills in PendingItemAdapter's two hooks for a new sale, forwarding to SaleActivity when that is
 * the host. With any other host both hooks do nothing.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;

import com.cyvorix.pos.activities.sales.SaleActivity;
import com.cyvorix.pos.models.Item;

import java.util.List;

/**
 * Lists the items of a new sale, as PendingItemAdapter does for a pending one. Tapping a
 * serialized item hands it to the hosting SaleActivity; any other item opens the quantity and
 * price dialog that writes the line to the saved cart.
 */
public class ItemAdapter extends PendingItemAdapter {

    private Context context;

    public ItemAdapter(Context context, List<Item> items) {
        super(context, items);
        this.context = context;
    }

    @Override
    protected void onSerializedItem(Item item) {
        // With a different host a serialized item is silently not handled.
        if (context instanceof SaleActivity) {
            ((SaleActivity) context).getSerialzedItem(item);
        }
    }

    @Override
    protected void onCartChanged() {
        // Refreshes the cart count badge after the dialog changes the saved cart.
        if (context instanceof SaleActivity) {
            ((SaleActivity) context).setupBadge();
        }
    }
}
