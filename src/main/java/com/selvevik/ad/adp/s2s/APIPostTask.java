/*
 * Runnable that hands stored HTML to APIAdapter.createWebView for its adapter; ApiRequestTask
 * posts it to a handler.
 */
package com.selvevik.ad.adp.s2s;

final class APIPostTask implements Runnable {
    private APIAdapter adapter;
    private String html;

    public APIPostTask(APIAdapter adapter, String html) {
        this.adapter = adapter;
        this.html = html;
    }

    @Override
    public final void run() {
        APIAdapter.createWebView(this.adapter, this.html);
    }
}
