/*
 * Tasks are queued under this object's lock. Running the queue asks the dispatcher for the
 * activity, then runs every task queued up to that point.
 */
package com.apptimize;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Work on tracked views queued from anywhere; run, it hands the work to the resumed activity.
 */
class NodeQueue implements Runnable, ActivityCallback {
    private final ActivityDispatcher dispatcher;
    private final List<Runnable> pending = new ArrayList<>();

    NodeQueue(ActivityDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    synchronized void post(Runnable task) {
        pending.add(task);
    }

    void post(TreeNode node) {
        post(new NodeRunnable(this, node));
    }

    @Override
    public void run() {
        dispatcher.applyListener(this);
    }

    @Override
    public void onActivity(Activity activity) {
        List<Runnable> tasks;
        synchronized (this) {
            // The batch is taken and the list cleared under the lock, then run outside it, so
            // tasks can post again; tasks posted then wait for the next run.
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
