/*
 * Receives window roots and list item views with their positions, and gives access to the activity
 * dispatcher.
 */
package com.apptimize;

import android.view.View;

/**
 * What the view hooks report to.
 */
interface ViewHost {
    ActivityDispatcher getDispatcher();

    void onWindowView(View root);

    void onItemView(View item, int position);
}
