/*
 * Handles an item update by looking up the item's StyleListener in the tracker's object caches. If
 * one exists, it queues an ItemUpdateTask and asks the tracker's updater to run now; items without
 * a listener are ignored.
 */
package com.apptimize;

class ItemBindingListener implements ItemListener
{
    final ViewTracker tracker;
    
    private ItemBindingListener(final ViewTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public void onItemUpdated(final Object item, final int position) {
        final StyleListener styleListener = this.tracker.objectCaches.find(item);
        if (styleListener != null) {
            this.tracker.updateQueue.post(new ItemUpdateTask(this, item, position, styleListener));
            this.tracker.updater.runNow();
        }
    }

    ItemBindingListener(final ViewTracker tracker, final AccessMarker marker) {
        this(tracker);
    }
}
