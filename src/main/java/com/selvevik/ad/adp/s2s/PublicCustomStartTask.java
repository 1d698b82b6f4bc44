/*
 * Runnable that reports the PublicCustomAdapter outcome: for the fullscreen ad type it only calls
 * notifyReady, otherwise it reports success with the adapter's htmlWebView.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.util.AdTargeting;

final class PublicCustomStartTask implements Runnable {
    private PublicCustomAdapter adapter;

    PublicCustomStartTask(PublicCustomAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        if (this.adapter.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
            this.adapter.notifyReady();
        } else {
            this.adapter.notifyResult(true, this.adapter.htmlWebView);
        }
    }
}
