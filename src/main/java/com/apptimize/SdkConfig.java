/*
 * Holds a map of URL templates whose one default entry, "config", points at a local address. The
 * copy constructor shares the other instance's map rather than copying it. getConfigUrl casts that
 * entry to String, so an entry that is not a string fails there.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

// The SDK's server settings: URL templates by name. By default they point at this machine (no remote
// host is contacted); developer mode hands in its own settings (DebugFlags.sdkConfig).
class SdkConfig {
    private static final String CONFIG = "config";
    private final Map<String, Object> urlTemplates;

    SdkConfig() {
        this.urlTemplates = Collections.<String, Object>singletonMap(CONFIG, "http://localhost:8080/config");
    }

    SdkConfig(SdkConfig other) {
        this.urlTemplates = other.urlTemplates;
    }

    Map<String, Object> getUrlTemplates() {
        return urlTemplates;
    }

    String getConfigUrl() {
        return (String) urlTemplates.get(CONFIG);
    }
}
