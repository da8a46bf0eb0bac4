/*
 * When constructed, stores the host and its dispatcher, then installs method hooks through
 * FeatureFlags.hookMethod. The View and AdapterView methods are looked up by names from a decoded
 * table. Two View hooks go to a ViewCallback and one AdapterView hook goes to an AdapterCallback,
 * and one of the View hooks is installed only on newer API levels.
 */
package com.apptimize;

import android.os.Build;

public class ViewHookInstaller {
    static final String tag = ViewHookInstaller.class.getSimpleName();
    private static final String names[] = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    ViewHost host;
    ActivityDispatcher dispatcher;

    public ViewHookInstaller(final ViewHost host) {
        this.host = host;
        this.dispatcher = host.getDispatcher();

        // The hooks are installed from the constructor, so the dispatcher field is already set
        // when they are registered.
        install();
    }

    private void install() {
        try {
            FeatureFlags.hookMethod(android.view.View.class.getMethod(names[3]), new ViewCallback(this, null));
            // The AdapterView method is looked up with the parameter types (View, int, long).
            FeatureFlags.hookMethod(android.widget.AdapterView.class.getMethod(names[2],
                    android.view.View.class, int.class, long.class), new AdapterCallback(this, null));
            // This hook needs API 15 (ICE_CREAM_SANDWICH_MR1) or later. All lookups share one try
            // block, so a missing earlier method skips the hooks after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                FeatureFlags.hookMethod(android.view.View.class.getMethod(names[1]), new ViewCallback(this, null));
            }
        } catch (NoSuchMethodException e) {
            // The warning is logged under the class's simple name.
            Logger.warningThrowable(tag, names[0], e);
        }
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Same XOR scheme as the other decoders, cycling five masks by index mod 5, with this
        // class's own values.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }
}
