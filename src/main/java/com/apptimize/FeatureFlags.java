/*
 * Holds the SDK's switches as static state. Visual changes and third-party event importing are off
 * after refresh. Tracking is on by default and toggled by startTracking and stopTracking.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Feature switches of the SDK. Hooking methods at run time is not possible on this host:
 * {@link #supported} stays false, so isRunnable() is false and installHook() installs nothing.
 */
class FeatureFlags {
    static boolean supported;

    private static boolean visualChangesEnabled;
    private static boolean thirdPartyEventImportingEnabled;
    private static boolean tracking = true;

    static boolean isRunnable() {
        return supported;
    }

    /**
     * Resets to defaults. Example: after setVisualChangesEnabled(true) and stopTracking, refresh
     * leaves isTrackingVisualChanges false, because visual changes are off again.
     */
    static void refresh() {
        visualChangesEnabled = false;
        thirdPartyEventImportingEnabled = false;
        tracking = true;
    }

    static void installHook(Method method, HookListener hook) {
        // no hooking framework on this host: the hook is not installed
    }

    static void hookMethod(Method method, HookListener hook) {
        // Same as installHook.
        installHook(method, hook);
    }

    static void startTracking() {
        tracking = true;
    }

    static void stopTracking() {
        tracking = false;
    }

    /**
     * Whether hooked calls leave hook frames in stack traces, so that logged throwables are trimmed.
     */
    static boolean hooksInStackTraces() {
        return supported;
    }

    static void setVisualChangesEnabled(boolean visualChangesEnabled) {
        FeatureFlags.visualChangesEnabled = visualChangesEnabled;
    }

    static void setThirdPartyEventImportingEnabled(boolean thirdPartyEventImportingEnabled) {
        FeatureFlags.thirdPartyEventImportingEnabled = thirdPartyEventImportingEnabled;
    }

    /**
     * An instance method, unlike the rest; it is true when either switch is set.
     */
    boolean isVisualChangesOrEventImportingEnabled() {
        return visualChangesEnabled || thirdPartyEventImportingEnabled;
    }

    static boolean isTrackingVisualChanges() {
        // Needs both switches. Example: visual changes on after stopTracking gives false.
        return tracking && visualChangesEnabled;
    }
}
