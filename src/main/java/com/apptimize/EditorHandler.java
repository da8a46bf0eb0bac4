/*
 * Receives the editor's commands, one method per kind of command; every method except refresh
 * takes the command's JSON.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Carries out the visual editor's commands that the {@link CommandDispatcher} receives.
 */
interface EditorHandler {
    void refresh();

    void preview(JSONObject command);

    void select(JSONObject command);

    void update(JSONObject command);

    void highlight(JSONObject command);

    void deprecate(JSONObject command);

    void capture(JSONObject command);
}
