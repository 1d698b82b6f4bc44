/*
 * Runs a video download on the scheduler into the adapter's cache path.
 */
package com.selvevik.ad.adp.s2s;

final class PublicCustomVideoDownloadTask implements Runnable {
    private PublicCustomAdapter adapter;
    private String url = "";
    private String path = "";

    PublicCustomVideoDownloadTask(PublicCustomAdapter adapter, String url, String path) {
        this.adapter = adapter;
        this.url = url;
        this.path = path;
    }

    @Override
    public final void run() {
        // The result is ignored; a failed download leaves no file, so the next show streams again.
        PublicCustomAdapter.downloadFile(this.url, this.path);
    }
}
