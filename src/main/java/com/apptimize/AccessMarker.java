package com.apptimize;

/**
 * Passed to a package constructor that stands in for a private one; it carries nothing.
 */
class AccessMarker extends EmptyMarker {
}
