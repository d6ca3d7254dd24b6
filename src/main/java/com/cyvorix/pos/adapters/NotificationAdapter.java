/*
 * Shows a list of Notification models, one inflated row per entry, with the message weight set by
 * its read flag. The list is held as passed in, not copied, so the caller's changes appear after a
 * notify call on this adapter.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvorix.pos.R;
import com.cyvorix.pos.models.Notification;

import java.util.List;

/**
 * Binds each Notification to a list_view_notification row: the message, bold while unread, and
 * the date. Taps are handled by NotificationActivity.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * The caller's own list; getItemCount and binding read it directly, so it must not change size
     * without notifying the adapter.
     */
    private List<Notification> notificationList;
    private Context context;

    public NotificationAdapter(Context context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textViewMessage.setText(notificationList.get(position).getMessage());
        holder.textViewDate.setText(notificationList.get(position).getCreated_at());

        // is_read "1" marks a read notification; any other value shows bold as unread.
        if ("1".equals(notificationList.get(position).getIs_read())) {
            // The typeface is set in both branches because a recycled holder may still carry bold
            // from an earlier unread row.
            holder.textViewMessage.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.textViewMessage.setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public int getItemCount() { return notificationList.size(); }

    /**
     * Finds the two text views once per inflated row so that each bind only sets text and style.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewMessage;
        TextView textViewDate;

        public ViewHolder(View view) {
            super(view);
            textViewMessage = view.findViewById(R.id.text_view_message);
            textViewDate = view.findViewById(R.id.text_view_date);
        }
    }
}
