/*
 * An immutable request description whose fields are set at construction. Each subclass decides,
 * through parseResponse, how the response body stream becomes the result type T. parseResponse may
 * throw IOException while reading.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

// One HTTP request of ConfigFetcher: where it goes, what it sends, and how its answer is read.
abstract class RequestSpec<T> {
    final ConfigFetcher fetcher;
    final String description;
    final String url;
    final String etag;
    final String payload;

    RequestSpec(ConfigFetcher fetcher, String description, String url, String etag, String payload) {
        this.fetcher = fetcher;
        this.description = description;
        this.url = url;
        this.etag = etag;
        this.payload = payload;
    }

    abstract T parseResponse(InputStream in) throws IOException;
}
