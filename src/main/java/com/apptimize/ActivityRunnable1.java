package com.apptimize;

/**
 * Dispatches the activity change that an ActivityRunnable2 was posted for.
 */
class ActivityRunnable1 implements Runnable {
    final ActivityRunnable2 changeTask;

    ActivityRunnable1(ActivityRunnable2 changeTask) {
        this.changeTask = changeTask;
    }

    @Override
    public void run() {
        changeTask.dispatcher.dispatchActivityChange(changeTask.expectedActivity);
    }
}
