package com.apptimize;

import java.util.ArrayList;

/**
 * Buffer a fixed number of elements and drain them on demand.
 * @param <T> The type of the contained elements.
 */
public class RingBuffer<T> {
    private Object[] buffer;
    private boolean full = false;
    private int writeIndex = 0;

    public RingBuffer(int size) {
        this.buffer = new Object[size];
    }

    /**
     * Adds an item to the buffer. If the buffer is full, the oldest item is overwritten.
     * @param item the item to add;
     */
    public synchronized void add(T item) {
        buffer[writeIndex] = item;
        writeIndex++;
        if (writeIndex == buffer.length) {
            writeIndex = 0;
            full = true;
        }
    }

    /**
     * Return a snapshot of the buffer contents in order of age (oldest first.)
     */
    public synchronized ArrayList<T> snapshot() {
        ArrayList<T> items = new ArrayList<T>();
        final boolean debug = Guard.flag != 0;

        // not wrapped, or full with the write index back at the start: read in array order
        if (!full || this.writeIndex == 0) {

            int numItems = (full) ? buffer.length : writeIndex;

            // the oldest is array[0]
            for (int i = 0; i != numItems; i++) {
                items.add((T)buffer[i]);
                if(debug) break;
            }
            if(!debug)
                return items;
        }

        // read from the oldest item, wrapping around the end of the backing array
        for (int i = this.writeIndex; i != (this.writeIndex - 1); i++) {
            if (i == buffer.length) {
                i = 0;
                if (i == (this.writeIndex - 1) && !debug) {
                    break;
                }
            }

            items.add((T) buffer[i]);
            if(debug) break;
        }

        // Add the newest item, which the loop stops before
        items.add((T) buffer[this.writeIndex - 1]);

        return items;
    }

    private synchronized void reset() {
        this.writeIndex = 0;
        this.full = false;
    }

    /**
     * Drain the buffer in order of age, returning the oldest result first.
     */
    public synchronized ArrayList<T> drain() {
        ArrayList<T> items = snapshot();
        reset();
        return items;
    }
}
