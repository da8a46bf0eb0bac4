package com.apptimize;

/**
 * Moves a tracked item's tree to the position its view now shows.
 */
class ItemUpdateTask implements Runnable {
    final ItemBindingListener this$0;
    final Object val$item;
    final int val$position;
    final StyleListener val$style;

    ItemUpdateTask(ItemBindingListener listener, Object item, int position, StyleListener style) {
        this.this$0 = listener;
        this.val$item = item;
        this.val$position = position;
        this.val$style = style;
    }

    @Override
    public void run() {
        ViewTracker.access$1700(this$0.tracker, val$item);
        val$style.setIndex(val$position);
    }
}
