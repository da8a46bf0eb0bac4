/*
 * Tests the SDK's attribute store scope by scope. Each test starts from a fresh fixture start
 * under one app key, writes through the setters, and compares the scope maps by their toString
 * form, so the map formatting is part of every expectation. Some tests start the SDK again, or
 * switch the app key or user, to show which stored attributes carry over and which do not.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * User attributes: set, read back, kept over a new start of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAttributesTest {
    private PropertyFilter sdk;

    @Before
    public void start() {
        sdk = SdkFixture.start("app-key");
    }

    @Test
    public void anAttributeIsReadBackAndKeptOverANewStart() {
        sdk.setAttributeValue("plan", "gold");
        assertEquals("{plan=gold}", sdk.getScopedAttributes(AttributeScope.CUSTOM).toString());
        // A second start with the same key still reads the attribute, so the value outlives the
        // first instance.
        assertEquals("{plan=gold}", SdkFixture.start("app-key").getScopedAttributes(AttributeScope.CUSTOM).toString());
    }

    @Test
    public void aNewAppKeyStartsWithoutTheStoredAttributes() {
        sdk.setAttributeValue("plan", "gold");
        // A different app key sees an empty custom scope, so the stored attributes are kept per
        // key.
        assertEquals("{}", SdkFixture.start("other-key").getScopedAttributes(AttributeScope.CUSTOM).toString());
    }

    @Test
    public void scopesAreSetAndClearedApartAndANullValueRemoves() {
        sdk.setScopedAttributes(AttributeScope.CUSTOM, Collections.<String, Object>singletonMap("plan", "gold"));
        sdk.setScopedAttribute(AttributeScope.SESSION, "screen", "home");
        // Setting null removes the key rather than storing a null, which leaves the custom scope
        // empty.
        sdk.setAttributeValue("plan", null);
        assertEquals("{}", sdk.getScopedAttributes(AttributeScope.CUSTOM).toString());
        sdk.setAttributeValue("age", 3);
        // Clearing the session scope leaves the custom attribute age in place.
        sdk.clearScopedAttributes(AttributeScope.SESSION);
        assertEquals("{age=3}", sdk.getScopedAttributes(AttributeScope.CUSTOM).toString());
        assertEquals("{}", sdk.getScopedAttributes(AttributeScope.SESSION).toString());
    }

    @Test
    public void customAndOverrideAttributesHandedToTheStartAreBothKept() {
        // Static maps on the SDK class are read by the next start and land in the custom and
        // override scopes.
        Apptimize.customAttributes = Collections.<String, Object>singletonMap("plan", "gold");
        Apptimize.overrideAttributes = new HashMap<String, Object>(Collections.singletonMap("tier", "platinum"));
        try {
            PropertyFilter restarted = SdkFixture.start("app-key");
            assertEquals("{plan=gold}", restarted.getScopedAttributes(AttributeScope.CUSTOM).toString());
            assertEquals("{tier=platinum}", restarted.getScopedAttributes(AttributeScope.OVERRIDE).toString());
        } finally {
            // Resets the static override map so that later starts in the same run do not pick up
            // tier.
            Apptimize.overrideAttributes = new HashMap<>();
        }
    }

    @Test
    public void theAppsValueWinsOverADefault() {
        sdk.setAttributeValue("tier", "platinum");
        sdk.setScopedAttribute(AttributeScope.DEFAULTS, "tier", "bronze");
        sdk.setScopedAttribute(AttributeScope.DEFAULTS, "region", "eu");
        // The snapshot merges scopes. Tier is set in both custom and defaults and resolves to the
        // custom value platinum, while region exists only in defaults and falls through to eu.
        EvaluationContext context = sdk.getExperiments().buildSnapshot();
        assertEquals("platinum", context.getAttribute("tier"));
        assertEquals("eu", context.getAttribute("region"));
    }

    @Test
    public void anotherUserStartsWithoutTheAttributes() {
        // The fixture's start uses user as its user id.
        assertEquals("user", sdk.getUserId());
        sdk.setAttributeValue("plan", "gold");
        // Switching the user key moves to that user's attributes, which are empty here.
        sdk.setUserKey("someone-else");
        assertEquals("{}", sdk.getScopedAttributes(AttributeScope.CUSTOM).toString());
    }
}
