/*
 * A "config" request whose response body the fetcher's parseJson turns into a JSONObject.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

// Fetches the config from a URL; the hash of the config held is sent as its entity tag.
class ConfigRequest extends RequestSpec<JSONObject> {
    ConfigRequest(ConfigFetcher fetcher, String url, String configHash) {
        super(fetcher, "config", url, configHash, null);
    }

    @Override
    JSONObject parseResponse(InputStream in) throws IOException {
        return fetcher.parseJson(in);
    }
}
