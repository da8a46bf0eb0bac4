/*
 * Runnable that refreshes the node it was built with when run; the monitor is stored, but run does
 * not read it.
 */
package com.apptimize;

class AdapterViewRefreshTask implements Runnable {
    final AdapterViewNode adapterViewNode;
    final AdapterViewMonitor monitor;

    AdapterViewRefreshTask(AdapterViewMonitor monitor, AdapterViewNode node) {
        this.monitor = monitor;
        this.adapterViewNode = node;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
