/*
 * Callback contract with one method per activity lifecycle step, each given the Activity whose
 * state changed.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onCreated(Activity activity);

    void onDestroyed(Activity activity);

    void onSaveInstanceState(Activity activity);

    void onStarted(Activity activity);

    void onStopped(Activity activity);

}
