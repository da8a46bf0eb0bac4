/*
 * ValueParser that turns JSON text into a JSONObject; a JSONException from malformed input
 * propagates to the caller.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectParser implements ValueParser<JSONObject>
{
    @Override
    public JSONObject parse(final String json) throws JSONException {
        return new JSONObject(json);
    }
}
