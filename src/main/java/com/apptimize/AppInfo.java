/*
 * Holds the device model and version string that the requests carry.
 */
package com.apptimize;

// The device the app runs on, as the requests announce it.
class AppInfo {
    final String model;
    final String version;

    AppInfo(String model, String version) {
        this.model = model;
        this.version = version;
    }
}
