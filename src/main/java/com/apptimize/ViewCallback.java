/*
 * On each hooked call the receiver is taken as a View. If it has no parent, or its parent is not a
 * View, it is a window root and is passed to the installer's host.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hooked on views being attached to and detached from windows: window roots go to the host.
 */
class ViewCallback extends HookListener {
    final ViewHookInstaller installer;

    ViewCallback(ViewHookInstaller installer, AccessMarker marker) {
        this.installer = installer;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] arguments) {
        View view = (View) receiver;
        // Example: a window's top view has a parent that is not a View, so it passes this test,
        // while any nested view has a View parent and is skipped.
        if (view.getParent() == null || !(view.getParent() instanceof View)) {
            installer.host.onWindowView(view);
        }
    }
}
