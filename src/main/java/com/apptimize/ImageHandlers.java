package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.net.URI;

/** Registers the image of image views: a loaded image by its URI, or a drawable resource by name. */
final class ImageHandlers {
    /**
     * Both bridges write the same imageDrawable property and differ only in how a string becomes a
     * Drawable.
     */
    static void register(ModuleRegistry registry, final Resources resources, final ImageCache images) {
        registry.add("image", new ViewPropertyBridge<ImageView>(new ValueConverter() {
            @Override
            public Drawable toDrawable(String uri) {
                // Reads under the cache's lock, as ImageCacheListener does; the lookup is keyed by
                // the parsed URI.
                synchronized (images) {
                    return images.drawables.get(URI.create(uri));
                }
            }
        }, imageDrawable()));
        registry.add("imageResource", new ViewPropertyBridge<ImageView>(new ValueConverter() {
            @Override
            public Drawable toDrawable(String name) {
                // The name is resolved as a drawable with no package and no theme. An unknown name
                // gives identifier 0, and getDrawable then throws Resources.NotFoundException.
                return resources.getDrawable(resources.getIdentifier(name, "drawable", null), null);
            }
        }, imageDrawable()));
    }

    /**
     * Reads the view's current drawable back. A new property object is made per call, so each
     * bridge has its own.
     */
    private static ViewProperty<Drawable, ImageView> imageDrawable() {
        return new ViewProperty<Drawable, ImageView>(Drawable.class, ImageView.class, "imageDrawable") {
            @Override
            public Drawable getValue(ImageView view) {
                return view.getDrawable();
            }
        };
    }
}
