/*
 * Static helpers that name an activity by its class name and a view by the resource entry of its
 * id, and compute the gap between a view's parent coordinates and its window coordinates.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

/**
 * Names of activities and views, and where views sit in their window.
 */
class ActivityNames {
    static String get(Activity activity) {
        return activity.getClass().getName();
    }

    /**
     * What to add to a view's left and top to get its place in the window.
     */
    static Point offsetOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a view with left 10 and top 20 that sits at (110, 220) in the window gives an
        // offset of (100, 200).
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    /**
     * The resource name of the view's id, or null when it has none.
     */
    static String nameOf(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        // Ids without a resource entry make getResourceEntryName throw, and that case also yields
        // null.
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
