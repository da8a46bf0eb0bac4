package com.apptimize;

/**
 * Tells the run listener that an experiment ran.
 */
class RunTask implements Runnable {
    final DownloadManager this$0;
    final ObjectNode val$variant;
    final boolean val$unmarked;

    RunTask(DownloadManager manager, ObjectNode variant, boolean unmarked) {
        this.this$0 = manager;
        this.val$variant = variant;
        this.val$unmarked = unmarked;
    }

    @Override
    public void run() {
        this$0.fireRunListener(val$variant, val$unmarked);
    }
}
