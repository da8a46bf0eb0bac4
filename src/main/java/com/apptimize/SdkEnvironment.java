/*
 * Exposes a task queue and the session through plain getters.
 */
package com.apptimize;

/**
 * What the lifecycle tracker and the debug log need of the SDK: its scheduler and its session.
 */
interface SdkEnvironment {
    TaskQueue scheduler();

    Session sessions();
}
