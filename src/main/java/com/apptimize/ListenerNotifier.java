/*
 * Runnable that walks host.manager.runListeners in iteration order, calling onComplete on the
 * listeners from whichever thread runs it.
 */
package com.apptimize;

class ListenerNotifier implements Runnable
{
    final ListenerHost host;

    ListenerNotifier(ListenerHost host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        final boolean debug = Config.flag != 0;
        for (CompletionListener listener : host.manager.runListeners)
        {
            listener.onComplete();
            if(debug) break;
        }
    }
}
