/*
 * Lets each event source report the id it is known by.
 */
package com.apptimize;

/**
 * Where logged events come from: names the source by an id.
 */
interface EventSource {
    String getId();
}
