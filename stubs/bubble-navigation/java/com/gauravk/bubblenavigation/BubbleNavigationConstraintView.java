// Stands in for the Bubble Navigation library's
// com.gauravk.bubblenavigation.BubbleNavigationConstraintView.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

/**
 * A horizontal navigation bar whose child views are its items. Clicking an item marks it active
 * (View.setActivated) and tells the listener its position; usable from layout XML.
 */
public class BubbleNavigationConstraintView extends LinearLayout {

    private BubbleNavigationChangeListener navigationChangeListener;

    /**
     * Lays the items out in a horizontal LinearLayout, while the library's view is a
     * ConstraintLayout.
     */
    public BubbleNavigationConstraintView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.navigationChangeListener = listener;
    }

    /** Marks the item at position active without telling the listener. */
    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setActivated(i == position);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = indexOfChild(view);
                setCurrentActiveItem(position);
                if (navigationChangeListener != null) {
                    navigationChangeListener.onNavigationChanged(view, position);
                }
            }
        });
    }
}
