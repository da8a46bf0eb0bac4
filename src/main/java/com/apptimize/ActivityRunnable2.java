package com.apptimize;

import android.app.Activity;

class ActivityRunnable2 implements Runnable {
    final Activity expectedActivity;
    final ActivityDispatcher dispatcher;

    ActivityRunnable2(ActivityDispatcher dispatcher, Activity expectedActivity) {
        this.dispatcher = dispatcher;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Guard.execute(ActivityDispatcher.TAG, new ActivityRunnable1(this));
    }
}
