/*
 * Extends the item source with an update that does nothing unless an implementation overrides it.
 */
package com.apptimize;

/**
 * What the SDK hands each new configuration to before applying it: the image cache, or in test mode a
 * pass-through that has nothing to prepare.
 */
interface Dispatcher extends ItemSource {
    @Override
    default void update(ConfigSource config) {
    }
}
