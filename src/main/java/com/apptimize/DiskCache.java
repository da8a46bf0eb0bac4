/*
 * Stores image bytes as files in an images folder under the app's cache directory, one file per
 * URI, each named by a UUID derived from the URI string. Callers mark the URIs that are still in
 * use, and prune deletes every other file in the folder. All methods synchronize on the cache, so
 * within this class a read never overlaps a store.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Keeps downloaded image bytes in files, one per URI, and drops the files no image in use needs. */
class DiskCache {
    final ImageCache imageCache;
    /**
     * Holds file names rather than URIs, so the check in prune can compare them directly with the
     * names listed on disk.
     */
    private final Set<String> used = new HashSet<>();

    DiskCache(ImageCache imageCache, SyntheticAccess access) {
        this.imageCache = imageCache;
    }

    // In the app's cache directory, which the downloader's context knows.
    private File directory() {
        // Reached through the image cache's downloader, so that downloader and its context must
        // already exist when any file method runs.
        return new File(imageCache.downloader.context.getCacheDir(), "images");
    }

    private static String fileName(URI uri) {
        // A name-based UUID of the URI's UTF-8 bytes, so the same URI always maps to the same file
        // name, made only of hex digits and dashes.
        return UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString();
    }

    synchronized void markUsed(URI uri) {
        used.add(fileName(uri));
    }

    synchronized void store(URI uri, byte[] bytes) throws IOException {
        // Creates the folder on the first store and leaves an existing folder alone.
        directory().mkdirs();
        // Overwrites any earlier file for the same URI.
        try (OutputStream out = new FileOutputStream(new File(directory(), fileName(uri)))) {
            out.write(bytes);
        }
    }

    /** The stored bytes of the URI, or null if none are stored. */
    synchronized byte[] read(URI uri) throws IOException {
        File file = new File(directory(), fileName(uri));
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** Deletes the files of the images not marked used. */
    synchronized void prune() {
        // listFiles returns null when the folder does not exist yet, in which case there is
        // nothing to prune.
        File[] files = directory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!used.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }
}
