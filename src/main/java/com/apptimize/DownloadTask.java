package com.apptimize;

class DownloadTask implements Runnable {
    final ElementNode metaData;
    final String urlHash;
    final String etag;
    final DownloadManager manager;
    final boolean force;

    DownloadTask(DownloadManager manager, ElementNode metaData, String url, String etag, boolean force) {
        this.manager = manager;
        this.metaData = metaData;
        this.urlHash = url;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        manager.trackExperimentRun(metaData, urlHash, etag, force);
    }
}
