/*
 * Four values, one for each phase a listener may last have been told of.
 */
package com.apptimize;

/**
 * The last app lifecycle change told to the listeners.
 */
enum LifecyclePhase {
    INITIAL,
    LAUNCHED,
    BACKGROUND,
    RESUMED_FROM_BACKGROUND
}
