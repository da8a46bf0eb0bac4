/*
 * The constructor tries to hook ContextWrapper.deleteSharedPreferences with a ClearStateHandler
 * bound to this check. When that method does not exist, NoSuchMethodException is logged at debug
 * level and the check stays inert. reset starts the user identity over with null.
 */
package com.apptimize;

import android.content.ContextWrapper;

import java.util.function.Supplier;

/**
 * Watches for the app deleting shared preferences, which may take the SDK's stored state with it: a
 * {@link ClearStateHandler} hooked on the delete starts the SDK's user state over. Hooking methods at
 * run time is not possible on this host: FeatureFlags installs no hook, so the handler is not called here.
 */
class FeatureCheck {
    static final String tag = FeatureCheck.class.getSimpleName();

    final Supplier<ServiceLocator.Events> events = Apptimize.serviceLocator::getRegistry;

    FeatureCheck() {
        try {
            // getMethod throws NoSuchMethodException where the platform's ContextWrapper has no
            // such method.
            FeatureFlags.installHook(ContextWrapper.class.getMethod("deleteSharedPreferences", String.class),
                    new ClearStateHandler(this));
        } catch (NoSuchMethodException e) {
            Logger.debugThrowable(tag, e.toString(), e);
        }
    }

    /** The stored user id may be gone: it is read anew. */
    void reset() {
        UserIdentity.init(null);
    }
}
