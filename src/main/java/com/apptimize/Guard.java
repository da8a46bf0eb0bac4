/*
 * Wraps tasks so that any throwable they raise is logged through Logger and goes no further. The
 * tasks run inline, or on an executor. createPool builds a pool that starts threads on demand.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks so that an exception thrown by one is logged and does not escape.
 */
class Guard {
    static int flag;

    static void run(String tag, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            Logger.errorForcedThrowable(tag, "", t);
        }
    }

    static void execute(String tag, Runnable runnable) {
        // Runs on the calling thread, the same as run.
        run(tag, runnable);
    }

    static void execute(Executor executor, Runnable runnable) {
        // Only the task body is guarded; its failures are logged under Guard's own name.
        executor.execute(() -> run(Guard.class.getSimpleName(), runnable));
    }

    /**
     * A pool that grows as tasks come and lets idle threads go; its threads are named after the tag
     * unless a thread factory is given.
     */
    static ThreadPoolExecutor createPool(String tag, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        // Daemon threads do not keep the JVM alive, and every thread gets the tag as its name.
        ThreadFactory factory = threadFactory != null ? threadFactory : runnable -> {
            Thread thread = new Thread(runnable, tag);
            thread.setDaemon(true);
            return thread;
        };
        // Core size 0 and a 60-second keep-alive let idle threads end. The SynchronousQueue hands
        // each task straight to a thread, so a new one starts whenever none is idle. With an
        // unbounded maximum, the handler is in practice reached only after shutdown.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory, handler);
    }
}
