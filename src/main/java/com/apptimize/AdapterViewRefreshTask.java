package com.apptimize;

class AdapterViewRefreshTask implements Runnable {
    final AdapterViewNode adapterViewNode;
    final AdapterViewMonitor outer;

    AdapterViewRefreshTask(AdapterViewMonitor monitor, AdapterViewNode node) {
        this.outer = monitor;
        this.adapterViewNode = node;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
