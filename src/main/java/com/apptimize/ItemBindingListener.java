package com.apptimize;

class ItemBindingListener implements ItemListener
{
    final ViewTracker tracker;
    
    private ItemBindingListener(final ViewTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public void onItemUpdated(final Object o, final int n) {
        final StyleListener styleListener;
        if ((styleListener = this.tracker.objectCaches.find(o)) != null) {
            this.tracker.updateQueue.post(new ItemUpdateTask(this, o, n, styleListener));
            this.tracker.updater.runNow();
        }
    }

    ItemBindingListener(final ViewTracker tracker, final AccessMarker marker) {
        this(tracker);
    }
}
