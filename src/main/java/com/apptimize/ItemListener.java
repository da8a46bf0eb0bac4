/*
 * Reports the shown item and its adapter position on every update.
 */
package com.apptimize;

/**
 * Told when an adapter view shows an item in one of its views.
 */
interface ItemListener {
    void onItemUpdated(Object item, int position);
}
