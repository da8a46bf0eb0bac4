package com.apptimize;

import android.app.Activity;

/**
* StyleVersionListener applies the captured styles when the style version still matches
* and then notifies the style listeners.
*/
class StyleVersionListener implements ActivityCallback
{
    final StyleOwner owner;

    StyleVersionListener(StyleOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity)
    {
        boolean debug = ActivityDispatcher.debug;
        if (!ObjectUtils.equal(owner.tracker.viewIdLookup.getVersion(), owner.styleVersion))
        {
            return;
        }

        owner.tracker.viewIdLookup.setStyles(owner.styles);
        for (StyleListener listener : owner.tracker.getAllViews())
        {
            listener.update(owner.tracker.viewIdLookup);
            if (debug)
            {
                break;
            }
        }
    }
}
