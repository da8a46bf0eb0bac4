/*
 * Decodes Base64 with the default flags; Android's decoder throws IllegalArgumentException on
 * invalid input.
 */
package com.apptimize;

import android.util.Base64;

/** Decodes the Base64 payload of a data URI. */
final class Encoder {
    private Encoder() {
    }

    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
