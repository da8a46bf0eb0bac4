package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hooked on views being attached to and detached from windows: window roots go to the host.
 */
class ViewCallback extends HookListener {
    final ViewHookInstaller this$0;

    ViewCallback(ViewHookInstaller installer, AccessMarker marker) {
        this.this$0 = installer;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] arguments) {
        View view = (View) receiver;
        if (view.getParent() == null || !(view.getParent() instanceof View)) {
            this$0.host.onWindowView(view);
        }
    }
}
