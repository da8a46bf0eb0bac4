package com.apptimize;

import java.util.HashMap;

/**
 * The data of the event that the polling thread reports when the main thread has stopped answering.
 */
final class ViewStateTask extends HashMap<String, Object> {
    final PollingThread thread;

    ViewStateTask(PollingThread thread, String modeName, String id) {
        this.thread = thread;
        put("mode", modeName);
        put("state", id);
    }
}
