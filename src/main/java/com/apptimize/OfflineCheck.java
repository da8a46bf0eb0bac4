/*
 * The offline test that the image downloader uses; NetworkMonitor implements it.
 */
package com.apptimize;

/** Tells the image downloader whether the device is offline (get() answers true then). */
interface OfflineCheck {
    boolean get();
}
