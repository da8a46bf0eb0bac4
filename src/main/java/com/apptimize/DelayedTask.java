/*
 * Wraps a Runnable for delayed execution on a ScheduledExecutorService and folds repeated requests
 * into the one pending ScheduledFuture. State changes happen under lock. fired is cleared whenever
 * a run is scheduled, and ScheduledRun, which receives this object, is what the executor runs.
 * After cancel, the scheduling methods return without doing anything.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedTask
{
    private final ScheduledExecutorService executor;
    final Runnable task;
    final Object lock;
    private boolean cancelled;
    private ScheduledFuture<?> future;
    boolean fired;
    
    DelayedTask(final ScheduledExecutorService executor, final Runnable task) {
        this.lock = new Object();
        this.executor = executor;
        this.task = task;
    }
    
    public void runNow() {
        this.runAfter(0L);
    }
    
    /**
     * Only moves the run earlier. A pending future due later than delayMillis is cancelled and
     * replaced, and one due no later is kept unless it has already fired. For example, with a run
     * pending in 500 ms, runAfter(100) reschedules it at 100 ms, while runAfter(1000) leaves it
     * alone.
     */
    public void runAfter(final long delayMillis) {
        synchronized (this.lock) {
            if (this.cancelled) {
                return;
            }
            if (this.future != null) {
                if (this.future.getDelay(TimeUnit.MILLISECONDS) > delayMillis) {
                    this.future.cancel(false);
                }
                else if (!this.fired) {
                    return;
                }
            }
            this.scheduleTask(delayMillis);
        }
    }
    
    /**
     * Going by the comparison, a pending future due sooner than delayMillis is cancelled, which
     * moves the run to the later time; for example, with a run pending in 100 ms,
     * rescheduleSooner(500) cancels it.
     */
    public void rescheduleSooner(final long delayMillis) {
        synchronized (this.lock) {
            if (this.cancelled) {
                return;
            }
            if (this.future != null) {
                if (this.future.getDelay(TimeUnit.MILLISECONDS) < delayMillis) {
                    this.future.cancel(false);
                    if (Guard.flag == 0) {
                        this.scheduleTask(delayMillis);
                        return;
                    }
                }
                if (!this.fired) {
                    return;
                }
            }
            this.scheduleTask(delayMillis);
        }
    }
    
    /**
     * cancel(false) lets a task that is already running finish; the future is dropped and
     * cancelled stays true from then on.
     */
    public void cancel() {
        synchronized (this.lock) {
            this.cancelled = true;
            if (this.future != null) {
                this.future.cancel(false);
                this.future = null;
            }
        }
    }
    
    private void scheduleTask(final long delayMillis) {
        this.fired = false;
        this.future = this.executor.schedule(new ScheduledRun(this), delayMillis, TimeUnit.MILLISECONDS);
    }
}
