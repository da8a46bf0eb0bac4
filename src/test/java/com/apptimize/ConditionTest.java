/*
 * Builds conditions from JSON with a fresh ServiceLocator and evaluates them in a remote context.
 * A condition that cannot be decided evaluates to null, the list helpers count it as not matching,
 * it is left out of the JSON built for a context, and it still serializes. One JSON form is
 * refused outright. A condition made from three ids also evaluates to null.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Targeting conditions read from a config. Their JSON keys are hidden (empty) strings: a condition without
 * that key has no operator and is never ready; one with it names three value sources at once and is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionTest {
    private final ServiceLocator core = new ServiceLocator();
    /**
     * A remote context whose only custom attribute is country x, with app details in the later
     * string arguments and index 1.
     */
    private final EvaluationContext context = new EvaluationContext(Collections.<String, Object>singletonMap("country", "x"),
            "1", "phone", "device", "1.0", "3", ContextSource.REMOTE, 1);

    @Test
    public void conditionWithoutTheHiddenKeyIsNeverReady() throws Exception {
        Condition condition = Condition.fromJson(new JSONObject(Collections.singletonMap("operator", "EQUALS")), core);
        List<Condition> conditions = Collections.singletonList(condition);

        // Null means the condition could not be decided, as opposed to true or false.
        assertNull(condition.evaluate(context));
        // Both filters treat an undecided condition as a failure: it is missing from the matching
        // set and present in the not-matching one.
        assertTrue(Condition.filterMatching(conditions, context).isEmpty());
        assertEquals(Collections.singleton(condition), Condition.filterNotMatching(conditions, context));
        // The undecided condition is left out, so the array built for this context is empty.
        assertEquals(0, Condition.toJsonArrayFor(conditions, context).length());
        // The condition still serializes, writing the UNKNOWN value under the same key that
        // conditionWithTheHiddenKeyIsRefused shows being refused on input.
        assertEquals("UNKNOWN", condition.toJson().getString(""));
    }

    @Test(expected = JSONException.class)
    public void conditionWithTheHiddenKeyIsRefused() throws Exception {
        Condition.fromJson(new JSONObject("{\"\":\"IS_OPERATOR\"}"), core);
    }

    @Test
    public void enrollmentIsNeverReadyAndCarriesItsIds() throws Exception {
        // The three ids are serialized as a JSON array in the order given.
        Condition enrollment = new Condition(7L, 2L, 1L);

        assertNull(enrollment.evaluate(context));
        assertEquals("[7,2,1]", enrollment.toJson().get("").toString());
    }
}
