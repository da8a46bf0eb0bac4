/*
 * Sends the SDK's HTTP requests and routes each outcome to a ResponseHandler. The public request
 * methods wrap their arguments in a request object and pass it to executeRequest. executeRequest
 * skips the call when the network monitor reports offline; otherwise it opens a connection, sets
 * headers, writes an encoded payload if the request has one, and maps a 304 status to
 * onNotModified, a 200 status to onSuccess and anything else to onFailure. Every request method
 * and executeRequest are synchronized on the fetcher, so one instance runs one request at a time.
 */
package com.apptimize;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the SDK's HTTP requests and hands the responses to the given handlers.
 */
public class ConfigFetcher {
    /**
     * Header names and values, a charset name and log texts, read by index and decoded once when
     * the class loads.
     */
    private static final String[] strings = decodeAll(
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "");
    static final String tag = ConfigFetcher.class.getSimpleName();

    private final AppInfo appInfo;

    final String apiKey;
    final Random random;
    private final NetworkMonitor networkState;
    final SdkConfig settings;
    private final ApptimizeCore eventSink;

    /**
     * executeRequest copies this into a local at entry, so changing it mid-request does not affect
     * a request already running.
     */
    public static boolean bypassFlag;


    public ConfigFetcher(SdkConfig settings, Random random, AppInfo appInfo, String apiKey, ApptimizeCore eventSink, NetworkMonitor networkState) {
        this.settings = settings;
        this.random = random;
        this.appInfo = appInfo;
        this.apiKey = apiKey;
        this.eventSink = eventSink;
        this.networkState = networkState;
    }

    /**
     * Reverses the XOR obfuscation of the string constants.
     */
    private static String[] decodeAll(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // Each character is XORed with a key chosen by its index modulo 5, so the keys
                // repeat every five characters; for example index 7 gives 7 % 5 = 2 and key 58.
                // Because XOR undoes itself, the same loop turns encoded text back into plain
                // text.
                switch (pos % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 74;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Reads the whole stream and builds the text with the charset named in the constant table;
     * malformed JSON is logged and returned as null, so callers must null-check, while read errors
     * still propagate as IOException.
     */
    JSONObject parseJson(InputStream in) throws IOException {
        try {
            return new JSONObject(new String(PayloadCodec.readFully(in), strings[14]));
        } catch (JSONException e) {
            Logger.debugThrowable(tag, strings[13], e);
            return null;
        }
    }

    private void setHeaders(HttpURLConnection connection, String etag) {
        // The version header value joins appInfo.version and Platform.getVersion() with constant
        // separators.
        String appVersion = strings[17] + appInfo.version + strings[20] + Platform.getVersion();
        connection.setRequestProperty(strings[21], appVersion);
        connection.setRequestProperty(strings[15], apiKey);
        connection.setRequestProperty(strings[19], strings[18]);
        connection.setRequestProperty(strings[23], strings[16]);
        // The header carrying the etag is added only when the request has one.
        if (etag != null) {
            connection.setRequestProperty(strings[22], etag);
        }
    }

    private synchronized <T> void executeRequest(RequestSpec<T> request, ResponseHandler<T> listener) {
        boolean bypass = bypassFlag;
        // The offline check runs before any connection is opened; the handler gets onSkipped and
        // no other callback.
        if (networkState.isOffline()) {
            listener.onSkipped();
            return;
        }
        Logger.debug(tag, strings[8] + request.description + strings[10] + request.url);
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(new URL(request.url));
            setHeaders(urlConnection, request.etag);
            // setup the request
            urlConnection.setRequestMethod(strings[5]);
            if (request.payload != null) {
                // setDoOutput must be enabled before getOutputStream, or writing the body fails.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod(strings[12]);
                urlConnection.setRequestProperty(strings[0], strings[4]);
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                byte[] encodedEventsPayload = PayloadCodec.encode(request.payload);
                // An empty encoding is still sent, but an EMPTY_PAYLOAD event is recorded first so
                // the case can be counted.
                if (encodedEventsPayload.length == 0) {
                    eventSink.getEventRecorder().record(EventType.EMPTY_PAYLOAD);
                }
                out.write(encodedEventsPayload);
                out.flush();
                out.close();
            }

            // The body stream is closed before this call; getResponseCode sends the request if
            // needed and waits for the status.
            int statusCode = urlConnection.getResponseCode();
            // with bypassFlag set, a handled response still falls through to the failure path
            if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.debugForced(tag, strings[1] + request.description);
                listener.onNotModified();
                if (!bypass) {
                    return;
                }
            }
            // onSuccess receives the parsed result and the still-open connection, but the finally
            // block disconnects it as soon as onSuccess returns, so handlers must read what they
            // need synchronously.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                listener.onSuccess(request.parseResponse(in), urlConnection);
                if (!bypass) {
                    return;
                }
            }
            // Any other status, for example 404 or 500, is logged together with its code and
            // reported as a failure.
            Logger.warningForced(tag, strings[9] + request.description + strings[7] + statusCode);
            listener.onFailure();
        } catch (MalformedURLException e) {
            Logger.warningThrowable(tag, strings[11] + request.description + strings[3], e);
            listener.onFailure();
        } catch (IOException e) {
            Logger.warningThrowable(tag, strings[6] + request.description + strings[2], e);
            listener.onFailure();
        } finally {
            // Runs after the early returns in the 304 and 200 branches too, so every opened
            // connection is disconnected.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns an HttpURLConnection for the URL.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection)url.openConnection();
    }

    /**
     * Returns whatever ConnectionCallback left in connectionSlot, or null if it stored nothing; by
     * then executeRequest's finally block has already called disconnect on that connection.
     */
    public synchronized HttpURLConnection requestSync(String eventsPayloadType, String url) {
        final AtomicReference<HttpURLConnection> connectionSlot = new AtomicReference<HttpURLConnection>();
        executeRequest(new PayloadRequest(this, eventsPayloadType, url), new ConnectionCallback(this, connectionSlot));
        return connectionSlot.get();
    }

    public synchronized void fetchKeys(String url, ResponseHandler<Set<String>> handler) {
        executeRequest(new KeysRequest(this, url), handler);
    }

    public synchronized void fetchConfigByHash(String appEnvironmentToken, String configHash, ResponseHandler<JSONObject> handler) {
        executeRequest(new ConfigByHashRequest(this, appEnvironmentToken, configHash), handler);
    }

    /**
     * Unlike fetchConfigByHash, which builds its request from a token and a hash, this takes the
     * URL directly.
     */
    public synchronized void fetchConfig(String url, String configHash, ResponseHandler<JSONObject> handler) {
        executeRequest(new ConfigRequest(this, url, configHash), handler);
    }
}
