/*
 * On each layout of an adapter view, reports every visible child together with its adapter
 * position to the item listener, when one is set, and then posts a refresh of the node.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

/**
 * After each layout of an adapter view: tells the item listener which item each child view
 * shows, and refreshes the view's node.
 */
class AdapterViewMonitor implements View.OnLayoutChangeListener {
    final AdapterViewNode node;
    final ItemListener itemListener;

    AdapterViewMonitor(AdapterViewNode node, ItemListener itemListener) {
        this.node = node;
        this.itemListener = itemListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AdapterView<?> view = (AdapterView<?>) v;
        if (itemListener != null) {
            for (int i = 0; i < view.getChildCount(); i++) {
                // Children are numbered from the first visible position: with first visible
                // position 5, the child at index 2 shows item 7.
                itemListener.onItemUpdated(view.getChildAt(i), view.getFirstVisiblePosition() + i);
            }
        }
        // Posting defers the refresh until after the current layout callback has returned.
        v.post(new AdapterViewRefreshTask(this, node));
    }
}
