package com.apptimize;

/** Turns an image URI into the drawable that the image cache has loaded for it. */
interface ImageListener extends ValueConverter {
}
