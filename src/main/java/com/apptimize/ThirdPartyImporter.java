/*
 * Holds the filter that imported events would go to and a hook source that is set later. create
 * takes a Context but keeps only the filter.
 */
package com.apptimize;

import android.content.Context;

/**
 * Imports the events that the app tracks through other analytics libraries into the SDK, by hooking
 * their track calls once a source of hooks is set. Hooking methods at run time is not possible on this
 * host, so no hook is installed and no event is imported here.
 */
class ThirdPartyImporter {
    final PropertyFilter target;
    /**
     * Set after construction by setSource, and null until then.
     */
    private FeatureFlags source;

    private ThirdPartyImporter(PropertyFilter target) {
        this.target = target;
    }

    static ThirdPartyImporter create(Context context, PropertyFilter target) {
        return new ThirdPartyImporter(target);
    }

    void setSource(FeatureFlags source) {
        this.source = source;
    }
}
