package com.apptimize;

class ConstructionException extends Exception {
    final ActivityHandler outer;

    private ConstructionException(ActivityHandler activityHandler) {
        this.outer = activityHandler;
    }

    ConstructionException(ActivityHandler activityHandler, AccessMarker marker) {
        this(activityHandler);
    }
}
