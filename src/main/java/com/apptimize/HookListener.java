/*
 * Receives the hooked method, its receiver and its argument array for each call.
 */
package com.apptimize;

import java.lang.reflect.Method;

abstract class HookListener {
    public abstract void invoke(Method method, Object receiver, Object[] arguments);
}
