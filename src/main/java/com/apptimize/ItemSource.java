/*
 * One method; the config handed in is null when neither an override nor a root is held.
 */
package com.apptimize;

/**
 * A part that takes its data from the experiment config: it is handed each new config once evaluated.
 */
interface ItemSource {
    void update(ConfigSource config);
}
