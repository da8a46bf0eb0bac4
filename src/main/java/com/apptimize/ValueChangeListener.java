package com.apptimize;

import java.util.Set;

/**
 * Interface for listening to value changes for a key.
 */
interface ValueChangeListener {
    /**
     * Called when the values for a key change.
     * @param key the key that changed
     * @param values the updated values for the key
     */
    void onValuesChanged(String key, Set<String> values);

    /**
     * Called when a key is removed
     * @param key the key that was removed
     */
    void onValueRemoved(String key);
}
