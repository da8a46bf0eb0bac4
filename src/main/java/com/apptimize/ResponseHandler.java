/*
 * Callbacks for one request's lifecycle. Implementers supply start, success with the parsed
 * response and connection, finish and failure. By default a skipped request counts as a failure,
 * and a not-modified answer does nothing.
 */
package com.apptimize;

import java.net.HttpURLConnection;

// Is told how a request of ConfigFetcher ended.
interface ResponseHandler<T> {
    void onStart();

    void onSuccess(T response, HttpURLConnection connection);

    void onFinish();

    void onFailure();

    // The request was not sent (the device is offline): the handler hears it as a failure.
    default void onSkipped() {
        onFailure();
    }

    // The server has nothing newer than what the handler has already; nothing changes.
    default void onNotModified() {
    }
}
