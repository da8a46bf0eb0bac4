/*
 * Checked exception that carries the activity handler involved; the marker argument only selects
 * the constructor and is not stored.
 */
package com.apptimize;

class ConstructionException extends Exception {
    final ActivityHandler activityHandler;

    private ConstructionException(ActivityHandler activityHandler) {
        this.activityHandler = activityHandler;
    }

    ConstructionException(ActivityHandler activityHandler, AccessMarker marker) {
        this(activityHandler);
    }
}
