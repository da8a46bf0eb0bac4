/*
 * Parses the response body into a JSON object through the fetcher and collects its top-level
 * names. It returns null when parsing gives nothing.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

// Fetches a set of keys: the names of the answer's JSON object.
class KeysRequest extends RequestSpec<Set<String>> {
    KeysRequest(ConfigFetcher fetcher, String url) {
        super(fetcher, "keys", url, null, null);
    }

    @Override
    Set<String> parseResponse(InputStream in) throws IOException {
        JSONObject json = fetcher.parseJson(in);
        if (json == null) {
            return null;
        }
        Set<String> keys = new HashSet<>();
        // Only the top-level names are kept; values are ignored, and order is lost in the HashSet.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
