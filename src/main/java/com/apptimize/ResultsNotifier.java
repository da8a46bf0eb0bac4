package com.apptimize;

class ResultsNotifier implements Runnable
{
    final ResultsUpdate mParent;

    ResultsNotifier(ResultsUpdate parent)
    {
        mParent = parent;
    }

    @Override
    public void run()
    {
        for (ResultsObserver observer : mParent.mParent.observers)
        {
            observer.onResultsChanged(mParent.mParent.getState(), mParent.mNewResults);
        }
    }
}
