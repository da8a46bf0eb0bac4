/*
 * Adds the list view divider height, an int view property, to whatever reader the module registry
 * holds.
 */
package com.apptimize;

import android.widget.ListView;

/** Registers the properties of list views. */
final class ListHandlers {
    static void register(ModuleRegistry registry) {
        registry.add(new ViewProperty<Integer, ListView>(int.class, ListView.class, "dividerHeight"));
    }
}
