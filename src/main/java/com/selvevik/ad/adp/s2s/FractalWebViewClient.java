/*
 * WebView client for the FXrXaXcXtXaXlAdapter ad. A finished page reports the ad as loaded and
 * fires the ad's beacon url on a new thread when one is set. Any link the page follows is replaced
 * by the click url that matches the ad's click type.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.controller.AdAdapterRegistry;

final class FractalWebViewClient extends WebViewClient {
    private FXrXaXcXtXaXlAdapter adapter;

    public FractalWebViewClient(FXrXaXcXtXaXlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs on every onPageFinished, so a page that finishes more than once reports, and
        // hits the beacon, more than once.
        FXrXaXcXtXaXlAdapter.notifyLoaded(this.adapter, true, view);
        final String beacon = this.adapter.ftad.getBeacon();
        if (!TextUtils.isEmpty(beacon)) {
            new Thread() {
                public void run() {
                    FXrXaXcXtXaXlAdapter.sendGetRequest(beacon);
                }
            }.start();
        }
    }

    // the ad's links are placeholders: a click goes to the click url of the ad's click type
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        String clickType = this.adapter.ftad.getAdclicktype();
        // A click type of "2" picks click url 2 and "3" picks click url 3; any other value,
        // including null, picks click url 1.
        String link = "2".equals(clickType) ? this.adapter.ftad.getAdclickurl2()
                : "3".equals(clickType) ? this.adapter.ftad.getAdclickurl3() : this.adapter.ftad.getAdclickurl1();
        // The click is reported here only when the system browser is used. When openAdWebView
        // returns true, both the intent and the report are skipped.
        if (!AdAdapterRegistry.openAdWebView(this.adapter.activity, this.adapter, link)) {
            this.adapter.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            this.adapter.reportClick();
        }
        return true;
    }
}
