/*
 * Caches the user id in a static field behind the class lock. init clears it, and getUserId fills
 * it from the stored device value on the first call after the process context exists. describe
 * builds the model and API level text.
 */
package com.apptimize;

/**
 * Names the device for the start log, and the user that the SDK's disable lists are kept for: this
 * installation's id.
 */
final class UserIdentity {
    private static String userId;

    private UserIdentity() {
    }

    /** Starts over: the user id is read anew when next asked for. */
    static synchronized void init(ContextHelper contextHelper) {
        userId = null;
    }

    static synchronized String getUserId() {
        // While the context is null, null is returned and nothing is cached, so a later call tries
        // again.
        if (userId == null && ProcessSync.getInstance().context != null) {
            userId = DeviceChecks.getStoredValue(ProcessSync.getInstance().context, Apptimize.serviceLocator);
        }
        return userId;
    }

    static String describe() {
        return DeviceChecks.getDeviceModel() + ", API " + DeviceChecks.getSdkVersion();
    }
}
