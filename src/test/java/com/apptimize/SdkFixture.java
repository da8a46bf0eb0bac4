/*
 * Helpers the tests share to start the SDK from a clean facade state and feed it experiments built
 * in code. start clears the static facade fields and declares an activity for the app's process.
 * It then runs setup in multiprocess mode with user "user" and idles the main looper before
 * returning the instance. variant, header and meta build config objects, install hands them to the
 * experiment manager, and queued reads pending events back. startDebuggable and stopDebuggable
 * bracket tests that use the editor connection.
 */
package com.apptimize;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as a host app does (in multiprocess mode, as StartTest does) and hands it a config the way
 * a fetched one is taken in. Actions are built in code: their JSON type names are hidden strings.
 */
final class SdkFixture {
    private SdkFixture() {
    }

    /** The facade's static state lasts for the whole JVM: each start begins anew. */
    static void reset() {
        // These static fields stay set between tests in one JVM, so each start clears them before
        // setup runs again.
        Apptimize.core = null;
        Apptimize.started = false;
        Apptimize.ready = false;
        Apptimize.instance = null;
    }

    static PropertyFilter start(String appKey) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        // Registers Activity under the app's package and process name with Robolectric's package
        // manager.
        ActivityInfo activity = new ActivityInfo();
        activity.name = Activity.class.getName();
        activity.packageName = app.getPackageName();
        activity.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        ApptimizeOptions options = new ApptimizeOptions();
        // Default options stop at the process check, as StartTest shows; multiprocess mode lets
        // setup run through.
        options.multiprocessModeEnabled = true;
        Apptimize.setup(app, appKey, null, "user", options);
        // Runs the work setup posted to the main looper before the instance is read.
        shadowOf(getMainLooper()).idle();
        return Apptimize.instance;
    }

    /** Starts as a debuggable app, which pairs with the editor; the device checks cache that for the whole JVM. */
    static PropertyFilter startDebuggable(String appKey) throws Exception {
        // Clears the cached check first, so the flag set next is read again instead of a result
        // cached by an earlier test.
        stopDebuggable(null);
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return start(appKey);
    }

    /** Forgets the cached debuggable check, and stops the connection so that no reconnect outlives the test. */
    static void stopDebuggable(PropertyFilter sdk) throws Exception {
        Field cache = DeviceChecks.class.getDeclaredField("debuggableCache");
        cache.setAccessible(true);
        cache.set(null, null);
        if (sdk != null) {
            sdk.getConfigStore().transport.reset();
        }
    }

    static void install(PropertyFilter sdk, ObjectNode... variants) {
        // Wraps the variants as children of an ElementNode with id 1 and no names, and tracks it
        // with hash "hash".
        sdk.getExperiments().trackRun(new ElementNode(1, new ArrayList<String>(), new ArrayList<Node>(Arrays.asList(variants))), null, "hash");
    }

    /** The queued event of that name, or null. */
    static Map<String, Object> queued(PropertyFilter sdk, String name) {
        // Returns the first pending event whose "name" equals the given one. The name must not be
        // null, since equals is called on it.
        for (Map<String, Object> event : sdk.getExperiments().eventLogger.getPendingEvents()) {
            if (name.equals(event.get("name"))) {
                return event;
            }
        }
        return null;
    }

    static ObjectNode variant(long id, String experiment, String variantName, JsonAction... actions) {
        ActionBatch batch = new ActionBatch(header(), meta(), "batch", null, Arrays.asList(actions));
        // Two values are derived from the id: for id 3 the second long is 30 and the int is 3.
        // Every variant gets one batch with an empty conditions header and the meta from meta().
        return new ObjectNode(id, experiment, id * 10, variantName, (int) id, 1, null, Collections.singletonList(batch));
    }

    static Header header() {
        return new Header("conditions", Collections.<Condition>emptyList());
    }

    static Meta meta() {
        try {
            // The meta is built from an empty JSON object; the checked JSONException is rethrown
            // unchecked so callers need no throws clause.
            return Meta.fromJson(new JSONObject(), Apptimize.serviceLocator);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
