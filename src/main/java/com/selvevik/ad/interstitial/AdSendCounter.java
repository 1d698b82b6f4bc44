/*
 * Lazily creates one shared AdSendCounter and one shared HashMap on first request and returns the
 * same object on every later call; the map is static, so all callers see the same entries.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.util.L;

import java.util.HashMap;

public final class AdSendCounter {

    private static HashMap countMap = null;

    private static AdSendCounter instance = null;

    public static AdSendCounter getInstance() {
        if (AdSendCounter.instance == null) {
            AdSendCounter.instance = new AdSendCounter();
        }

        L.d("AdsMOGO SDK", "AdInterstitialVideoSendCount : " + instance);
        return AdSendCounter.instance;
    }

    public static HashMap getCountMap() {
        if (AdSendCounter.countMap == null) {
            AdSendCounter.countMap = new HashMap();
        }
        return AdSendCounter.countMap;
    }
}
