/*
 * Runnable for one property of one node: if the node holds a desired value for the key, that value
 * is written to the view, but only when it differs from what the view holds now.
 */
package com.apptimize;

import android.view.View;

/**
 * Writes a node's desired value of one property onto its view.
 */
class ValueApplier implements Runnable {
    private static final String TAG = ValueApplier.class.getSimpleName();
    final ViewNode node;
    final PropertyKey<?, ?, ?> key;
    final View view;

    ValueApplier(ViewNode node, PropertyKey<?, ?, ?> key, View view) {
        this.node = node;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        if (!node.values.containsKey(key)) {
            return;
        }
        // Saves node.applying and restores it in finally, so a nested apply keeps the outer flag
        // and the flag is reset even when a write fails.
        boolean applying = node.applying;
        node.applying = true;
        try {
            Object value = node.values.get(key);
            // Comparing first skips writes that would change nothing.
            if (!JsonUtils.valuesEqual(key.read(view), value)) {
                key.write(view, value);
            }
        } catch (CheckedFailure | org.json.JSONException e) {
            Logger.warningThrowable(TAG, key.name(), e);
        } finally {
            node.applying = applying;
        }
    }
}
