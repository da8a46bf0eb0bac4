/*
 * A fixture starts the SDK and installs one variant whose action is parsed from a JSON config. The
 * test then reads the same variable name three times, changing only the declared subtype.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A string variable declared with a subtype takes the config's value only where the config names that subtype.
 */
@RunWith(RobolectricTestRunner.class)
public class TypedStringVariableTest {
    @Test
    public void subtypeDecidesBetweenValueAndDefault() throws Exception {
        PropertyFilter sdk = SdkFixture.start("app-key");
        // The config gives the value subtype hex. Each declared subtype below is compared with it.
        JSONObject color = new JSONObject().put("name", "color").put("value", "#fff").put("subtype", "hex");
        SdkFixture.install(sdk, SdkFixture.variant(1, "colors", "white",
                ActionParser.fromJson(color, SdkFixture.header(), SdkFixture.meta())));

        assertEquals("#fff", sdk.getVariable(new ApptimizeVar<>("color", "string", "hex", "default")));
        // The declared subtype is url, which differs from hex, so the declared default is returned
        // instead of the config's value.
        assertEquals("default", sdk.getVariable(new ApptimizeVar<>("color", "string", "url", "default")));
        // A null declared subtype imposes no match, so the config's value comes through.
        assertEquals("#fff", sdk.getVariable(new ApptimizeVar<>("color", "string", null, "default")));
    }
}
