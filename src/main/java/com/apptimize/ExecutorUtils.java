/*
 * A static helper that turns core-thread timeout on or off for a given ThreadPoolExecutor.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

class ExecutorUtils {
    public static void allowCoreTimeout(ThreadPoolExecutor executor, boolean allow) {
        executor.allowCoreThreadTimeOut(allow);
    }
}
