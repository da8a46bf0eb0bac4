package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectParser implements Parser<JSONObject>
{
    @Override
    public JSONObject parse(final String s) throws JSONException {
        return new JSONObject(s);
    }
}
