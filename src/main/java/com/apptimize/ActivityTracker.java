/*
 * Adds activity lifecycle tracking. It passes hook objects for named Activity methods to
 * FeatureFlags.installHook and sends lifecycle events to the registered listeners. The constructor
 * installs four hooks, each holding a reference back to this tracker, and then builds a
 * HookManager from the given class loader. trackActivity installs two more hooks for each activity
 * it is given. dispatch forwards hook calls to the HookManager. The notify methods call the
 * listeners in the order they were added.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks Activity methods and forwards the calls to the registered listeners.
 */
public class ActivityTracker implements ActivityTracking {
    private static final String[] strings;
    static final String tag;

    static {
        // Method names and log messages live in one table that is decoded once at class load; each
        // call site picks its entry by index.
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        // The tag is the simple class name, so log lines read "ActivityTracker".
        tag = ActivityTracker.class.getSimpleName();
    }

    // strings are stored XOR-masked with a five-step rolling key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the character's position modulo 5, so positions 2 and 7 both use
            // 49 (7 % 5 = 2).
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 101;
                    break;
            }
            // XOR undoes itself, so decoding a decoded string gives back the stored form.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private HookManager hookManager;
    List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each notify call reads this once before its loop; any nonzero value means only the first
     * listener is called.
     */
    public static int stopFlag = (int)0;

    public ActivityTracker(ClassLoader classLoader) {
        // When this check fails, neither the hooks nor hookManager are set, so dispatch does
        // nothing for this instance.
        if (!FeatureFlags.isRunnable()) {
            Logger.warning(tag, String.format(strings[8]));
            return;
        }
        // Hooks are installed before hookManager is assigned, and each hook receives this before
        // the constructor finishes.
        registerHooks();

        hookManager = new HookManager(classLoader);
    }

    private void registerHooks() {
        try {
            // All four lookups share one try, so a missing method skips the installs after it but
            // keeps those already made.
            FeatureFlags.installHook(ReflectionUtil.findMethod(Activity.class, strings[2]), new ActivityHook(this));
            FeatureFlags.installHook(ReflectionUtil.findMethod(Activity.class, strings[4]), new ActivityStateHook(this));
            FeatureFlags.installHook(ReflectionUtil.findMethod(Activity.class, strings[3]), new ActivityCallbackHook(this));
            FeatureFlags.installHook(ReflectionUtil.findMethod(Activity.class, strings[0]), new ActivityEventHook(this));
        } catch (NoSuchMethodException e) {
            Logger.errorThrowable(tag, strings[1], e);
        }
    }

    @Override
    public void trackActivity(Activity activity) {
        try {
            // this method is looked up on the concrete activity class
            Method subclassMethod = ReflectionUtil.findMethod(activity.getClass(), strings[7]);
            // If the subclass lookup fails, the exception also skips the Bundle hook below.
            FeatureFlags.installHook(subclassMethod, new ActivitySubclassHook(this));

            // The lookup matches the overload that takes a single Bundle parameter.
            Method bundleMethod = ReflectionUtil.findMethod(Activity.class, strings[5], Bundle.class);
            FeatureFlags.installHook(bundleMethod, new ActivityBundleHook(this));
        } catch (NoSuchMethodException e) {
            Logger.errorThrowable(tag, strings[6], e);
        }
    }

    @Override
    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void dispatch(HookCall callInfo) {
        // hookManager stays null when the constructor returned early, so calls made then are
        // dropped.
        if (hookManager != null) {
            hookManager.dispatch(callInfo);
        }
    }

    final void notifyResumed(Activity activity) {
        final int flag = stopFlag;
        // A CopyOnWriteArrayList iterates over a snapshot, so a listener added during this loop is
        // not called until the next event.
        for (ActivityListener listener : listeners) {
            listener.onResumed(activity);
            // The check runs after the call, so the first listener still receives the event when
            // the flag is set.
            if (flag != 0) { break; }
        }
    }

    final void notifyCreated(Activity activity) {
        final int flag = stopFlag;
        for (ActivityListener listener : listeners) {
            listener.onCreated(activity);
            if (flag != 0) { break; }
        }
    }

    final void notifyDestroyed(Activity activity) {
        final int flag = stopFlag;
        for (ActivityListener listener : listeners) {
            listener.onDestroyed(activity);
            if (flag != 0) { break; }
        }
    }

    final void notifyStopped(Activity activity) {
        final int flag = stopFlag;
        for (ActivityListener listener : listeners) {
            listener.onStopped(activity);
            if (flag != 0) { break; }
        }
    }

    final void notifyStarted(Activity activity) {
        final int flag = stopFlag;
        for (ActivityListener listener : listeners) {
            listener.onStarted(activity);
            if (flag != 0) { break; }
        }
    }

    final void notifyPaused(Activity activity) {
        final int flag = stopFlag;
        for (ActivityListener listener : listeners) {
            listener.onPaused(activity);
            if (flag != 0) { break; }
        }
    }
}
