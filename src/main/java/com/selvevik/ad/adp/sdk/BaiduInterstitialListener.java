/*
 * Relays the SDK's interstitial events to the owning BaiduJsonAdapter. Click and ready events are
 * posted to the adapter's handler as ClickNotifier and ReadyNotifier tasks. A dismissal or failure
 * is reported directly through the adapter's sendCloseed and sendResult.
 */
package com.selvevik.ad.adp.sdk;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.selvevik.ad.util.L;

final class BaiduInterstitialListener implements InterstitialAdListener {
    final BaiduJsonAdapter adapter;

    BaiduInterstitialListener(BaiduJsonAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onAdClick(InterstitialAd ad) {
        L.i("AdsMOGO SDK", "baidu InterstitialAd onAdClick");
        // The handler is set in the adapter's handle method; while it is null the click is dropped
        // rather than counted.
        if (adapter.handler != null) {
            adapter.handler.post(new ClickNotifier(this));
        }
    }

    public final void onAdDismissed() {
        L.i("AdsMOGO SDK", "baidu InterstitialAd onAdDismissed");
        // sendCloseed stops the timer and notifies the close listener at most once.
        adapter.sendCloseed();
    }

    public final void onAdFailed(String reason) {
        L.e("AdsMOGO SDK", "baidu InterstitialAd onAdFailed :" + reason);
        adapter.sendResult(false, null);
    }

    public final void onAdPresent() {
        L.d_developer("AdsMOGO SDK", "baidu InterstitialAd onAdPresent");
    }

    public final void onAdReady() {
        L.i("AdsMOGO SDK", "baidu InterstitialAd onAdReady");
        // Readiness reaches sendReadyed only through the posted ReadyNotifier, so the ready flag
        // is set on the handler's thread.
        if (adapter.handler != null) {
            adapter.handler.post(new ReadyNotifier(this));
        }
    }
}
