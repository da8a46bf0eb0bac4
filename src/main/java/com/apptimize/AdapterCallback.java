package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hooked on item clicks of adapter views: the clicked item's view goes to the host.
 */
class AdapterCallback extends HookListener {
    final ViewHookInstaller this$0;

    AdapterCallback(ViewHookInstaller installer, AccessMarker marker) {
        this.this$0 = installer;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] arguments) {
        this$0.host.onItemView((View) arguments[0], (Integer) arguments[1]);
    }
}
