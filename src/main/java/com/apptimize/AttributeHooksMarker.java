package com.apptimize;

/**
 * Marker argument of the package constructors of the listeners that {@link AttributeHooks} installs.
 */
final class AttributeHooksMarker {
}
