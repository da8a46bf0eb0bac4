/*
 * Lifecycle callbacks for a component, plus the timeout it reports.
 */
package com.apptimize;

/** A part of the SDK that lives with it: told when the SDK starts, stops and goes away. */
interface ServiceComponent {
    long getTimeout();

    void onStart();

    void onStop();

    void onDestroy();
}
