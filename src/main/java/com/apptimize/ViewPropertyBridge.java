/*
 * Adapts a ViewProperty of Drawable into one of DrawableValue. View class, setter and raw get/set
 * all go to the wrapped property. Reads turn the delegate's Drawable into a DrawableValue. Writes
 * read the current value, apply the converter to it, and let the new value build the Drawable that
 * the delegate sets.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/*
 * Bridges a property value type to a Drawable that can be set on a View.
 */
public class ViewPropertyBridge<V extends View> extends ViewProperty<DrawableValue, V> {
    private static final String tag = ViewPropertyBridge.class.getSimpleName();

    private ValueConverter converter;
    private ViewProperty<Drawable, V> delegate;

    public ViewPropertyBridge(ValueConverter converter, ViewProperty<Drawable, V> delegate) {
        // The value type becomes DrawableValue, while the view class and name are copied from the
        // delegate.
        super(DrawableValue.class, delegate.viewClass, delegate.name);
        this.converter = converter;
        this.delegate = delegate;
    }

    @Override
    public Class<V> getViewClass() {
        return delegate.getViewClass();
    }

    @Override
    public Method getSetter() throws NoSuchMethodException {
        return delegate.getSetter();
    }

    @Override
    public void apply(V view, DrawableValue value) {
        // The current drawable is read before anything is set, so toDrawable can build on the
        // view's existing state.
        DrawableValue current = getValue(view);
        current.applyConverter(converter);
        Drawable shape = value.toDrawable(current);
        delegate.apply(view, shape);
    }

    @Override
    public DrawableValue getValue(V view) {
        return DrawableValues.fromDrawable(delegate.getValue(view));
    }
}
