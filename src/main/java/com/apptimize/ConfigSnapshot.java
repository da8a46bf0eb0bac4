/*
 * Holds one configuration state: a source, maps of variants, experiments and timestamps, sets of
 * names and ids, and a list of events. The constructor copies each collection into a new HashMap,
 * HashSet or ArrayList and wraps the copy as unmodifiable, so later changes to the caller's
 * collections never show through and the getters can return the fields directly. Construction also
 * logs the copied events and, when Logger.toggled is set, increments the shared CallCounter.count.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable snapshot of the experiment configuration.
 */
public class ConfigSnapshot {
    private final ConfigSource config;
    private final Map<String,ExperimentValue> variants;
    private final Map<String,ExperimentValue> experiments;
    private final Map<String, Long> timestamps;
    private final Set<String> names;
    private final Set<Long> ids;
    private final List<Event> events;

    private static final String[] strings = decodeAll("", "");
    public static final String tag = ConfigSnapshot.class.getSimpleName();

    public ConfigSnapshot(
            ConfigSource config,
            Map<String,ExperimentValue> variants,
            Map<String,ExperimentValue> experiments,
            Map<String, Long> timestamps,
            Set<Long> ids, Set<String> names, List<Event> events) {
        int counter = CallCounter.count;
        this.config = config;
        // Copying before wrapping matters: wrapping the caller's map alone would still reflect the
        // caller's later edits.
        this.variants = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(variants));
        this.experiments = Collections.unmodifiableMap(new HashMap<String, ExperimentValue>(experiments));
        this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ids));
        this.names = Collections.unmodifiableSet(new HashSet<String>(names));
        this.events = Collections.unmodifiableList(new ArrayList<Event>(events));

        // Logs the copied list rather than the caller's, so the log shows exactly what this
        // snapshot holds.
        DebugLogger.logEventList(strings[1], new ArrayList<LoggedEvent>(this.events));

        // A null config is rejected here with NullPointerException; a null collection has already
        // been dereferenced by its copy above and throws there instead.
        if (config == null || variants == null || experiments == null || timestamps == null || ids == null || names == null)
            throw new NullPointerException();

        // The count advances by one only while logging is toggled; otherwise the value read at the
        // start is discarded.
        if (Logger.toggled) {
            counter++;
            CallCounter.count = counter;
        }
    }

    /**
     * Reverses the XOR obfuscation of the string constants.
     */
    private static String[] decodeAll(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // The same five-step XOR cycle as the other decoders, with its own keys; index 5
                // wraps back to case 0 and key 89.
                switch (pos % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * @return a read-only list of the events
     */
    public List<Event> getEvents() {
        // Each call writes a debug message before returning the read-only list.
        DebugLogger.logMessage(strings[0]);
        return events;
    }

    /**
     * @return the configuration source
     */
    public ConfigSource getSource() {
        return config;
    }

    /**
     * @return a read-only map of variants by name
     */
    public Map<String, ExperimentValue> getVariants() {
        return variants;
    }

    /**
     * @return a read-only map of experiments by name
     */
    public Map<String, ExperimentValue> getExperiments() {
        return experiments;
    }

    /**
     * @return a read-only set of names
     */
    public Set<String> getNames() {
        return names;
    }

    /**
     * @return a read-only map of experiment IDs by variable name
     */
    public Map<String, Long> getTimestamps() {
        // Values here are Longs keyed by name, copied from the timestamps map passed to the
        // constructor.
        return timestamps;
    }

    /**
     * @return a read-only set of IDs
     */
    public Set<Long> getIds() {
        return ids;
    }
}
