/*
 * Event data as a map, with the mode name under "mode" and the id under "state"; the thread is
 * kept alongside.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The data of the event that the polling thread reports when the main thread has stopped answering.
 */
final class StallReport extends HashMap<String, Object> {
    final PollingThread thread;

    StallReport(PollingThread thread, String modeName, String id) {
        this.thread = thread;
        put("mode", modeName);
        put("state", id);
    }
}
