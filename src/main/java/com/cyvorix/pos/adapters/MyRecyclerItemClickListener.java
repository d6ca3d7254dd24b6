/*
 * Turns raw touches on a RecyclerView into row taps. A GestureDetector whose listener answers only
 * single tap ups decides whether an event ends a tap. The row under the touch point and its
 * adapter position then go to the callback. Events are only watched in onInterceptTouchEvent and
 * the touch stream is never claimed.
 */
package com.cyvorix.pos.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView row with the row's view and adapter position. Add it
 * with addOnItemTouchListener.
 */
public class MyRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the tapped row's view and its adapter position, which is never NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public MyRecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Answering true only here makes gestureDetector.onTouchEvent return true on the
                // up event that ends a single tap, which is what onInterceptTouchEvent checks for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        // Every event goes to the detector so that it sees each whole gesture.
        boolean tapped = gestureDetector.onTouchEvent(e);
        // The row is looked up at the event's coordinates, so a touch between rows or below the
        // last row gives null and no callback.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (tapped && child != null && listener != null) {
            int position = view.getChildAdapterPosition(child);
            // A row that is being removed has no position.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // The touch still goes on to the row's own views.
        return false;
    }

    /**
     * Stays empty because onInterceptTouchEvent always returns false, so later events of a gesture
     * are never routed here.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
