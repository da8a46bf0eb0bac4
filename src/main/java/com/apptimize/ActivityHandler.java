/*
 * Single-method callback that takes the URI of an image to request.
 */
package com.apptimize;

import java.net.URI;

/**
 * Asked by the image cache for an image that only the app's activity can provide.
 */
interface ActivityHandler {
    void requestImage(URI uri);
}
