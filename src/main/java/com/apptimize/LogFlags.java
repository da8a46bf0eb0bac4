/*
 * One static flag shared by the whole process; false until set.
 */
package com.apptimize;

/**
 * Switch read by the loops of {@link DebugLogger}.
 */
class LogFlags {
    static boolean stopFlag;
}
