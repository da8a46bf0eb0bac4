/*
 * Hook listener that merges a JSONObject, taken from the hooked call's first argument, into the
 * DEFAULTS attribute scope without overwriting anything. Keys already present keep their values
 * and only new keys are added. A JSON conversion failure is logged at info level, and any entries
 * put before the failure stay in place.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultsMergeHandler extends HookListener {
    final AttributeHooks hooks;
    private static final String logMessage;

    static {
        // Decodes the obfuscated log message.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }

    private DefaultsMergeHandler(AttributeHooks hooks) {
        this.hooks = hooks;
    }

    DefaultsMergeHandler(AttributeHooks hooks, AttributeHooksMarker marker) {
        this(hooks);
    }

    @Override // com.apptimize.HookListener
    public void invoke(Method method, Object receiver, Object[] arguments) {
        boolean controlFlag = AttributeHooks.controlFlag;
        // The first argument must be a JSONObject, or this cast throws ClassCastException.
        JSONObject defaults = (JSONObject) arguments[0];
        try {
            Map<?, ?> newDefaults = Platform.castMap(JsonUtils.toMap(defaults), String.class);
            // The existing defaults are fetched once before the loop. Each incoming key is
            // distinct because it comes from a map, so no key is checked twice.
            Map<?, ?> existingDefaults = this.hooks.attributes.getAll(AttributeScope.DEFAULTS);
            for (Map.Entry<?, ?> newDefault : newDefaults.entrySet()) {
                // Existing values win. If DEFAULTS already maps "a" to 1 and the incoming JSON
                // gives "a" as 2, "a" stays 1.
                if (!existingDefaults.containsKey(newDefault.getKey())) {
                    this.hooks.attributes.put(AttributeScope.DEFAULTS, (String) newDefault.getKey(), newDefault.getValue());
                }
                if (controlFlag) {
                    break;
                }
            }
        } catch (JSONException e2) {
            Logger.infoThrowable(AttributeHooks.tag, logMessage, e2);
        }
    }
}
