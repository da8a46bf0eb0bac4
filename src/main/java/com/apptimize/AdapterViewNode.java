/*
 * Node for an adapter view that follows both the adapter's data and the view's layout.
 * Construction registers a data observer and a layout listener, invalidation removes both once the
 * node has left the active set, and refresh rebuilds the children and then resolves the node.
 */
package com.apptimize;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Set;

/**
 * The node of an adapter view: its item views come and go, so it follows the adapter's data and
 * the view's layout, and tells the item listener which item each of its views shows.
 */
class AdapterViewNode extends ViewNode {
    private final Adapter adapter;
    private final AdapterViewObserver observer = new AdapterViewObserver(this);
    private final AdapterViewMonitor monitor;

    AdapterViewNode(AdapterView<?> view, ViewSource source, Integer index, ViewReporter factory) {
        super(view, source, index, factory);
        this.monitor = new AdapterViewMonitor(this, factory.itemListener);
        // The adapter is read once here, and this same instance is the one unregistered later.
        this.adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        view.addOnLayoutChangeListener(monitor);
    }

    // A node that left the tree stops following its view.
    @Override
    public void invalidate(boolean force, Set<ViewSource> active) {
        View view = getViewRef().get();
        // A node still in the active set keeps its observer and listener; the base invalidation
        // runs in every case.
        if (!active.contains(this) && view != null) {
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
            view.removeOnLayoutChangeListener(monitor);
        }
        super.invalidate(force, active);
    }

    void refresh() {
        // Children are refreshed before resolve, so resolve works on the current children.
        refreshChildren();
        resolve();
    }
}
