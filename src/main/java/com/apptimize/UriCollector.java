/*
 * Collects URIs in insertion order without duplicates. reset clears the list between batches, and
 * getUris returns a copy.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Gathers the image URIs that the settings of a batch of events name. */
final class UriCollector {
    final ImageCache imageCache;
    private final List<URI> uris = new ArrayList<>();

    UriCollector(ImageCache imageCache, SyntheticAccess access) {
        this.imageCache = imageCache;
    }

    void reset() {
        uris.clear();
    }

    void add(URI uri) {
        // contains uses URI.equals in a linear scan, so each add takes time in proportion to the
        // list's length.
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    List<URI> getUris() {
        return new ArrayList<>(uris);
    }
}
