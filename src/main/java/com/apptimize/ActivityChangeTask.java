/*
 * Records a dispatcher and an activity; when run, it hands the dispatch, wrapped in an
 * ActivityChangeDispatch, to Guard.execute under the dispatcher's tag.
 */
package com.apptimize;

import android.app.Activity;

class ActivityChangeTask implements Runnable {
    final Activity expectedActivity;
    final ActivityDispatcher dispatcher;

    ActivityChangeTask(ActivityDispatcher dispatcher, Activity expectedActivity) {
        this.dispatcher = dispatcher;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        Guard.execute(ActivityDispatcher.TAG, new ActivityChangeDispatch(this));
    }
}
