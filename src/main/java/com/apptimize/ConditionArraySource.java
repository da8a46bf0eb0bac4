/*
 * Two views of the same conditions, a header array and a detail array, each built for the given
 * context.
 */
package com.apptimize;

import org.json.JSONArray;

// Gives its conditions as JSON, as they stand in a context.
interface ConditionArraySource {
    JSONArray toHeaderArray(EvaluationContext evaluationContext);

    JSONArray toDetailArray(EvaluationContext evaluationContext);
}
