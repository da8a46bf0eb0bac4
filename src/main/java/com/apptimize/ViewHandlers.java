/*
 * Adds alpha as a float, visibility as an int, and right padding through ViewPaddingProperty,
 * which accepts any Number.
 */
package com.apptimize;

import android.view.View;

/** Registers the properties that every view has. */
final class ViewHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Float, View>(float.class, View.class, "alpha"));
        registry.add(new ViewProperty<Integer, View>(int.class, View.class, "visibility"));
        registry.add(new ViewPaddingProperty(Number.class, View.class, "paddingRight"));
    }
}
