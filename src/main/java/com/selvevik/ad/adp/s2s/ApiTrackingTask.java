/*
 * Fires tracking URLs from the adapter's adchina data: with fromCtu set it loads each URL from
 * getCtu, otherwise the rbu URL with device info appended plus each URL from getItu.
 */
package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;

final class ApiTrackingTask implements Runnable {
    private AXdXCXhXiXnXaApiAdapter adapter;
    private boolean fromCtu = false;

    public ApiTrackingTask(AXdXCXhXiXnXaApiAdapter adapter, boolean fromCtu) {
        this.adapter = adapter;
        this.fromCtu = fromCtu;
    }

    @Override
    public final void run() {
        if (this.fromCtu) {
            String ctuUrl = this.adapter.adchina.getCtu();
            if (!TextUtils.isEmpty(ctuUrl)) {
                // The pattern is a character class, so it splits on every single pipe: "a|||b"
                // gives a, two empty pieces and b, and the empty check skips those.
                String[] ctus = ctuUrl.split("[|||]");
                if (ctus != null) {
                    for (String url : ctus) {
                        if (!TextUtils.isEmpty(url)) {
                            AXdXCXhXiXnXaApiAdapter.loadAdUrl(url);
                        }
                    }
                }
            }
        } else {
            String rbu = this.adapter.adchina.getRbu();
            if (!TextUtils.isEmpty(rbu)) {
                // rbu is used as a prefix, followed by a fixed parameter tail and the device info.
                AXdXCXhXiXnXaApiAdapter.loadAdUrl(rbu + "2,0,0,0&ma=" + this.adapter.deviceInfo);
            }

            String itusUrl = this.adapter.adchina.getItu();
            if (!TextUtils.isEmpty(itusUrl)) {
                String[] itus = itusUrl.split("[|||]");
                if (itus != null) {
                    for (String url : itus) {
                        if (!TextUtils.isEmpty(url)) {
                            AXdXCXhXiXnXaApiAdapter.loadAdUrl(url);
                        }
                    }
                }
            }
        }
    }
}
