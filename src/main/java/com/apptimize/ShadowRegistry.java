/*
 * Maps each attached root view to one Element and fans its attach, detach and item events out to
 * the registered callbacks.
 */
package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the windows that are not activities (popups, dialogs) through the hooked view calls,
 * and tells its listeners when one shows a view or goes away. Without method hooks on this host
 * nothing calls it, so no such window is followed.
 */
class ShadowRegistry implements ViewHost {
    private final ActivityDispatcher dispatcher;
    /**
     * Copy-on-write, so callbacks are iterated over a snapshot and one added during a notification
     * is not called until the next event.
     */
    private final List<ShadowCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak keys: a root view no longer referenced elsewhere drops out of the map without a detach
     * event.
     */
    private final Map<View, Element> elements = new WeakHashMap<>();

    ShadowRegistry(ActivityDispatcher dispatcher, ServiceLocator serviceLocator) {
        this.dispatcher = dispatcher;
        new ViewHookInstaller(this);
    }

    void addListener(ShadowCallback listener) {
        listeners.add(listener);
    }

    @Override
    public ActivityDispatcher getDispatcher() {
        return dispatcher;
    }

    // A window's root view was attached or detached.
    @Override
    public synchronized void onWindowView(View root) {
        if (root.isAttachedToWindow()) {
            Element element = elements.get(root);
            // A root attached again keeps its first Element, so listeners see the same element for
            // the same view until it detaches.
            if (element == null) {
                element = new Element(root);
                elements.put(root, element);
            }
            for (ShadowCallback listener : listeners) {
                listener.bindView(element, root);
            }
        } else {
            // A detach for a root never seen attached, or already detached, tells no one.
            Element element = elements.remove(root);
            if (element != null) {
                for (ShadowCallback listener : listeners) {
                    listener.bind(element);
                }
            }
        }
    }

    @Override
    public void onItemView(View item, int position) {
        // Not synchronized, unlike onWindowView; it reads no state besides the listener list.
        for (ShadowCallback listener : listeners) {
            listener.trackItem(item, position);
        }
    }
}
