/*
 * A JSONObject filled at construction with the record's id under "id". It also holds, under
 * "conditions", the record's conditions converted with the context by Condition.toJsonArrayFor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record as sent back to the editor: its id and its conditions with the values they meet in the
 * given context.
 */
class RecordEntry extends JSONObject {
    final CommandDispatcher dispatcher;

    RecordEntry(CommandDispatcher dispatcher, Long recordId, ElementVariation record, EvaluationContext context) throws JSONException {
        this.dispatcher = dispatcher;
        put("id", recordId);
        put("conditions", Condition.toJsonArrayFor(record.getConditions(), context));
    }
}
