/*
 * Turns a view and its state into one JSON object; building it may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a view and its state as JSON for the editor.
 */
interface ViewStateSerializer {
    JSONObject describe() throws JSONException;
}
