/*
 * Runnable that calls the adapter's loadHtml with the HTML it was built with, so the load can be
 * queued and run later.
 */
package com.selvevik.ad.adp.s2s;

final class FractalLoadHtmlTask implements Runnable {
    private FXrXaXcXtXaXlAdapter adapter;
    private String html;

    public FractalLoadHtmlTask(FXrXaXcXtXaXlAdapter adapter, String html) {
        this.adapter = adapter;
        this.html = html;
    }

    @Override
    public final void run() {
        this.adapter.loadHtml(this.html);
    }
}
