/*
 * Only the start and the return from background receive an activity; going to the background
 * receives none.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Told when the app starts, goes to the background and comes back from it.
 */
interface LifecycleListener {
    void onStart(Activity activity);

    void onBackground();

    void onResumeFromBackground(Activity activity);
}
