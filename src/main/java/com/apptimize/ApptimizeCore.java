/*
 * Abstract access to the SDK's options, scheduler and event recorders for the parts that need
 * them. The event bus defaults to the process-wide ProcessSync instance, and a subclass may
 * override it.
 */
package com.apptimize;

// The core services that the SDK's parts reach: its options, scheduler, event bus and diagnostic events.
// The ServiceLocator gives them.
abstract class ApptimizeCore {
    abstract ApptimizeOptions getOptions();

    abstract SchedulerProvider getScheduler();

    abstract ServiceLocator.Events getEventRecorder();

    abstract ServiceLocator.Events getEventLog();

    // The bus that carries calls between the app's processes.
    ProcessSync getEventBus() {
        return ProcessSync.getInstance();
    }
}
