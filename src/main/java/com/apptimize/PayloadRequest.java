/*
 * Builds a request for the given URL that carries the payload text; parseResponse returns the
 * whole response body decoded as UTF-8.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// Posts a payload of events; the answer is read as text.
class PayloadRequest extends RequestSpec<String> {
    PayloadRequest(ConfigFetcher fetcher, String payload, String url) {
        super(fetcher, "payload", url, null, payload);
    }

    @Override
    String parseResponse(InputStream in) throws IOException {
        return new String(PayloadCodec.readFully(in), StandardCharsets.UTF_8);
    }
}
