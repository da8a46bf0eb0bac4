package com.apptimize;

/**
 * Run on the main thread by the polling thread: it counts that the main thread is still running.
 */
final class PollRunnable implements Runnable {
    final PollingThread this$0;

    PollRunnable(PollingThread thread) {
        this.this$0 = thread;
    }

    @Override
    public void run() {
        this$0.updateCount++;
    }
}
