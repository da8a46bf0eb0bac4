package com.apptimize;

/**
 * Dispatches the activity change that an ActivityRunnable2 was posted for.
 */
class ActivityRunnable1 implements Runnable {
    final ActivityRunnable2 this$0;

    ActivityRunnable1(ActivityRunnable2 outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        this$0.dispatcher.dispatchActivityChange(this$0.expectedActivity);
    }
}
