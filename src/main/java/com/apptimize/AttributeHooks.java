/*
 * Installs a hook on the given defaults setter when it is built, and the hook's
 * DefaultsMergeHandler carries this object to reach the attribute store.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Hooks the method through which the app hands its attribute defaults (a JSONObject as first argument) on, and
 * merges the new defaults into the DEFAULTS attribute scope.
 * Hooking methods at run time is a host capability: where the host has none, FeatureFlags installs no hook and the
 * stored defaults stay as they are.
 */
final class AttributeHooks {
    static boolean controlFlag;
    static final String tag = AttributeHooks.class.getSimpleName();

    final AttributeStore attributes;

    /**
     * The store is assigned before the hook is installed, so a handler that fires at once already
     * sees it.
     */
    AttributeHooks(AttributeStore attributes, Method defaultsSetter) {
        this.attributes = attributes;
        FeatureFlags.installHook(defaultsSetter, new DefaultsMergeHandler(this, null));
    }
}
