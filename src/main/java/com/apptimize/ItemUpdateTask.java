/*
 * run first removes the item's object views from the tracker, then sets the style's index to the
 * new position, so the old views are gone before the index changes.
 */
package com.apptimize;

/**
 * Moves a tracked item's tree to the position its view now shows.
 */
class ItemUpdateTask implements Runnable {
    final ItemBindingListener listener;
    final Object item;
    final int position;
    final StyleListener style;

    ItemUpdateTask(ItemBindingListener listener, Object item, int position, StyleListener style) {
        this.listener = listener;
        this.item = item;
        this.position = position;
        this.style = style;
    }

    @Override
    public void run() {
        listener.tracker.removeObjectViews(item);
        style.setIndex(position);
    }
}
