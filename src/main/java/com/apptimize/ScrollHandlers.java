/*
 * Registers ScrollView's boolean property smoothScrollingEnabled with the given module registry.
 */
package com.apptimize;

import android.widget.ScrollView;

/** Registers the properties of scroll views. */
final class ScrollHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Boolean, ScrollView>(boolean.class, ScrollView.class, "smoothScrollingEnabled"));
    }
}
