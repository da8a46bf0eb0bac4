/*
 * Adds a single property to the registry: a LinearLayout's int orientation, named "orientation".
 */
package com.apptimize;

import android.widget.LinearLayout;

/** Registers the properties of linear layouts. */
final class LayoutHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Integer, LinearLayout>(int.class, LinearLayout.class, "orientation"));
    }
}
