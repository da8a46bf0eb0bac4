/*
 * encode and decode undo each other, so a string round-trips through gzip unchanged.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Turns the payloads sent to and read from the servers into gzip-compressed UTF-8 bytes and back.
class PayloadCodec {
    static byte[] encode(String payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, which is why the bytes are taken only after
        // the try block.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(payload.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String decode(byte[] data) throws IOException {
        // Input that is not gzip fails with an IOException when the stream is opened.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(readFully(in), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks; it does not close the stream, which
     * stays the caller's to close.
     */
    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
