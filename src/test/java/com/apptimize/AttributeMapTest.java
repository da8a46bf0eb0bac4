/*
 * Checks AttributeMap matching and JSON conversion. The element helper builds a map from
 * alternating keys and values. countMatching is run against such elements with either a
 * DefaultComparator or a lambda that supplies defaults for missing keys. The JSON tests check that
 * a nested object is refused and that a path survives conversion to JSON and back.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Attribute maps: a config's path element (JSON) matched against the elements the view side builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeMapTest {
    private static AttributeMap element(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys sit at even positions and values at odd ones; an odd number of arguments makes
            // the last key's value lookup throw ArrayIndexOutOfBoundsException.
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new AttributeMap(map);
    }

    @Test
    public void patternCountsItsKeysAndFailsOnAnyDifference() throws Exception {
        AttributeMap pattern = new AttributeMap(new JSONObject("{\"index\":2,\"name\":\"b\",\"gone\":null}"));
        DefaultComparator none = new DefaultComparator();

        // The count is the pattern's three keys: the element's extra key is ignored, and the
        // pattern's null "gone" matches an element without that key.
        assertEquals(3, pattern.countMatching(element("index", 2, "name", "b", "extra", 9), none));
        // The element's Long 2 matches the pattern's JSON number 2, and an explicit null matches
        // the pattern's null.
        assertEquals(3, pattern.countMatching(element("index", 2L, "name", "b", "gone", null), none));
        // -1 marks any difference, here a different index and, on the next line, a missing index
        // that the pattern gives a non-null value.
        assertEquals(-1, pattern.countMatching(element("index", 3, "name", "b"), none));
        assertEquals(-1, pattern.countMatching(element("name", "b"), none));
        // The provider fills the missing index with 2, so all three keys count as matching.
        assertEquals(3, pattern.countMatching(element("name", "b"), key -> "index".equals(key) ? 2 : null));
    }

    @Test(expected = JSONException.class)
    public void jsonValuesMustBePlain() throws Exception {
        new AttributeMap(new JSONObject("{\"child\":{\"a\":1}}"));
    }

    @Test
    public void pathSurvivesJsonRoundTrip() throws Exception {
        JSONArray path = new JSONArray("[{\"a\":1},{\"b\":\"x\",\"c\":true}]");
        List<AttributeMap> maps = AttributeMap.fromJsonArray(path);

        assertEquals(maps, AttributeMap.fromJsonArray(AttributeMap.toJsonArray(maps)));
        // A JSON whole number comes back equal to an element built with the Long 1.
        assertEquals(element("a", 1L), maps.get(0));
    }
}
