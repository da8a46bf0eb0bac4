/*
 * Writes a view's scroll offsets into this JSON object at construction and keeps references to the
 * view and its serializer.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ScrollStateJson extends JSONObject
{
    final ViewStateSerializer owner;
    final View view;
    
    ScrollStateJson(final ViewStateSerializer owner, final View view) throws JSONException {
        this.owner = owner;
        this.view = view;
        this.put("", view.getScrollX());
        this.put("", view.getScrollY());
    }
}
