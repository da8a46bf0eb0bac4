/*
 * Tracks the resumed activity through an ActivityStack and delivers queued ActivityCallback
 * listeners to it on the UI thread. Lifecycle calls update the stack, and onActivityResumed and
 * applyListener then post an ActivityChangeTask onto that activity's UI thread.
 * dispatchActivityChange runs under the instance lock: it marks the current thread as owner, sets
 * inDispatch, and polls and runs listeners only while the activity is still current. The owner and
 * flag values are saved and restored around every guarded section. The assert methods rely on
 * them, and applyListener uses them to call a listener directly when already inside a dispatch.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityDispatcher
{
    static final String TAG = ActivityDispatcher.class.getSimpleName();

    /**
     * Log and exception texts picked by index: refreshActivity uses 4, dispatchActivityChange uses
     * 7, checkActivity uses 0 and 1, assertOnOwnerThread uses 2 and 3, and assertResumed uses 5
     * and 6.
     */
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    public static boolean debug = false;
    static boolean controlFlag;

    private final ActivityStack activityStack;
    private final TaskQueue executor;

    /**
     * These three are saved and restored around each guarded section, so a nested section puts the
     * outer values back on exit; the synchronized methods are reentrant on the same thread.
     */
    private Thread ownerThread = null;
    private boolean inDispatch = false;
    private Activity currentActivity = null;

    public ActivityDispatcher() {
        activityStack = new ActivityStack();
        executor = new TaskQueue(ThreadPools.shared);
    }

    // strings are stored XOR-masked and unmasked at class load
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with one of five keys chosen by its index mod 5; interning returns
        // the shared String instance for equal text.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void onActivityResumed(Activity activity)
    {
        activityStack.onActivityResumed(activity);

        refreshActivity();
    }

    public void onActivityPaused(Activity activity)
    {
        activityStack.onActivityPaused(activity);
    }

    public void postToView(View view, Runnable runnable)
    {
        // On the main thread the wrapped runnable runs immediately under runGuarded; off it, the
        // wrapper goes onto the view's message queue.
        if (DeviceChecks.isMainThread())
        {
            runGuarded(wrapForUi(runnable));

            if (!debug)
            {
                return;
            }
        }

        view.post(wrapForUi(runnable));
    }

    private Runnable wrapForUi(Runnable runnable)
    {
        return new UiRunnable(this, runnable);
    }

    /**
     * Runs a block with the current thread set as the owner thread.
     */
    final synchronized void runOnOwnerThread(Runnable block)
    {
        // Unlike runGuarded, this leaves inDispatch as it was and calls block without Guard.
        // assertOnOwnerThread passes inside it, but assertResumed does not unless a dispatch is
        // already active.
        Thread oldOwnerThread = ownerThread;
        ownerThread = Thread.currentThread();

        try
        {
            block.run();
        }
        finally
        {
            ownerThread = oldOwnerThread;
        }
    }

    public synchronized void runGuarded(Runnable runnable)
    {
        Thread oldOwnerThread = ownerThread;
        ownerThread = Thread.currentThread();
        boolean oldInDispatch = this.inDispatch;
        this.inDispatch = true;
        // The finally restores the outer owner and flag even if the runnable throws, so later
        // assertions see the correct state.
        try
        {
            Guard.run(TAG, runnable);
        }
        finally
        {
            ownerThread = oldOwnerThread;
            inDispatch = oldInDispatch;
        }
    }

    public void post(Runnable runnable)
    {
        postToQueue(new PostedRunnable(this, runnable));
    }

    public void dispatch(Runnable runnable)
    {
        // Wrapped twice, DeferredRunnable inside PostedRunnable, before reaching the task queue.
        post(new DeferredRunnable(this, runnable));
    }

    public void applyListener(ActivityCallback listener)
    {
        // Inside a dispatch on the owner thread, the listener is called at once with the stack's
        // current activity. Otherwise it is queued on the stack and a refresh is scheduled.
        if(inDispatch && ownerThread == Thread.currentThread()) {
            listener.onActivity(activityStack.getCurrentActivity());
            if(!debug)
                return;
        }
        activityStack.addListener(listener);
        refreshActivity();
    }

    private void refreshActivity() {
        final Activity currentActivity = activityStack.getCurrentActivity();
        // With no current activity, nothing is scheduled; queued listeners wait for a later
        // refresh, such as the one onActivityResumed triggers.
        if(currentActivity == null)
        {
            Logger.warning(TAG, MESSAGES[4]);
            return;
        }

        currentActivity.runOnUiThread(new ActivityChangeTask(this, currentActivity));
    }

    synchronized void dispatchActivityChange(Activity activity) {
        boolean debug = ActivityDispatcher.debug;
        // The activity may have been paused or replaced between the post and this run; a stale
        // activity gets no callbacks.
        if(activityStack.getCurrentActivity() != activity)
        {
            Logger.debug(TAG, MESSAGES[7]);
            return;
        }

        Thread oldOwnerThread = ownerThread;
        ownerThread = Thread.currentThread();
        boolean oldInDispatch = this.inDispatch;
        this.inDispatch = true;
        Activity oldActivity = this.currentActivity;
        this.currentActivity = activity;
        try {
            // Listeners are polled one at a time and run in turn until pollListener returns null.
            ActivityCallback callback = activityStack.pollListener(activity);
            while(callback != null) {
                Guard.run(TAG, new ActivityDispatch(callback, activity));
                callback = activityStack.pollListener(activity);
                if(debug) break;
            }
        } finally {
            ownerThread = oldOwnerThread;
            inDispatch = oldInDispatch;
            currentActivity = oldActivity;
        }
    }

    public Session createSession() {
        return new Session(this);
    }

    public void postToQueue(Runnable runnable)
    {
        executor.post(runnable);
    }

    public void assertOnOwnerThread()
    {
        // Checks run only when DebugFlags.threadChecks is set. The lock makes the read of
        // ownerThread see the value written by the synchronized methods.
        if (DebugFlags.threadChecks)
        {
            synchronized (this)
            {
                if (ownerThread != Thread.currentThread())
                {
                    Logger.errorForced(TAG, MESSAGES[3]);
                    throw new IllegalStateException(MESSAGES[2]);
                }
            }
        }
    }

    public synchronized void checkActivity(Activity activity) {
        // Identity comparison; the check throws unless the given activity is the stack's current
        // one.
        if(activityStack.getCurrentActivity() == activity)
            return;
        Logger.errorForced(TAG, MESSAGES[1]);
        throw new IllegalStateException(MESSAGES[0]);
    }

    public synchronized void assertResumed() {
        assertOnOwnerThread();
        // Passes only on the owner thread while inDispatch is set, which happens inside runGuarded
        // or dispatchActivityChange.
        if(!inDispatch) {
            Logger.errorForced(TAG, MESSAGES[5]);
            throw new IllegalStateException(MESSAGES[6]);
        }
    }

    /**
     * Binds one callback to the activity being dispatched so the pair can be handed to Guard.run
     * as a Runnable.
     */
    public class ActivityDispatch implements Runnable
    {
        final ActivityCallback callback;
        final Activity activity;

        public ActivityDispatch(ActivityCallback callback, Activity activity)
        {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void run()
        {
            callback.onActivity(activity);
        }
    }
}
