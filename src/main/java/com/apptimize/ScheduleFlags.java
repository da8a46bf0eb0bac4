/*
 * A mutable static int switch that starts at zero until something sets it.
 */
package com.apptimize;

/**
 * Switch read by {@link DebouncedRunner} when it schedules.
 */
class ScheduleFlags {
    static int stopFlag;
}
