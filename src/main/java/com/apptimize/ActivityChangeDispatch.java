/*
 * Passes the activity recorded in its ActivityChangeTask to that task's dispatcher, so the change
 * is made for the activity the task was created with.
 */
package com.apptimize;

/**
 * Dispatches the activity change that an ActivityChangeTask was posted for.
 */
class ActivityChangeDispatch implements Runnable {
    final ActivityChangeTask changeTask;

    ActivityChangeDispatch(ActivityChangeTask changeTask) {
        this.changeTask = changeTask;
    }

    @Override
    public void run() {
        changeTask.dispatcher.dispatchActivityChange(changeTask.expectedActivity);
    }
}
