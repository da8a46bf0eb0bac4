/*
 * Registers a "backgroundImage" property whose string value is a URI. The URI is turned into the
 * drawable the image cache holds for it, and that drawable becomes the view's background.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.net.URI;

/** Registers a background image that the image cache has loaded, by its URI. */
final class CachedImageHandlers {
    static void register(ModuleRegistry registry, final ImageCache images) {
        registry.add("backgroundImage", new ViewPropertyBridge<View>(new ValueConverter() {
            @Override
            public Drawable toDrawable(String uri) {
                // Reads the drawables map while holding the cache's own monitor. An unknown URI
                // gives null, and a malformed one makes URI.create throw IllegalArgumentException.
                synchronized (images) {
                    return images.drawables.get(URI.create(uri));
                }
            }
        }, new ViewProperty<Drawable, View>(Drawable.class, View.class, "background")));
    }
}
