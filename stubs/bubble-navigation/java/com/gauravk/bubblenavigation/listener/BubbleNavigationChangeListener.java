// Stands in for the Bubble Navigation library's
// com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

/** Told which item the user picked: the item's view and its position among the items. */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
