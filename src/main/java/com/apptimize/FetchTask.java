/*
 * A subclass supplies the name, the value to store and the handler for the value read back. load
 * reads the string stored under the owner followed by the name, parses it with JSONTokener and
 * hands the result on. save writes the value's string form under the same key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Moves one JSON value between its owner and the storage: {@link #fetch()} gives the value to write under
 * {@link #name()}, {@link #handle(Object)} takes the value read back (null when nothing was stored).
 */
abstract class FetchTask<T> {
    public abstract String name();

    public abstract T fetch();

    public abstract void handle(T value);

    @SuppressWarnings("unchecked")
    void load(ComponentHolder storage, String owner) {
        // The key joins owner and name with no separator: owner "A" and name "B" read "AB".
        String stored = storage.get().read(owner + name());
        T value = null;
        if (stored != null) {
            try {
                // A parse failure is logged under the owner, and handle then gets null.
                value = (T) new JSONTokener(stored).nextValue();
            } catch (JSONException | ClassCastException e) {
                Logger.error(owner, e.toString());
            }
        }
        handle(value);
    }

    void save(ComponentHolder storage, String owner) {
        T value = fetch();
        // A null value is written as null.
        storage.get().write(owner + name(), value == null ? null : value.toString());
    }
}
