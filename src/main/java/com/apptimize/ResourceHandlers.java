/*
 * Registers "backgroundResource", which sets a view's background from the name of a drawable
 * resource. The converter resolves the name to an id in the given Resources and loads that
 * drawable with no theme.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Registers a background given by the name of a drawable resource. */
final class ResourceHandlers {
    static void register(ModuleRegistry registry, final Resources resources) {
        ValueConverter byName = new ValueConverter() {
            @Override
            public Drawable toDrawable(String name) {
                // getIdentifier returns 0 for an unknown name, and getDrawable then throws
                // Resources.NotFoundException.
                return resources.getDrawable(resources.getIdentifier(name, "drawable", null), null);
            }
        };
        registry.add("backgroundResource", new ViewPropertyBridge<View>(byName,
                new ViewProperty<Drawable, View>(Drawable.class, View.class, "background")));
    }
}
