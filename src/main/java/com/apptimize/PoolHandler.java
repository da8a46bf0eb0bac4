/*
 * The refused task is dropped, not run; its toString goes to the forced error log under the pools'
 * tag.
 */
package com.apptimize;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Logs a task that the shared pool refuses (it refuses only once shut down).
 */
class PoolHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        Logger.errorForced(ThreadPools.TAG, String.valueOf(runnable));
    }
}
