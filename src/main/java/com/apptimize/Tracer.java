/*
 * Both methods log at verbose level under the Tracer tag, appending the view's toString, or the
 * binding's handler, to the message.
 */
package com.apptimize;

import android.view.View;

/**
 * Traces how snapshots reach views, in the verbose log.
 */
final class Tracer {
    private static final String TAG = Tracer.class.getSimpleName();

    static void traceView(String message, View view) {
        Logger.verbose(TAG, message + " " + view);
    }

    static void traceBinding(String message, EventBinding binding) {
        Logger.verbose(TAG, message + " " + binding.getHandler());
    }
}
