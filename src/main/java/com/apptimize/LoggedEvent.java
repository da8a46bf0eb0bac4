/*
 * Lets a debug log entry turn itself into JSON; serializing may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that the debug log can write out.
 */
interface LoggedEvent {
    JSONObject toJson() throws JSONException;
}
