/*
 * Runnable that passes the manager's current state and the update's results to every registered
 * observer.
 */
package com.apptimize;

class ResultsNotifier implements Runnable
{
    final ResultsUpdate update;

    ResultsNotifier(ResultsUpdate update)
    {
        this.update = update;
    }

    @Override
    public void run()
    {
        for (ResultsObserver observer : update.manager.observers)
        {
            observer.onResultsChanged(update.manager.getState(), update.results);
        }
    }
}
