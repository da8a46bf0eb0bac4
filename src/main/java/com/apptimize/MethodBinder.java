/*
 * Methods must be registered before build is called, since build copies the method table; later
 * registrations reach only loggers built after them. The logger's sink ignores events and time
 * changes and acts only on send, which it turns into a reflective call on the target.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds methods of a target by name, so that a logger built from them calls the target. The calls are
 * meant to be carried from another process into the main one; no such transport runs here, so the logger
 * calls the bound method in this process. Also keeps, for debugging, which method each view property
 * was seen hooked to.
 */
class MethodBinder {
    /**
     * Keyed by property name; a later bind under the same name replaces the method. The map is
     * concurrent, so any thread may bind.
     */
    static final Map<String, Method> bound = new ConcurrentHashMap<>();

    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    MethodBinder(Object target) {
        this.target = target;
    }

    MethodBinder register(String name, Method method) {
        // Lets non-public methods be invoked; registering a name again replaces the earlier
        // method.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    EventLogger build(ProcessSync processContext) {
        final Map<String, Method> calls = new HashMap<>(methods);
        EventSource source = new EventSource() {
            @Override
            public String getId() {
                // The source id is the target's class name.
                return target.getClass().getName();
            }
        };
        EventSink sink = new EventSink() {
            @Override
            public void onEvent(String name, Config bucket, Map<String, Object> properties) {
            }

            @Override
            public void onTimeChanged(long until) {
            }

            @Override
            public void send(String key, String sourceId, Object[] payload) {
                // payload[0] must be the method name and payload[1] an Object[] of its arguments;
                // for example {"onStart", {activity}} calls target.onStart(activity).
                Method method = calls.get((String) payload[0]);
                if (method == null) {
                    Logger.error(DownloadManager.TAG, "no bound method " + payload[0]);
                    return;
                }
                try {
                    // Failures of the call, including an exception thrown by the method itself,
                    // come wrapped in a ReflectiveOperationException and are logged, not rethrown.
                    method.invoke(target, (Object[]) payload[1]);
                } catch (ReflectiveOperationException e) {
                    Logger.errorThrowable(DownloadManager.TAG, e.toString(), e);
                }
            }
        };
        return new EventLogger(source, sink);
    }

    static void bind(PropertyKey<?, ?, ?> key, Method method) {
        bound.put(key.name(), method);
    }
}
