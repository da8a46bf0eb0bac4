/*
 * Single-method callback that receives the current activity once it has been resumed.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Called with the resumed activity, on its UI thread, by the ActivityDispatcher.
 */
interface ActivityCallback {
    void onActivity(Activity activity);
}
