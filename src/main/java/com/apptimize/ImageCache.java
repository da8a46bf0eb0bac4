/*
 * Loads the images that configuration settings point to and keeps them as Drawables for use when a
 * configuration is applied. Settings whose names are in the reserved key set go through per-name
 * converters into a UriCollector, which yields the URIs to fetch. Depending on its scheme, each
 * URI is requested from the activity listener, downloaded by ContextHelper, or dropped from the
 * wait. Each fetch increments requestCounter and tracks outstanding URIs in pending; when that set
 * empties, a CompletionTask is posted for the current request and the disk cache is pruned.
 * Results arrive through deliverBitmap or onDataReceived, while loadCached fills the map from
 * bitmaps the downloader already has cached.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache implements Preprocessor, ServiceComponent {
    static final String logTag;
    public static boolean debugFlag;
    /**
     * Setting names that get a converter, built from ReservedKeys and read-only.
     */
    private static final Set<String> allowedNames;
    /**
     * Message and key text looked up by index throughout the class; filled in by the static block.
     */
    private static final String[] strings;
    private final ActivityDispatcher taskQueue;
    private final Context appContext;
    final ApptimizeCore settings;
    final ContextHelper downloader;
    /**
     * Loaded images by URI; fetchUris and isLoaded treat membership here as already available.
     */
    Map<URI, Drawable> drawables;
    /**
     * Reverse map from a Drawable back to its URI; weak keys let a Drawable drop out once nothing
     * else refers to it.
     */
    Map<Drawable, URI> drawableUris;
    private Map<String, Converter<?, ?>> typeHandlers;
    /**
     * URIs the current request still waits for; cleared at the start of each request and drained
     * as bitmaps are stored.
     */
    private Set<URI> pending;
    /**
     * Request number under which a URI was asked of the listener, so onDataReceived can report the
     * bitmap to that request.
     */
    private Map<URI, Integer> requestIds;
    /**
     * Completion callbacks keyed by request number; fetchUris clears the map, so only the newest
     * request keeps its callbacks.
     */
    Map<Integer, List<Runnable>> callbacks;
    final DiskCache diskCache;
    /**
     * Number of the newest request; checkComplete ignores results tagged with an older number.
     */
    private int requestCounter;
    ActivityHandler listener;
    EventLogger remoteLoader;
    EventLogger localLoader;
    /**
     * Collector that the converters write URIs into; reset at the start of each resolveUris.
     */
    private UriCollector batch;

    public ImageCache(Context context, ActivityDispatcher taskQueue, ExecutorService executorService, OfflineCheck offlineCheck, ApptimizeCore settings) {
        final boolean flag = ImageCache.debugFlag;
        this.drawables = new HashMap();
        this.drawableUris = new WeakHashMap();
        this.pending = new HashSet();
        this.requestIds = new HashMap<URI, Integer>();
        this.callbacks = new ConcurrentHashMap<Integer, List<Runnable>>();
        this.diskCache = new DiskCache(this, null);
        this.requestCounter = 0;
        // Keeps the application context rather than the one passed in; it supplies resources for
        // the BitmapDrawables.
        this.appContext = context.getApplicationContext();
        this.taskQueue = taskQueue;
        this.settings = settings;
        try {
            // Binds two named events on the settings' event bus to handler methods of this class;
            // a missing method is only logged, which leaves the affected loader fields unset.
            this.remoteLoader = new MethodBinder(this).register(strings[23], ImageCache.class.getDeclaredMethod("", String.class)).build(settings.getEventBus());
            this.localLoader = new MethodBinder(this).register(strings[22], ImageCache.class.getDeclaredMethod("", String.class)).build(settings.getEventBus());
        }
        catch (NoSuchMethodException noSuchMethodException) {
            Logger.errorForcedThrowable(ImageCache.logTag, strings[21], noSuchMethodException);
        }
        this.downloader = new ContextHelper(new DownloadCallback(this, null), context, executorService, offlineCheck, this.diskCache);
        this.batch = new UriCollector(this, null);
        this.typeHandlers = new HashMap<>();
        // Each allowed name gets a converter that writes into the same batch, so resolveUris
        // gathers URIs from all names in one collector.
        for (final String key : allowedNames) {
            this.typeHandlers.put(key, ConverterFactory.forUris(this.batch));
            if (flag) {
                break;
            }
        }
        if (Logger.enabled) {
            ImageCache.debugFlag = !flag;
        }
    }

    public Resources getResources() {
        return this.appContext.getResources();
    }

    public void addListener(final ActivityHandler listener) {
        this.listener = listener;
    }

    /**
     * Generic so the converter's type pair is captured and the value can be cast to its input
     * type; a value of another type raises a JSONException that names it.
     */
    private static <S, T> void dispatchValue(final Converter<S, T> converter, final Object value) throws JSONException {
        if (converter.getInputType().isInstance(value)) {
            converter.decode(converter.getInputType().cast(value));
            if (!ImageCache.debugFlag) {
                return;
            }
        }
        throw new JSONException(strings[11] + value);
    }

    /**
     * Flattens the events into settings, decodes each named setting that has a registered
     * converter, and returns what the batch collected. A bad value ends the loop, the error is
     * logged, and URIs gathered before it are still returned. It is synchronized because the batch
     * is shared and reset on each call.
     */
    private synchronized List<URI> resolveUris(final List<Event> events) {
        final boolean flag = ImageCache.debugFlag;
        final List<Setting> settingList = Event.flatten(events);
        this.batch.reset();
        try {
            for (final Setting setting : settingList) {
                if (setting instanceof NamedSetting) {
                    final NamedSetting namedSetting = (NamedSetting)setting;
                    if (this.typeHandlers.containsKey(namedSetting.getName())) {
                        dispatchValue(this.typeHandlers.get(namedSetting.getName()), namedSetting.getValue());
                    }
                }
                if (flag) {
                    break;
                }
            }
        }
        catch (JSONException ex) {
            Logger.warningForcedThrowable(ImageCache.logTag, strings[7], ex);
        }
        catch (ValueException ex) {
            Logger.warningForcedThrowable(ImageCache.logTag, strings[6], ex);
        }
        return this.batch.getUris();
    }

    /**
     * With no URIs the callback runs at once on the caller's thread; otherwise it waits until
     * fetchUris completes the request.
     */
    public void fetchAll(final List<Event> events, final Runnable runnable) {
        final List<URI> uris = this.resolveUris(events);
        if (uris.isEmpty()) {
            runnable.run();
            if (!ImageCache.debugFlag) {
                return;
            }
        }
        this.fetchUris(uris, runnable);
    }

    /**
     * Starts a new request: increments the counter, drops the previous request's pending URIs and
     * callbacks, then dispatches by scheme each URI that is not yet loaded.
     */
    private synchronized void fetchUris(final List<URI> uris, final Runnable runnable) {
        final boolean flag = ImageCache.debugFlag;
        ++this.requestCounter;
        this.pending.clear();
        this.callbacks.clear();
        for (final URI uri : uris) {
            // URIs that are already loaded are not fetched again and never enter pending.
            if (this.drawables.containsKey(uri) && !flag) {
                continue;
            }
            Logger.debugForced(ImageCache.logTag, strings[19] + uri);
            this.pending.add(uri);
            final String scheme = uri.getScheme();
            // The first scheme that matches handles the URI: a listener request, a download, or
            // removal from pending; a scheme that matches none is logged as a warning.
            handled: {
                if (scheme.equals(strings[20])) {
                    if (this.listener == null) {
                        break handled;
                    }
                    // Records the request number so that onDataReceived can pass it to
                    // deliverBitmap later.
                    this.requestIds.put(uri, this.requestCounter);
                    this.listener.requestImage(uri);
                    if (!flag) {
                        break handled;
                    }
                }
                if (scheme.equals(strings[16]) || scheme.equals(strings[15])) {
                    this.downloader.download(uri, this.requestCounter);
                    if (!flag) {
                        break handled;
                    }
                }
                if (scheme.equals(strings[17])) {
                    // This scheme needs no fetch, so the URI leaves pending at once.
                    this.pending.remove(uri);
                    if (!flag) {
                        break handled;
                    }
                }
                Logger.warningForced(ImageCache.logTag, strings[18] + uri);
            }
            if (flag) {
                break;
            }
        }
        // The callback is registered before checkComplete, so a request whose URIs were all loaded
        // or dropped completes right away.
        this.callbacks.put(this.requestCounter, new ArrayList<Runnable>());
        this.callbacks.get(this.requestCounter).add(runnable);
        this.checkComplete(this.requestCounter);
    }

    /**
     * Results for a superseded request change nothing; for example, request 3 finishing after
     * request 4 has started returns here. Once pending is empty, completion is posted to the task
     * queue and the disk cache is pruned.
     */
    private synchronized void checkComplete(final int requestId) {
        if (requestId != this.requestCounter) {
            return;
        }
        if (this.pending.isEmpty()) {
            this.taskQueue.post(new CompletionTask(this, requestId));
            this.diskCache.prune();
        }
    }

    /**
     * Wraps the bitmap with app resources, marks the URI used in the disk cache, adds it to both
     * maps and removes it from pending; it does not check whether the request is complete.
     */
    private synchronized void storeBitmap(final URI uri, final Bitmap bitmap) {
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(this.appContext.getResources(), bitmap);
        this.diskCache.markUsed(uri);
        this.drawables.put(uri, bitmapDrawable);
        this.drawableUris.put(bitmapDrawable, uri);
        this.pending.remove(uri);
    }

    /**
     * Entry point for a fetched bitmap: stores it, then checks whether the given request is
     * finished.
     */
    final synchronized void deliverBitmap(final URI uri, final Bitmap bitmap, final int requestId) {
        Logger.infoForced(ImageCache.logTag, strings[12] + uri);
        this.storeBitmap(uri, bitmap);
        this.checkComplete(requestId);
    }

    /**
     * Rejects input that lacks the expected prefix, then strips a prefix the length of another
     * table entry and decodes the rest with Encoder.
     */
    private byte[] decodeDataUri(final String dataUri) throws IOException {
        if (!dataUri.startsWith(strings[10])) {
            throw new IOException(strings[9] + dataUri);
        }
        return Encoder.decode(dataUri.substring(strings[8].length()));
    }

    /**
     * Handles an image sent back as JSON: reads the data field and the URI, writes the raw bytes
     * to disk, and delivers the bitmap only when the URI was requested through the listener,
     * otherwise just logging it. JSON, decoding and URI errors are logged and dropped.
     */
    public void onDataReceived(final JSONObject jsonObject) {
        try {
            final byte[] bytes = this.decodeDataUri(jsonObject.getString(strings[5]));
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            final URI uri = new URI(jsonObject.getString(strings[2]));
            // Bytes reach the disk cache before the requestIds check, so even an unrequested image
            // is stored.
            this.diskCache.store(uri, bytes);
            if (this.requestIds.containsKey(uri)) {
                this.deliverBitmap(uri, bitmap, this.requestIds.get(uri).intValue());
                if (!ImageCache.debugFlag) {
                    return;
                }
            }
            Logger.infoForced(ImageCache.logTag, strings[3] + uri);
        }
        catch (JSONException ex) {
            Logger.infoForcedThrowable(ImageCache.logTag, strings[1], ex);
        }
        catch (IOException ex) {
            Logger.infoForcedThrowable(ImageCache.logTag, strings[0], ex);
        }
        catch (URISyntaxException ex) {
            Logger.infoForcedThrowable(ImageCache.logTag, strings[4], ex);
        }
    }

    @Override
    public void load(final ConfigSnapshot metadata, final Runnable runnable) {
        this.fetchAll(metadata.getEvents(), runnable);
    }

    @Override
    public void loadCached(final ConfigSnapshot metadata, final Runnable runnable) {
        final boolean flag = ImageCache.debugFlag;
        for (final URI uri : this.resolveUris(metadata.getEvents())) {
            final Bitmap bitmap = this.downloader.getCachedBitmap(uri);
            if (bitmap == null) {
                Logger.warningForced(ImageCache.logTag, String.format(strings[14], uri));
                if (!flag) {
                    continue;
                }
            }
            this.storeBitmap(uri, bitmap);
            if (flag) {
                break;
            }
        }
        runnable.run();
    }

    public ImageListener createListener() {
        return new ImageCacheListener(this, null);
    }

    @Override
    public long getTimeout() {
        return 0L;
    }

    // Fetches the images that the tags name, then runs the owner.
    public void applyModifiers(final List<Tag> modifiers, final Runnable owner) {
        this.fetchAll(Event.of(modifiers), owner);
    }

    // A new configuration: fetch the images that its variants name.
    @Override
    public void update(final ConfigSource config) {
        // Only a configuration whose root is an ElementNode triggers a fetch; its completion goes
        // to a QueueCompletionTask.
        if (config != null && config.getRoot() instanceof ElementNode) {
            this.fetchAll(Event.of((ElementNode)config.getRoot(), null), new QueueCompletionTask(this));
        }
    }

    /**
     * Returns false at the first resolved URI missing from drawables; events that resolve to no
     * URIs give true.
     */
    public synchronized boolean isLoaded(final List<Event> list) {
        final boolean flag = ImageCache.debugFlag;
        for (final URI uri : this.resolveUris(list)) {
            if (!this.drawables.containsKey(uri)) {
                return false;
            }
            if (flag) {
                break;
            }
        }
        return true;
    }

    /**
     * Lifecycle hooks need no work in this component.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    // Invoked reflectively through the registered event handlers.
    private void fetchUri(final String uriString) {
        // A malformed string is logged and ignored; a valid URI is only marked used in the disk
        // cache, with nothing fetched.
        URI uri = null;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException ex) {
            Logger.warningForcedThrowable(ImageCache.logTag, strings[24], ex);
        }
        if (uri != null) {
            this.diskCache.markUsed(uri);
        }
    }

    // Invoked reflectively through the registered event handlers.
    private void queueUri(final String uriString) {
        this.settings.getEventBus().sync();
        URI uri = null;
        try {
            uri = new URI(uriString);
        }
        catch (URISyntaxException ex) {
            Logger.warningForcedThrowable(ImageCache.logTag, strings[13], ex);
        }
        if (uri != null) {
            // A valid URI becomes a one-URI request, which takes a new request number and so
            // supersedes any request still in flight.
            final LinkedList<URI> uris = new LinkedList<URI>();
            uris.add(uri);
            this.fetchUris(uris, new QueueCompletionTask(this));
        }
    }

    /**
     * Tests a setting name against the same set that received converters.
     */
    public static boolean isAllowed(final String name) {
        return ImageCache.allowedNames.contains(name);
    }

    static {
        // Decode the string table.
        final String[] encoded = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
        };
        // Each table entry is transformed character by character with a key that repeats every
        // five positions, and the results are interned.
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                final int key;
                switch (position % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 47;
                        break;
                    default:
                        key = 98;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        logTag = ImageCache.class.getSimpleName();
        allowedNames = Collections.unmodifiableSet(new ReservedKeys());
    }
}
