/*
 * Takes a node that has resolved to a view and runs each of the node's stored values through a
 * ValueApplier for that view, one key at a time.
 */
package com.apptimize;

import android.view.View;

/**
 * On the view's thread, after a node resolved: writes its desired values onto the view.
 */
class ListenerAttachment implements Runnable {
    final ViewNode node;
    final View view;

    ListenerAttachment(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void run() {
        // The keys are copied first, so the loop is not broken if applying a value changes
        // node.values.
        for (PropertyKey<?, ?, ?> key : new java.util.ArrayList<>(node.values.keySet())) {
            new ValueApplier(node, key, view).run();
        }
    }
}
