/*
 * Gives the SDK's start-up parts one place to reach shared objects: the options (also handed out
 * as settings), the scheduler provider, the engine data, one task queue, one session, the
 * heartbeat and one diagnostic event sink. Every getter returns the same instance on each call.
 * The many Events getters all return the one sink, so events posted through any of them share one
 * pending buffer. Events buffers until a download manager is registered, then forwards each event
 * to it. begin() and end() bracket the start on one thread, and release() stops the heartbeat.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's service locator: the parts built at start reach the SDK's options, its scheduler, its
 * heartbeat and its diagnostic events through it. Its callers ask for the one {@link Events} under
 * several names.
 */
public class ServiceLocator extends ApptimizeCore implements SdkEnvironment, ConfigComponent {
    // read by some loops and branches as a switch; it stays 0
    static int flag;

    /**
     * Heartbeat period: with a start delay of 0, beats come at 0, 1000, 2000 ms and so on after
     * start().
     */
    static final long HEARTBEAT_MILLIS = 1000;

    /**
     * Not final and package-visible, so it can be replaced; getOptions() and getSettings() both
     * read this field, so they always agree.
     */
    ApptimizeOptions options = new ApptimizeOptions();
    /**
     * The one event sink returned by getEventRecorder, getEventLog, getRegistry, getReporter,
     * getMetrics, getTracker and current.
     */
    private final Events events = new Events();
    private final Heartbeat heartbeat = new Heartbeat();
    private final SchedulerProvider scheduling = new SchedulerProvider();
    private final EngineData engineData = new EngineData();
    /**
     * Runs on ThreadPools.singleExecutor, the same executor getExecutor() returns, so its tasks
     * share that executor with direct submissions.
     */
    private final TaskQueue tasks = new TaskQueue(ThreadPools.singleExecutor);
    /**
     * Each locator builds its own ActivityDispatcher here, and sessions() and getSession() both
     * return this one session.
     */
    private final Session session = new ActivityDispatcher().createSession();
    /**
     * Thread policy saved by begin() so end() can put it back; null until begin() runs.
     */
    private StrictMode.ThreadPolicy startPolicy;

    @Override
    ApptimizeOptions getOptions() {
        return options;
    }

    @Override
    SchedulerProvider getScheduler() {
        return scheduling;
    }

    SchedulerProvider getSchedulerProvider() {
        return scheduling;
    }

    EngineData getEngineData() {
        return engineData;
    }

    @Override
    Events getEventRecorder() {
        return events;
    }

    @Override
    Events getEventLog() {
        return events;
    }

    Events getRegistry() {
        return events;
    }

    Events getReporter() {
        return events;
    }

    Events getMetrics() {
        return events;
    }

    Events getTracker() {
        return events;
    }

    Events current() {
        return events;
    }

    Heartbeat heartbeat() {
        return heartbeat;
    }

    /**
     * Both this and getProcessContext() return the ProcessSync singleton, not a per-locator
     * object.
     */
    ProcessSync getProcessState() {
        return ProcessSync.getInstance();
    }

    ProcessSync getProcessContext() {
        return ProcessSync.getInstance();
    }

    ExecutorService getExecutor() {
        return ThreadPools.singleExecutor;
    }

    @Override
    public TaskQueue scheduler() {
        return tasks;
    }

    @Override
    public Session sessions() {
        return session;
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public Settings getSettings() {
        return options;
    }

    /** Stops the heartbeat. */
    @Override
    public void release() {
        heartbeat.stop();
    }

    /** The start runs with disk reads allowed on its thread, until {@link #end()}. */
    void begin() {
        // StrictMode policies are per thread: this relaxes only the calling thread and keeps its
        // previous policy for end().
        startPolicy = StrictMode.allowThreadDiskReads();
    }

    void end() {
        // Must run on the same thread as begin(), and after it, to restore that thread's own
        // earlier policy.
        StrictMode.setThreadPolicy(startPolicy);
    }

    /**
     * The SDK's own diagnostic events. They wait here until the download manager is registered, which
     * then tracks each as a diagnostic event.
     */
    static final class Events {
        /**
         * Null until register(DownloadManager) runs; while it is null, every post is queued in
         * pending. Guarded by this object's lock.
         */
        private DownloadManager target;
        /**
         * Each entry is {name, category, data} in posting order, the same shape the private post
         * takes.
         */
        private final List<Object[]> pending = new ArrayList<>();

        void register(DownloadManager downloadManager) {
            List<Object[]> waiting;
            synchronized (this) {
                target = downloadManager;
                // The queue is swapped out under the lock: once target is set no new event is
                // queued, so the copy holds everything waiting.
                waiting = new ArrayList<>(pending);
                pending.clear();
            }
            // Replayed outside the lock in queue order, each now reaching the manager; an event
            // posted from another thread meanwhile can reach it before them.
            for (Object[] event : waiting) {
                post((String) event[0], (EventCategory) event[1], event[2]);
            }
        }

        void register(EventType type) {
            post(type, null);
        }

        void record(EventType type) {
            post(type, null);
        }

        void track(EventType type) {
            post(type, null);
        }

        void trackWithAttributes(EventType type, Map<String, String> attributes) {
            post(type, attributes);
        }

        void report(EventType type, Object data) {
            post(type, data);
        }

        void dispatch(EventType type, Object data) {
            post(type, data);
        }

        void post(EventType type) {
            post(type, null);
        }

        void post(EventType type, Object data) {
            // Typed events are named by the enum constant's name and always go in the DIAGNOSTIC
            // category.
            post(type.name(), EventCategory.DIAGNOSTIC, data);
        }

        void log(EventCategory category, Object data) {
            // The event is named after the data's runtime class, so data must not be null; e.g. a
            // StallReport is tracked as "StallReport" with its map entries as the data.
            post(data.getClass().getSimpleName(), category, data);
        }

        private void post(String name, EventCategory category, Object data) {
            DownloadManager downloadManager;
            synchronized (this) {
                downloadManager = target;
                // The check and the queueing share the lock with register, so an event is either
                // queued before the swap or sees the manager, never lost in between.
                if (downloadManager == null) {
                    pending.add(new Object[] {name, category, data});
                    return;
                }
            }
            Map<String, Object> eventData = new HashMap<>();
            // A map is copied key by key with its keys turned into strings: {1="a"} becomes
            // {"1"="a"}.
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    eventData.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else if (data != null) {
                // Any other object becomes one string under "data": 42 becomes {"data"="42"}; null
                // data gives an empty map.
                eventData.put("data", String.valueOf(data));
            }
            downloadManager.trackEventWithType(name, category, eventData);
        }
    }

    /**
     * Beats every {@link #HEARTBEAT_MILLIS} while started and tells its listeners on each beat.
     */
    static final class Heartbeat {
        /**
         * Guarded by this object's lock; onBeat reads a copy.
         */
        private final List<HeartbeatListener> listeners = new ArrayList<>();
        /**
         * Non-null exactly while the heartbeat is scheduled.
         */
        private ScheduledFuture<?> beat;

        synchronized void addListener(HeartbeatListener listener) {
            listeners.add(listener);
        }

        synchronized void start() {
            // Calling start() again while it is running keeps the one schedule; the first beat
            // runs at once.
            if (beat == null) {
                beat = ThreadPools.scheduler.scheduleAtFixedRate(this::onBeat, 0, HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
            }
        }

        synchronized void stop() {
            if (beat != null) {
                // Cancels without interrupting a beat already running; clearing the field lets a
                // later start() schedule anew.
                beat.cancel(false);
                beat = null;
            }
        }

        private void onBeat() {
            List<HeartbeatListener> current;
            synchronized (this) {
                // Listeners are called on the copy, outside the lock, so one may add a listener
                // during its callback without blocking or disturbing this beat.
                current = new ArrayList<>(listeners);
            }
            for (HeartbeatListener listener : current) {
                listener.onHeartbeat();
            }
        }
    }
}
