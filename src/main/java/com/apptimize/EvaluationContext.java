/*
 * Holds the inputs that conditions read and is built in one of two ways. The full constructor
 * takes the lookup, attributes, defaults, flags, tags and index as given. The remote constructor
 * folds the app and device details into a copy of the custom attributes, leaves defaults, flags
 * and tags empty, and sets the lookup to null. getAttribute looks in the attributes first and
 * falls back to the defaults.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// What targeting conditions are evaluated against: the user's attributes and defaults, flags and tags,
// the attribute lookup, and the version (index) of the active variables. History and time are not used
// by any condition.
class EvaluationContext {
    private final Lookup lookup;
    private final Map<String, Object> attributes;
    private final Map<String, Object> defaults;
    private final Map<String, Boolean> flags;
    private final Map<String, Set<String>> tags;
    private final int index;
    /**
     * Created new for each context, and no constructor sets it.
     */
    private final SdkConfig config = new SdkConfig();

    EvaluationContext(Lookup lookup, Map<String, Object> attributes, Map<String, Object> defaults,
                      Map<String, Boolean> flags, List<Map<String, Object>> history, Map<String, Set<String>> tags,
                      long time, int index) {
        this.lookup = lookup;
        this.attributes = attributes;
        this.defaults = defaults;
        this.flags = flags;
        this.tags = tags;
        this.index = index;
    }

    // A context for a remote request: the user's custom attributes and the app's and device's details.
    EvaluationContext(Map<String, Object> userCustomVars, String appBuild, String deviceType, String deviceId,
                      String appReleaseVersion, String sdkVersion, ContextSource source, int index) {
        // Copied so that the detail keys added below do not change the caller's map.
        Map<String, Object> values = new HashMap<>(userCustomVars);
        // These keys overwrite any custom attribute of the same name; a custom deviceType, for
        // example, is replaced.
        values.put("appBuild", appBuild);
        values.put("deviceType", deviceType);
        values.put("deviceId", deviceId);
        values.put("appReleaseVersion", appReleaseVersion);
        values.put("sdkVersion", sdkVersion);
        // Remote contexts have no lookup, so getLookup returns null for them.
        this.lookup = null;
        this.attributes = values;
        this.defaults = Collections.emptyMap();
        this.flags = Collections.emptyMap();
        this.tags = Collections.emptyMap();
        this.index = index;
    }

    Lookup getLookup() {
        return lookup;
    }

    SdkConfig getConfig() {
        return config;
    }

    Map<String, Object> getUrlParameters() {
        // Returns the attributes map itself, so for a remote context it includes the app and
        // device details.
        return attributes;
    }

    int getIndex() {
        return index;
    }

    Object getAttribute(String name) {
        // Uses containsKey rather than a null check, so an attribute set to null hides its
        // default. Example: attributes holding tier null and defaults holding tier free give null.
        return attributes.containsKey(name) ? attributes.get(name) : defaults.get(name);
    }

    Map<String, Boolean> getFlags() {
        return flags;
    }

    Map<String, Set<String>> getTags() {
        return tags;
    }
}
