package com.apptimize;

/**
 * Activity lifecycle callbacks registered on a LifecycleSource.
 */
interface LifecycleCallbacks extends ActivityListener {
}
