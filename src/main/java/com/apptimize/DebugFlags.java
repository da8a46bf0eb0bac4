/*
 * Holds process-wide static switches, which start false or null; loadDefaults replaces only
 * sdkConfig with a new SdkConfig and leaves the other switches untouched.
 */
package com.apptimize;

/**
 * Switches of a debug build; a release build leaves them all off.
 */
class DebugFlags {
    static boolean enabled;
    static boolean loggingEnabled;
    static boolean threadChecks;
    static boolean forceDisabled;
    static boolean defaultDeveloperMode;
    static String overrideAppKey;
    static SdkConfig sdkConfig;

    static void loadDefaults() {
        sdkConfig = new SdkConfig();
    }
}
