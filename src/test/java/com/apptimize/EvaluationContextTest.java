/*
 * Builds evaluation contexts two ways and reads them through each value source: PropertySource,
 * ValueNameSource, IdentifierSource and LookupSource. The local context has a lookup, attributes,
 * defaults, a flag map and identifier sets. The remote one is built from custom attributes and app
 * details. MapLookup serves a fixed map as the lookup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What conditions are evaluated against, as each value source reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationContextTest {
    @Test
    public void sourcesReadAttributesBeforeDefaultsAndFlagsTagsLookup() {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("country", "fr");
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("country", "us");
        defaults.put("plan", "free");
        Set<String> segments = Collections.singleton("beta");
        Map<String, Object> lookupValues = new HashMap<>();
        lookupValues.put("osVersion", 35);
        MapLookup lookup = new MapLookup(lookupValues);
        EvaluationContext context = new EvaluationContext(lookup, attributes, defaults,
                Collections.singletonMap("dark", true), Collections.<Map<String, Object>>emptyList(),
                Collections.singletonMap("segments", segments), 0L, 4);

        // country is in both maps and the attribute fr wins over the default us; plan exists only
        // as a default, so free comes through.
        assertEquals("fr", new PropertySource("country").getValue(context));
        assertEquals("free", new PropertySource("plan").getValue(context));
        // ValueNameSource reads the flag map, giving true for dark.
        assertEquals(true, new ValueNameSource("dark").getValue(context));
        assertEquals(segments, new IdentifierSource("segments").getValue(context));
        // wasIdentifierFetched is true for a name present in the identifier map and false for one
        // that is absent.
        assertTrue(new IdentifierSource("segments").wasIdentifierFetched(context));
        assertFalse(new IdentifierSource("other").wasIdentifierFetched(context));
        // LookupSource reads through the lookup: 35 for osVersion and null for a name the map
        // lacks.
        assertEquals(35, new LookupSource("osVersion", null).getValue(context));
        assertNull(new LookupSource("missing", null).getValue(context));
        // The last constructor argument, 4, comes back as the index.
        assertEquals(4, context.getIndex());
    }

    @Test
    public void remoteContextHoldsCustomAttributesAndAppDetailsWithoutLookup() {
        // A remote context with index -1, carrying build 42 and release 2.0 among its app details.
        EvaluationContext context = new EvaluationContext(Collections.<String, Object>singletonMap("tier", "gold"),
                "42", "phone", "device-1", "2.0", "3.1", ContextSource.REMOTE, -1);

        assertEquals("gold", new PropertySource("tier").getValue(context));
        // App details are read by PropertySource under fixed names, appBuild and
        // appReleaseVersion, alongside the custom attribute tier.
        assertEquals("42", new PropertySource("appBuild").getValue(context));
        assertEquals("2.0", new PropertySource("appReleaseVersion").getValue(context));
        // A remote context has no lookup and no flag map, so both sources give null instead of
        // throwing.
        assertNull(new LookupSource("osVersion", null).getValue(context));
        assertNull(new ValueNameSource("dark").getValue(context));
    }

    /**
     * Answers fetch, getValue and contains from one map; contains uses containsKey, so a key
     * mapped to null still counts as present.
     */
    private static final class MapLookup implements Lookup {
        private final Map<String, Object> values;

        MapLookup(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Map<String, Object> fetch() {
            return values;
        }

        @Override
        public Object getValue(String name) {
            return values.get(name);
        }

        @Override
        public boolean contains(String name) {
            return values.containsKey(name);
        }
    }
}
