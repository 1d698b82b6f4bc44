/*
 * WebView client for the LXmXMXoXbAPIAdapter ad. A finished page marks an interstitial ready or
 * reports a banner as loaded, then requests all of the ad's beacon urls on a new thread. Any link
 * the page follows opens the ad's click url instead.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdNetWorkHelper;

import java.util.ArrayList;

final class LmMobWebViewClient extends WebViewClient {
    private LXmXMXoXbAPIAdapter adapter;

    public LmMobWebViewClient(LXmXMXoXbAPIAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Ad type 128 only marks the adapter ready; every other type is reported as a success with
        // the WebView.
        if (this.adapter.configCenter.getAdType() == 128) {
            LXmXMXoXbAPIAdapter.notifyReady(this.adapter);
        } else {
            this.adapter.notifyAdResult(true, view);
        }
        // The beacon list is copied before the thread starts, and adapter.ad must already be set.
        // Each url is requested in turn and its status code is ignored.
        final ArrayList<String> beacons = new ArrayList<String>(this.adapter.ad.getBeacon());
        new Thread() {
            public void run() {
                for (String beacon : beacons) {
                    new AdNetWorkHelper(LXmXMXoXbAPIAdapter.TIMEOUT_TIME).getStatusCodeByGetType(beacon);
                }
            }
        }.start();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String link = this.adapter.ad.getClickurl();
        // The click is reported only when the system browser is used. When openAdWebView returns
        // true, the intent and the report are skipped.
        if (!AdAdapterRegistry.openAdWebView(this.adapter.activity, this.adapter, link)) {
            this.adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            this.adapter.reportClick();
        }
        return true;
    }
}
