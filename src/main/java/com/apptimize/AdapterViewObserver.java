/*
 * When the adapter's data change, posts a refresh task for the node to its view's queue; when the
 * view reference has been cleared, nothing is posted.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.view.View;

/**
 * Refreshes an adapter view's node when the adapter's data change.
 */
class AdapterViewObserver extends DataSetObserver {
    final AdapterViewNode node;

    AdapterViewObserver(AdapterViewNode node) {
        this.node = node;
    }

    @Override
    public void onChanged() {
        View view = node.getViewRef().get();
        if (view != null) {
            view.post(new AdapterViewRunner(this, node));
        }
    }
}
