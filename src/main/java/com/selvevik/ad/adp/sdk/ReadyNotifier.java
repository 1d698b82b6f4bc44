/*
 * Posted on interstitial load; runs sendReadyed on the handler thread to mark the adapter ready.
 */
package com.selvevik.ad.adp.sdk;

final class ReadyNotifier implements Runnable {
    final BaiduInterstitialListener listener;

    ReadyNotifier(BaiduInterstitialListener interstitialAdListener) {
        this.listener = interstitialAdListener;
    }

    public final void run() {
        this.listener.adapter.sendReadyed();
    }
}
