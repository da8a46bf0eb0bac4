/*
 * register tracks an event name with the tracker's download manager and tells the listeners, only
 * the first time that name is seen; later registrations return at once.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the events that tracked views fire, and tells its listeners of them.
 */
class ViewEventDispatcher implements EventRegistry {
    final ViewTracker tracker;
    /**
     * The copy-on-write list lets listeners be added while register is iterating over it.
     */
    private final List<ReporterListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> registered = Collections.synchronizedSet(new HashSet<String>());

    ViewEventDispatcher(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void addListener(ReporterListener listener) {
        listeners.add(listener);
    }

    // An event is tracked once, when it is first bound.
    @Override
    public void register(String eventName) {
        // The synchronized set's add is atomic, so two threads registering the same name can't
        // both get past this check.
        if (!registered.add(eventName)) {
            return;
        }
        tracker.downloadManager.track(eventName);
        for (ReporterListener listener : listeners) {
            listener.onEvent(eventName);
        }
    }
}
