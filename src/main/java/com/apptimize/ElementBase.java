/*
 * Exposes a config root's version number and its list of endpoints.
 */
package com.apptimize;

import java.util.List;

/**
 * The root of a config: its version and the endpoints that results are sent to.
 */
interface ElementBase {
    int getVersion();

    List<String> getEndpoints();
}
