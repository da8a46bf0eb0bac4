package com.apptimize;

import java.lang.reflect.Method;

/**
 * Feature switches of the SDK. Hooking methods at run time is not possible on this host:
 * {@link #supported} stays false, so isRunnable() is false and installHook() installs nothing.
 */
class FeatureFlags {
    static boolean supported;

    private static boolean connected;
    private static boolean ready;
    private static boolean tracking = true;

    static boolean isRunnable() {
        return supported;
    }

    static void refresh() {
        connected = false;
        ready = false;
        tracking = true;
    }

    static void installHook(Method method, HookListener hook) {
        // no hooking framework on this host: the hook is not installed
    }

    static void hookMethod(Method method, HookListener hook) {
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
    static boolean hasCachedData() {
        return supported;
    }

    static void setConnected(boolean visualChangesEnabled) {
        connected = visualChangesEnabled;
    }

    static void setReady(boolean thirdPartyEventImportingEnabled) {
        ready = thirdPartyEventImportingEnabled;
    }

    boolean isConnectedOrReady() {
        return connected || ready;
    }

    static boolean isEnabledAndConnected() {
        return tracking && connected;
    }
}
