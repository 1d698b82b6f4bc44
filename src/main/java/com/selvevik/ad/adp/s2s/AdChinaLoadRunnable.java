/*
 * Runnable that calls showHtmlAd with the stored URL on the stored AXdXCXhXiXnXaApiAdapter, on
 * whichever thread runs it.
 */
package com.selvevik.ad.adp.s2s;

final class AdChinaLoadRunnable implements Runnable {
    private AXdXCXhXiXnXaApiAdapter adapter;
    private String url;

    public AdChinaLoadRunnable(AXdXCXhXiXnXaApiAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void run() {
        this.adapter.showHtmlAd(this.url);
    }
}
