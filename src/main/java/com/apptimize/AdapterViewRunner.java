/*
 * Wraps one AdapterViewNode in a Runnable whose run calls the node's refresh, keeping the owning
 * AdapterViewObserver alongside it.
 */
package com.apptimize;

class AdapterViewRunner implements Runnable {
    final AdapterViewNode adapterViewNode;
    final AdapterViewObserver owner;

    AdapterViewRunner(AdapterViewObserver owner, AdapterViewNode adapterViewNode) {
        this.owner = owner;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
