/*
 * Counts an interstitial click on the adapter's handler thread. The click is counted against the
 * adapter's ration only while the weak reference to the interstitial core still resolves;
 * otherwise the task does nothing.
 */
package com.selvevik.ad.adp.sdk;

import com.selvevik.ad.interstitial.AdInterstitialCore;

final class ClickNotifier implements Runnable {
    final BaiduInterstitialListener listener;

    ClickNotifier(BaiduInterstitialListener interstitialAdListener) {
        this.listener = interstitialAdListener;
    }

    public final void run() {
        if (listener.adapter.adsMogoInterstitialCoreReference != null) {
            AdInterstitialCore adsMogoInterstitialCore = listener.adapter.adsMogoInterstitialCoreReference.get();
            if (adsMogoInterstitialCore != null) {
                adsMogoInterstitialCore.countClick(listener.adapter.getRation());
            }
        }
    }
}
