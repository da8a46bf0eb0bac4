/*
 * Forwards a hooked item call to the installer's host; the first argument must be the item's View
 * and the second an Integer, which are passed on as they are.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Hooked on item clicks of adapter views: the clicked item's view goes to the host.
 */
class AdapterCallback extends HookListener {
    final ViewHookInstaller installer;

    AdapterCallback(ViewHookInstaller installer, AccessMarker marker) {
        this.installer = installer;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] arguments) {
        installer.host.onItemView((View) arguments[0], (Integer) arguments[1]);
    }
}
