/*
 * Declares accessors for a Settings and a Session, plus a no-argument release method.
 */
package com.apptimize;

public interface ConfigComponent {
    Settings getSettings();
    Session getSession();
    void release();
}
