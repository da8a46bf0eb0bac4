/*
 * Reads and writes one named property of a view class by reflection. The setter is looked up as
 * "set" plus the capitalized name, taking exactly valueClass. The getter is looked up as "get"
 * plus the name or, failing that, "is" plus the name. Every call looks the method up again, and
 * any reflective failure comes out as an IllegalStateException wrapping the cause.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * A property of a view class, set through its setter and read through its getter.
 */
class ViewProperty<T, V extends View> {
    final Class<?> valueClass;
    final Class<?> viewClass;
    final String name;

    ViewProperty(Class<?> valueClass, Class<?> viewClass, String name) {
        this.valueClass = valueClass;
        this.viewClass = viewClass;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public Class<V> getViewClass() {
        return (Class<V>) viewClass;
    }

    private String capitalized() {
        // Only the first character is upper-cased, so "url" becomes "Url"; an empty name makes
        // charAt throw StringIndexOutOfBoundsException.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public Method getSetter() throws NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, whose single parameter
        // type is exactly valueClass, so a setter declared with a wider or boxed-versus-primitive
        // type is not found.
        return viewClass.getMethod("set" + capitalized(), valueClass);
    }

    public void apply(V view, T value) {
        try {
            getSetter().invoke(view, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue(V view) {
        try {
            Method getter;
            try {
                getter = viewClass.getMethod("get" + capitalized());
            } catch (NoSuchMethodException e) {
                getter = viewClass.getMethod("is" + capitalized());
            }
            // The cast is unchecked, so a getter returning some other type fails only where the
            // caller uses the result as T.
            return (T) getter.invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
