/*
 * Turns activity events into app-level foreground and background transitions and reports them to
 * registered lifecycle listeners. Events from the source reach trackActivity, which calls
 * onActivityAttached only when the resumed set goes from empty to non-empty.
 * scheduleBackgroundCheck marks a background move as pending and arms a delayed task, and
 * moveToBackground completes the move only if no activity attached in the meantime. The state
 * field, guarded by the object lock, moves among INITIAL, FOREGROUND, PENDING_BACKGROUND and
 * BACKGROUND. phase and currentActivity keep the last reported transition so that a listener added
 * later can have it replayed.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks activity lifecycles
 */
public class ActivityLifecycleTracker implements LifecycleSource, ForegroundTracker {

    private static final String logTag = ActivityLifecycleTracker.class.getSimpleName();

    private final SdkEnvironment config;
    private final ActivityEventSource source;

    private LifecyclePhase phase;
    /**
     * Held weakly so tracking does not keep a finished activity alive. It starts empty, so
     * notifyListener replays nothing until an activity has been attached.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Copy-on-write, so the listener loops can run outside the lock while addListener appends at
     * the same time. Each entry wraps the listener together with the state store.
     */
    private List<StoredListener> listeners = new CopyOnWriteArrayList<StoredListener>();

    private final StateStore store;

    /**
     * Built once around a BackgroundCheck for this tracker. scheduleBackgroundCheck runs it at
     * once or after a delay.
     */
    private DelayedTask timer;


    /**
     * Decoded once at class load. Entries 0 and 3 are logged as warnings, and entries 1 and 2 are
     * the class and method names that isOnStackFrame matches.
     */
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode("")};

    // Decodes an XOR-encoded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so the same routine both encodes and
            // decodes. Interning makes equal constants share one String instance.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ActivityLifecycleTracker(ActivityEventSource source, SdkEnvironment config, StateStore store) {
        int flag = ActivityTracker.stopFlag;

        this.phase = LifecyclePhase.INITIAL;
        this.currentActivity = new WeakReference<Activity>(null);

        this.store = store;
        this.config = config;
        this.source = source;
        // Built before registering with the source, so the first event can already schedule it.
        this.timer = config.scheduler().createTask(new BackgroundCheck(this));
        this.state = AppState.INITIAL;

        // Without a source no activity events reach this tracker, and
        // addListener(LifecycleCallbacks) does nothing.
        if (source != null) {
            source.addListener(new ActivityCallbacks(this, null));
        }
        if (flag != 0) {
            Logger.flag = !Logger.flag;
        }
    }

    @Override
    public void addListener(LifecycleListener listener) {
        // Replays the last reported transition to the new listener before it joins the list, so a
        // listener added after launch still gets onStart or onResumeFromBackground for the current
        // activity.
        notifyListener(listener);
        this.listeners.add(new StoredListener(this.store, listener));
    }

    @Override
    public void addListener(LifecycleCallbacks callbacks) {
        // Raw activity callbacks go straight to the source and bypass the foreground and
        // background logic here. They are dropped when there is no source.
        if (this.source != null) {
            this.source.addListener(callbacks);
        }
    }

    private void notifyListener(LifecycleListener listener) {
        int flag = ActivityTracker.stopFlag;
        Activity activity = this.currentActivity.get();
        // Nothing is replayed while no activity is referenced or after it has been collected, even
        // in the BACKGROUND phase. The INITIAL phase falls to the default case.
        if (activity != null) {
            switch (this.phase) {
                case RESUMED_FROM_BACKGROUND:
                    listener.onResumeFromBackground(activity);
                    if (flag == 0) {
                        return;
                    }
                case BACKGROUND:
                    listener.onBackground();
                    if (flag == 0) {
                        return;
                    }
                case LAUNCHED:
                    listener.onStart(activity);
                    break;
                default:
                    break;
            }
        }
    }

    private AppState state;

    final void moveToBackground() {
        int flag = ActivityTracker.stopFlag;
        boolean bgMovement = false;
        synchronized (this) {
            // If an activity attached after the check was scheduled, state is already FOREGROUND
            // and this call does nothing. The state check runs under the lock, while listeners are
            // notified outside it.
            if (this.state == AppState.PENDING_BACKGROUND) {
                this.state = AppState.BACKGROUND;
                bgMovement = true;
                if (flag != 0) {
                    bgMovement = false;
                }
            }
        }

        if (bgMovement) {
            this.phase = LifecyclePhase.BACKGROUND;
            for (LifecycleListener listener : this.listeners) {
                listener.onBackground();
                if (flag != 0) return;
            }
        }
    }

    /**
     * A second request is ignored while a background move is pending or already done. With resume
     * true the task runs at once. Otherwise the 600 ms wait gives an attaching activity time to
     * set state back to FOREGROUND first.
     */
    synchronized void scheduleBackgroundCheck(final boolean resume) {

        if (this.state == AppState.PENDING_BACKGROUND || this.state == AppState.BACKGROUND) {
            Logger.warningForced(logTag, ActivityLifecycleTracker.strings[3]);
            return;
        }

        this.state = AppState.PENDING_BACKGROUND;

        if (resume) {
            this.timer.runNow();
            if (ActivityTracker.stopFlag == 0) return;
        }

        // delay before the app counts as backgrounded
        this.timer.runAfter(600L);
    }

    /**
     * With the flag at zero, the prior state decides the event. From INITIAL the phase becomes
     * LAUNCHED and listeners get onStart. From BACKGROUND it becomes RESUMED_FROM_BACKGROUND and
     * they get onResumeFromBackground. From PENDING_BACKGROUND the pending move is cancelled with
     * no event. FOREGROUND only logs a warning.
     */
    private void onActivityAttached(Activity activity) {
        int flag = ActivityTracker.stopFlag;
        boolean fgMovement = false;
        boolean shouldNotify = false;

        synchronized (this) {
            switch (this.state) {
                case FOREGROUND:
                    Logger.warningForced(logTag, ActivityLifecycleTracker.strings[0]);
                    if (flag == 0) {
                        break;
                    }
                case PENDING_BACKGROUND:
                    this.state = AppState.FOREGROUND;
                    if (flag == 0) {
                        break;
                    }
                case BACKGROUND:
                    this.state = AppState.FOREGROUND;
                    fgMovement = true;
                    shouldNotify = true;
                    if (flag == 0) {
                        break;
                    }
                case INITIAL:
                    this.state = AppState.FOREGROUND;
                    shouldNotify = true;
                    break;
                default:
                    break;
            }
        }
        if (shouldNotify) {
            // Phase and activity are saved so that notifyListener can replay this transition to
            // later listeners.
            this.phase = fgMovement ? LifecyclePhase.RESUMED_FROM_BACKGROUND : LifecyclePhase.LAUNCHED;
            this.currentActivity = new WeakReference<Activity>(activity);
            for (LifecycleListener listener : this.listeners) {
                if (fgMovement) {
                    listener.onResumeFromBackground(activity);
                    if (flag == 0) continue;
                }
                listener.onStart(activity);
                if (flag != 0) break;
            }
        }
    }

    final boolean isOnStackFrame() {
        int flag = ActivityTracker.stopFlag;
        // Compares exact class and method names of every frame of the current thread. The loop
        // stops after the first frame when the flag is nonzero.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            if (element.getClassName().equals(ActivityLifecycleTracker.strings[1])
                    && element.getMethodName().equals(ActivityLifecycleTracker.strings[2])) {
                return true;
            }
            if (flag != 0) break;
        }

        return false;
    }

    /**
     * Weak-keyed sets, so garbage-collected activities drop out without explicit removal.
     */
    Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity,Boolean>());
    private Set<Activity> pendingActivities = Collections.newSetFromMap(new WeakHashMap<Activity,Boolean>());

    /**
     * Only the first activity added to an empty set triggers onActivityAttached. For example,
     * adding B while A is still present adds B with no event. The attach call runs after the lock
     * is released because it locks again and then notifies listeners.
     */
    void trackActivity(Activity activity) {
        boolean wasEmpty;

        synchronized (this) {
            wasEmpty = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }

        if (wasEmpty) {
            onActivityAttached(activity);
        }
    }

    /**
     * Synchronized because sets backed by a WeakHashMap are not thread-safe.
     */
    final synchronized void addPendingActivity(Activity activity) {
        this.pendingActivities.add(activity);
    }

    synchronized void removePendingActivity(Activity activity) {
        this.pendingActivities.remove(activity);
    }
}
