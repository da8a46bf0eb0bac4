/*
 * Exposes a history as a list of key-to-value maps.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

interface DataSource {
    List<Map<String, Object>> getHistory();
}
