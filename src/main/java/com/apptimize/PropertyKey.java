/*
 * Wraps a ViewProperty under a name so that views can be read into JSON-friendly values and
 * written from JSON values. read and write cast the view to the property's view class, so callers
 * check accepts first. Any runtime exception from the property becomes a CheckedFailure. Values
 * are converted both ways: numbers go out as long or double and come in narrowed to the property's
 * int or float type.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

/**
 * A named property of views of one class, read and written with JSON values.
 */
class PropertyKey<V extends View, T, J> {
    private final String name;
    final ViewProperty<T, V> property;

    PropertyKey(String name, ViewProperty<T, V> property) {
        this.name = name;
        this.property = property;
    }

    String name() {
        return name;
    }

    boolean accepts(View view) {
        return property.viewClass.isInstance(view);
    }

    @SuppressWarnings("unchecked")
    Object read(View view) throws CheckedFailure, JSONException {
        try {
            return toJson(property.getValue((V) view));
        } catch (RuntimeException e) {
            throw new CheckedFailure(e);
        }
    }

    @SuppressWarnings("unchecked")
    void write(View view, Object value) throws CheckedFailure {
        try {
            property.apply((V) view, (T) fromJson(value));
        } catch (RuntimeException e) {
            throw new CheckedFailure(e);
        }
    }

    // As JSON values read back: text as strings, whole numbers as longs, other numbers as doubles.
    private static Object toJson(Object value) {
        // A drawable is first replaced by its JSON form, and the checks below then convert that
        // form.
        if (value instanceof DrawableValue) {
            value = ((DrawableValue) value).toJson();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // Example: a float 3.0 becomes Long 3 and 2.5 stays Double 2.5, so an int progress of
            // 40 reads back as 40L.
            return number == Math.rint(number) ? (Object) Long.valueOf((long) number) : (Object) Double.valueOf(number);
        }
        return value;
    }

    private Object fromJson(Object value) {
        Class<?> type = property.valueClass;
        if (type == DrawableValue.class) {
            return DrawableValues.fromJson(value);
        }
        // JSON parsing yields Integer, Long or Double, so a number is narrowed to the property's
        // type. A Double 2.7 given to an int property becomes 2, because intValue truncates.
        if (value instanceof Number && (type == float.class || type == Float.class)) {
            return ((Number) value).floatValue();
        }
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) value).intValue();
        }
        return value;
    }
}
