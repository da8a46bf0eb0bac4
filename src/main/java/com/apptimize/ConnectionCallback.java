/*
 * Response handler that, on success, stores the HTTP connection into a reference shared with its
 * creator, and on failure logs a fixed message under the fetcher's tag; start and finish do
 * nothing. The creator reads the reference after the request to find the connection that
 * succeeded.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionCallback implements ResponseHandler<String> {

    final ConfigFetcher fetcher;
    /**
     * Shared with the creator; each success overwrites it, so the last successful connection wins.
     */
    final AtomicReference successConnection;
    private static final String message;

    // the log message is stored masked and unmasked once at class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Each character is XORed with one of five masks chosen by its position modulo 5, so
            // position 7 uses the case 2 mask.
            switch (i % 5) {
                case 0:
                    mask = 79;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        message = new String(chars).intern();
    }

    ConnectionCallback(ConfigFetcher fetcher, AtomicReference successConnection) {
        this.fetcher = fetcher;
        this.successConnection = successConnection;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String response, HttpURLConnection connection) {
        successConnection.set(connection);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure() {
        Logger.infoForced(ConfigFetcher.tag, message);
    }
}
