/*
 * Installs one variant of a colors experiment whose two actions, read by two parsers, set
 * buttonColor to red and buttonCount to 7. The tests then read variables created with a name, a
 * type and a default. A variable whose name and type match takes the config value and marks the
 * experiment as participated. An unconfigured name keeps its default. A type mismatch keeps the
 * default and queues a diagnostic event.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dynamic variables: a variable takes its value from the config, or keeps its default. (The values are read by
 * their parsers; a whole config's actions cannot be read here, their type names are hidden strings.)
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicVariablesTest {
    private PropertyFilter sdk;

    @Before
    public void start() throws JSONException {
        sdk = SdkFixture.start("app-key");
        JSONObject color = new JSONObject().put("name", "buttonColor").put("value", "red");
        JSONObject count = new JSONObject().put("name", "buttonCount").put("value", 7);
        SdkFixture.install(sdk, SdkFixture.variant(1, "colors", "red",
                ActionParser.fromJson(color, SdkFixture.header(), SdkFixture.meta()),
                ActionParserTwo.fromJson(count, SdkFixture.header(), SdkFixture.meta())));
    }

    @Test
    public void aVariableTakesItsValueFromTheConfigOrKeepsItsDefault() {
        assertEquals("red", ApptimizeVar.create("buttonColor", "string", null, "blue").value());
        assertEquals("big", ApptimizeVar.create("buttonSize", "string", null, "big").value());
        // Reading a configured variable counts as taking part in its experiment.
        assertTrue(sdk.getTestInfos().get("colors").userHasParticipated());
    }

    @Test
    public void aValueOfAnotherTypeLeavesTheDefaultAndIsReported() {
        // buttonCount holds 7 in the config, so reading it as a string gives the default blue.
        assertEquals("blue", ApptimizeVar.create("buttonCount", "string", null, "blue").value());
        // buttonColor holds a string, so reading it as an int gives the default 3.
        assertEquals(3L, (long) ApptimizeVar.create("buttonColor", "int", null, 3L).value());
        // The mismatch is queued as an INVALID_VARIABLE event in the diagnostic category.
        assertEquals(EventCategory.DIAGNOSTIC.getKey(), SdkFixture.queued(sdk, EventType.INVALID_VARIABLE.name()).get("category"));
    }
}
