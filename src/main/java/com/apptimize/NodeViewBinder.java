package com.apptimize;

import android.view.View;

public interface NodeViewBinder
{
    /** Bind a backing model element. */
    public void bind(Element element);

    /** Bind the argument element to the specified view */
    public void bindView(Element element, View view);
}
