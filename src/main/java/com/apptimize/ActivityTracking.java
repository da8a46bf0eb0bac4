/*
 * Extends the event source with tracking of a given activity and dispatch of hooked calls.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Tracks activities and hands hooked calls on.
 */
interface ActivityTracking extends ActivityEventSource {
    void trackActivity(Activity activity);

    void dispatch(HookCall callInfo);
}
