package com.apptimize;

// The core services that the SDK's parts reach: its options, scheduler, event bus and diagnostic events.
// ParseContext, the service locator, gives them.
abstract class ApptimizeCore {
    abstract ApptimizeOptions getOptions();

    abstract SchedulerProvider getScheduler();

    abstract ParseContext.Events getEventRecorder();

    abstract ParseContext.Events getEventLog();

    // The bus that carries calls between the app's processes.
    ProcessSync getEventBus() {
        return ProcessSync.getInstance();
    }
}
