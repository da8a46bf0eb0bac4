/*
 * An item source that also reports feature flags by name, on or off.
 */
package com.apptimize;

import java.util.Map;

interface FlagStore extends ItemSource {
    Map<String, Boolean> getFlags();
}
