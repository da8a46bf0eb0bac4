package com.apptimize;

/**
 * Marker argument of the synthetic constructors of {@link AttributeHooks}' inner listeners.
 */
final class AttributeHooksMarker {
}
