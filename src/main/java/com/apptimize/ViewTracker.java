/*
 * Tracks Android activities, views bound to elements, and other objects, and applies visual
 * changes from the downloaded configuration to them. The constructor wires a module registry, a
 * reporter, an update queue and a screenshot recorder, and adds listeners on lifecycle, commands,
 * images and downloads. Lookups go through three ViewCache maps that build a StyleListener or a
 * view list on first request and return the cached one afterwards. Most lookups first check
 * through activityDispatcher that an activity is resumed. applyRefresh gathers tags from the
 * active variants into the shared ViewIdLookup, pushes them to every cached listener, and then
 * resumes the screenshot recorder.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTracker {
    static final String tag;
    private static final String[] keys;
    /**
     * Three caches, one each for activities, arbitrary objects and elements. Each maps its key to
     * a StyleListener status and to a list of AttributeMap views.
     */
    private final ViewCache<Activity> activityCaches = new ViewCache<>(true);
    final ViewCache<Object> objectCaches = new ViewCache<>(true);
    ViewCache<Element> viewCaches = new ViewCache<>(false);
    /**
     * Weak keys let a listener be garbage-collected once nothing else refers to it. The value
     * records whether its activity was tracked at the moment it was cached.
     */
    final Map<Object, Boolean> observers = new WeakHashMap();
    ViewIdLookup viewIdLookup = ViewIdLookup.create();
    /**
     * styleState starts as the same object as viewIdLookup. Because styleState is final,
     * reassigning viewIdLookup later would leave styleState pointing at the original lookup.
     */
    final ViewIdLookup styleState = viewIdLookup;
    final NodeQueue updateQueue;
    final DelayedTask updater;
    final ActivityDispatcher activityDispatcher;
    private ShadowRegistry shadow;
    private final ViewEventDispatcher eventDispatcher;
    final boolean explicitOnly;
    final ViewReporter reporter;
    final ScreenshotRecorder screenshotRecorder;
    ImageCache imageCache;
    private ModuleRegistry registry;
    final DownloadManager downloadManager;

    /**
     * Registers every widget family's handlers with the registry in a fixed order. The resource
     * and image handlers also receive the image cache's Resources, and the image and cached-image
     * handlers receive the cache itself.
     */
    private static void setupModules(ModuleRegistry registry, ImageCache imageCache) {
        Resources r = imageCache.getResources();
        ResourceHandlers.register(registry, r);
        ImageHandlers.register(registry, r, imageCache);
        ViewHandlers.register(registry);
        TextHandlers.register(registry);
        ButtonHandlers.register(registry);
        LayoutHandlers.register(registry);
        ListHandlers.register(registry);
        ScrollHandlers.register(registry);
        ProgressHandlers.register(registry);
        WebHandlers.register(registry);
        SwitchHandlers.register(registry);
        CachedImageHandlers.register(registry, imageCache);
    }

    /**
     * The lifecycle source and the command dispatcher may be null, and their listeners are then
     * skipped. downloadManager and imageCache are dereferenced directly, so they must be non-null.
     */
    public ViewTracker(ClassLoader loader, LifecycleSource lifecycle, CommandDispatcher commandDispatcher, ServiceLocator serviceLocator, DownloadManager downloadManager, ActivityDispatcher activityDispatcher, ImageCache imageCache, boolean autoTrackOnlySpecificActivities) {
        boolean flag = ActivityDispatcher.controlFlag;
        this.activityDispatcher = activityDispatcher;
        this.imageCache = imageCache;
        this.downloadManager = downloadManager;
        this.shadow = new ShadowRegistry(activityDispatcher, serviceLocator);
        this.shadow.addListener(new ShadowCallback(this, null));
        this.registry = new ModuleRegistry();
        this.eventDispatcher = new ViewEventDispatcher(this);
        this.reporter = new ViewReporter(loader, this.registry, activityDispatcher, this.eventDispatcher, serviceLocator);
        this.explicitOnly = autoTrackOnlySpecificActivities;
        // The reporter is registered before setupModules runs, so it comes ahead of all the widget
        // handlers in the registry.
        this.registry.register(this.reporter);
        this.reporter.itemListener = new ItemBindingListener(this, null);
        this.updateQueue = new NodeQueue(activityDispatcher);
        this.updater = new DelayedTask(ThreadPools.scheduler, this.updateQueue);
        setupModules(this.registry, imageCache);
        this.screenshotRecorder = new ScreenshotRecorder(this, commandDispatcher, serviceLocator.getOptions(), activityDispatcher);
        if (lifecycle != null) {
            lifecycle.addListener(new LifecycleForwarder(this, null));
        }
        if (commandDispatcher != null) {
            commandDispatcher.addListener(new CommandListener(this, null));
        }
        imageCache.addListener(this.screenshotRecorder);
        // A download state that is already present is applied at once through a non-forced
        // refresh.
        if (downloadManager.getState() != null) {
            scheduleRefresh(false);
        }
        downloadManager.addListener(new DownloadListener(this, null));
        // The activity lifecycle listener and the reporter event listener are added only when
        // visual-change tracking is enabled.
        if (FeatureFlags.isTrackingVisualChanges()) {
            if (lifecycle != null) {
                lifecycle.addListener(new ActivityLifecycleListener(this, null));
            }
            this.reporter.getEvents().addListener(new ReporterListener(this, null));
        }
        if (flag) {
            Logger.enabled = !Logger.enabled;
        }
    }

    void scheduleRefresh(boolean forced) {
        // The forced flag travels inside a RefreshTask that is handed to the dispatcher's
        // runGuarded.
        this.activityDispatcher.runGuarded(new RefreshTask(this, forced));
    }

    /**
     * Returns an empty array for an untracked activity. For a tracked one it returns the
     * activity's own listener JSON first, followed by one entry for every cached element listener,
     * from all elements rather than only this activity's.
     */
    public JSONArray getActivityJson(Activity activity) {
        boolean flag = ActivityDispatcher.controlFlag;
        this.activityDispatcher.checkActivity(activity);
        this.activityDispatcher.assertResumed();
        JSONArray ret = new JSONArray();
        if (isTracked(activity)) {
            ret.put(getActivityView(activity).toJson());
            for (StyleListener style : this.viewCaches.getAllStatuses()) {
                ret.put(style.toJson());
                if (flag) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Get-or-create: the first call for an activity builds its StyleListener and caches it, and
     * later calls return that same instance.
     */
    final StyleListener getActivityView(Activity activity) {
        this.activityDispatcher.checkActivity(activity);
        this.activityDispatcher.assertResumed();
        StyleListener cached = this.activityCaches.getStatus(activity);
        if (cached != null) {
            return cached;
        }
        StyleListener created = StyleListener.forActivity(activity, this.viewIdLookup, this.reporter);
        this.activityCaches.putStatus(activity, created);
        return created;
    }

    /**
     * Same get-or-create pattern as for activities, keyed by the element. It only asserts that an
     * activity is resumed and does not check which one.
     */
    StyleListener getViewStatus(Activity activity, Element element, View view) {
        this.activityDispatcher.assertResumed();
        StyleListener cached = this.viewCaches.getStatus(element);
        if (cached != null) {
            return cached;
        }
        StyleListener created = StyleListener.forElement(element, activity, view, this.viewIdLookup, this.reporter);
        this.viewCaches.putStatus(element, created);
        return created;
    }

    /**
     * Same get-or-create pattern, keyed by the object. The index is used only when the listener is
     * first created.
     */
    StyleListener getObjectStatus(Object object, View view, Integer index) {
        this.activityDispatcher.assertResumed();
        StyleListener cached = this.objectCaches.getStatus(object);
        if (cached != null) {
            return cached;
        }
        StyleListener created = StyleListener.forObject(object, view, index, this.viewIdLookup, this.reporter);
        this.objectCaches.putStatus(object, created);
        return created;
    }

    final List<AttributeMap> getActivityViews(Activity activity) {
        this.activityDispatcher.checkActivity(activity);
        this.activityDispatcher.assertResumed();
        List<AttributeMap> ret = this.activityCaches.getViews(activity);
        if (ret != null) {
            return ret;
        }
        // The root view comes from CachedFactory for keys[0] and the activity's class. The new
        // list is cached per activity.
        AttributeMap rootView = CachedFactory.get(keys[0], activity.getClass(), null);
        ActivityViewList views = new ActivityViewList(this, rootView);
        this.activityCaches.putViews(activity, views);
        return views;
    }

    List<AttributeMap> getViewItems(Activity activity, Element element) {
        this.activityDispatcher.assertResumed();
        List<AttributeMap> ret = this.viewCaches.getViews(element);
        if (ret != null) {
            return ret;
        }
        // This root is keyed by keys[5], the class of the element's target and the activity's
        // class.
        AttributeMap rootView = CachedFactory.get(keys[5], element.getTarget().getClass(), activity.getClass());
        ElementViewList views = new ElementViewList(this, rootView);
        this.viewCaches.putViews(element, views);
        return views;
    }

    List<AttributeMap> getObjectItems(Object object, Integer index) {
        this.activityDispatcher.assertResumed();
        List<AttributeMap> ret = this.objectCaches.getViews(object);
        if (ret != null) {
            return ret;
        }
        // Object roots use getWithExtra for keys[4], which also passes the index along with the
        // object's class.
        AttributeMap rootView = CachedFactory.getWithExtra(keys[4], object.getClass(), null, index);
        ObjectViewList views = new ObjectViewList(this, rootView);
        this.objectCaches.putViews(object, views);
        return views;
    }

    /**
     * Collects the target of every cached element, in the order the cache returns its keys.
     */
    public List<Object> getTrackedObjects() {
        boolean flag = ActivityDispatcher.controlFlag;
        List<Object> ret = new ArrayList<>();
        for (Element element : this.viewCaches.getKeys()) {
            ret.add(element.getTarget());
            if (flag) {
                break;
            }
        }
        return ret;
    }

    /**
     * Activity listeners come first, then element listeners, then object listeners. applyRefresh
     * walks this combined list.
     */
    final List<StyleListener> getAllViews() {
        List<StyleListener> ret = new ArrayList<>();
        ret.addAll(this.activityCaches.getAllStatuses());
        ret.addAll(this.viewCaches.getAllStatuses());
        ret.addAll(this.objectCaches.getAllStatuses());
        return ret;
    }

    final void refresh() {
        // Must run on the dispatcher's owner thread, and it always schedules a forced refresh.
        this.activityDispatcher.assertOnOwnerThread();
        scheduleRefresh(true);
    }

    final void clearAll() {
        this.activityDispatcher.dispatch(new ClearTask(this));
    }

    /**
     * Sets the recorder target from keys[3], then parses the tag array under keys[2] and passes
     * the tags to the image cache with a StyleOwner stamped with the current version. A missing or
     * malformed array is logged and skipped, and the recorder is resumed in either case.
     */
    void applyActivityUpdate(Activity activity, JSONObject mergeUpdate) {
        this.activityDispatcher.checkActivity(activity);
        this.activityDispatcher.assertResumed();
        this.screenshotRecorder.setTarget(mergeUpdate.optString(keys[3]));
        try {
            List<Tag> modifiers = Tag.parseAll(mergeUpdate.getJSONArray(keys[2]));
            Integer versionId = this.viewIdLookup.getVersion();
            StyleOwner owner = new StyleOwner(this, versionId, modifiers);
            this.imageCache.applyModifiers(modifiers, owner);
        } catch (JSONException e) {
            Logger.infoForcedThrowable(tag, keys[1], e);
        }
        this.screenshotRecorder.resume();
    }

    void applyConfig(JSONObject config) {
        this.screenshotRecorder.applyConfig(config);
    }

    /**
     * Each call adds a new layout listener and a new scroll listener, so calling it twice on one
     * view registers two of each. A null observer skips the registration and a null style skips
     * the update.
     */
    void attachListeners(StyleListener style, View view) {
        this.activityDispatcher.assertResumed();
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollChangeListener(this));
        }
        if (style != null) {
            style.update(this.viewIdLookup);
        }
        this.screenshotRecorder.resume();
    }

    final void resumeQueue() {
        this.screenshotRecorder.resume();
    }

    final void onActivityStart(Activity activity) {
        // The activity is marked resumed first, and an ActivityResumeListener is then posted to
        // run later.
        this.activityDispatcher.onActivityResumed(activity);
        this.activityDispatcher.post(new ActivityResumeListener(this));
    }

    /**
     * Only unregisters the activity's views from the download manager. The cache entry itself is
     * dropped in onActivityDestroyed.
     */
    private void removeActivityCache(Activity activity) {
        List<AttributeMap> views = this.activityCaches.getViews(activity);
        if (views != null) {
            this.downloadManager.removeEvents(views);
        }
    }

    final void onActivityStop(Activity activity) {
        this.activityDispatcher.onActivityPaused(activity);
    }

    void cacheActivityObserver(Object listener, Activity activity) {
        // Stores whether the activity is tracked at this moment. A later change to tracking does
        // not update the stored value.
        this.observers.put(listener, Boolean.valueOf(isTracked(activity)));
    }

    void addObjectEvents(Object object) {
        // Does nothing when no view list has been cached for the object yet.
        List<AttributeMap> views = this.objectCaches.getViews(object);
        if (views != null) {
            this.downloadManager.addEvents(views);
        }
    }

    final void trackObjectView(Object listener, View view, Integer index) {
        this.activityDispatcher.dispatch(new ObjectTrackTask(this, listener, view, index));
    }

    void removeObjectViews(Object listener) {
        List<AttributeMap> views = this.objectCaches.getViews(listener);
        if (views != null) {
            this.downloadManager.removeEvents(views);
        }
    }

    void trackViewChange(Element element, View view) {
        this.activityDispatcher.post(new ElementChangeTask(this, element, view));
    }

    void removeView(Element element) {
        // Download events are removed immediately, while the removal of the element from the cache
        // is posted as a task.
        List<AttributeMap> views = this.viewCaches.getViews(element);
        if (views != null) {
            this.downloadManager.removeEvents(views);
        }
        this.activityDispatcher.post(new ElementRemoveTask(this, element));
    }

    private boolean isTracked(Activity activity) {
        // With explicitOnly false every activity is tracked. With it true, only activities that
        // DeviceChecks reports as explicitly enabled are tracked.
        return !this.explicitOnly || DeviceChecks.isExplicitlyEnabled(activity);
    }

    // Takes the visual changes of the configuration's variants and brings them onto every tracked
    // tree; forced, the trees are built anew.
    final void applyRefresh(boolean forced) {
        ConfigSource config = this.downloadManager.getCurrentState();
        // Styles are rebuilt only when a configuration exists and its root is an ElementNode.
        // Otherwise the previous styles remain and the listeners are still notified below.
        if (config != null && config.getRoot() instanceof ElementNode) {
            List<Tag> tags = new ArrayList<>();
            for (ObjectNode variant : ((ElementNode) config.getRoot()).getVariants()) {
                // Variants whose id is missing from the download state's id set are skipped. For
                // example, with ids {3} and variants 3 and 5, only variant 3's batches add tags.
                if (!this.downloadManager.getState().getIds().contains(variant.getId())) continue;
                for (ActionBatch batch : variant.getBatches()) {
                    for (JsonAction action : batch.getItems()) {
                        // Each action appends its own tags to the shared list, in variant, batch
                        // and action order.
                        action.addTags(tags);
                    }
                }
            }
            this.styleState.setStyles(tags);
        }
        for (StyleListener style : getAllViews()) {
            // A forced refresh has every listener rebuild through update. A normal refresh only
            // reports the style change through onStylesChanged.
            if (forced) {
                style.update(this.styleState);
            } else {
                style.onStylesChanged(this.styleState);
            }
        }
        this.screenshotRecorder.resume();
    }

    final boolean hasActivityView(Activity activity) {
        return isTracked(activity);
    }

    // The resumed activity is shown: its tree (if it is tracked) is followed, the editor is told.
    final void trackView(StyleListener style, String name) {
        this.screenshotRecorder.screenName = name;
        // When a style is given, attachListeners resumes the recorder itself, so each branch
        // resumes it once.
        if (style != null) {
            attachListeners(style, style.getRootView());
        } else {
            this.screenshotRecorder.resume();
        }
    }

    final void onActivityDestroyed(Activity activity) {
        // The views must be unregistered before the cache entry is removed, because
        // removeActivityCache reads them from that entry.
        removeActivityCache(activity);
        this.activityCaches.removeView(activity);
    }

    static {
        // Decodes the obfuscated keys and messages.
        String[] encoded = {"", "", "", "", "", ""};
        // Each string is transformed in place with a five-value cycle chosen by the character's
        // index, then interned. The tag is the simple class name.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 32;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
        tag = ViewTracker.class.getSimpleName();
    }
}
