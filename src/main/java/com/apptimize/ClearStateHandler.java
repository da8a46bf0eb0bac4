/*
 * Hook listener that ignores the call's method, receiver and arguments. Each time it fires it
 * resets the FeatureCheck state, posts STATE_CLEARED on that check's event bus, and logs a forced
 * error message.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ClearStateHandler extends HookListener {
    final FeatureCheck featureCheck;
    private static final String logMessage;

    static {
        // Decodes the obfuscated log message.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }

    ClearStateHandler(FeatureCheck featureCheck) {
        this.featureCheck = featureCheck;
    }

    @Override // com.apptimize.HookListener
    public void invoke(Method method, Object receiver, Object[] arguments) {
        // The reset runs before the event is posted, so handlers of STATE_CLEARED run after the
        // state is already reset.
        this.featureCheck.reset();
        this.featureCheck.events.get().post(EventType.STATE_CLEARED);
        Logger.errorForced(FeatureCheck.tag, logMessage);
    }
}
