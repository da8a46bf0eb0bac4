/*
 * Keeps a class loader and offers dispatch, which always throws UnsupportedOperationException.
 * Callers must not dispatch through it.
 */
package com.apptimize;

/**
 * Hands hooked calls to their hooks. Hooking methods at run time is not possible on this host:
 * ActivityTracker makes no HookManager when FeatureFlags.isRunnable() is false, and a call here fails.
 */
class HookManager {
    private final ClassLoader classLoader;

    HookManager(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    void dispatch(HookCall callInfo) {
        throw new UnsupportedOperationException("method hooks are not supported on this host");
    }
}
