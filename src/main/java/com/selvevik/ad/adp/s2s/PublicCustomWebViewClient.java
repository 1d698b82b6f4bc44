/*
 * WebViewClient for PublicCustomAdapter's htmlWebView. A finished page reports success only for
 * HTML custom data, calling notifyReady first for the fullscreen ad type; taps are always consumed
 * and reach handleClick only for non-HTML custom data in the defined or fullscreen ad types.
 */
package com.selvevik.ad.adp.s2s;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.util.AdTargeting;

final class PublicCustomWebViewClient extends WebViewClient {
    private PublicCustomAdapter adapter;

    private PublicCustomWebViewClient(PublicCustomAdapter adapter) {
        this.adapter = adapter;
    }

    // package-visible entry point to the private constructor
    PublicCustomWebViewClient(PublicCustomAdapter adapter, byte marker) {
        this(adapter);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // customData is read here without a null check, so it must be set before the page finishes
        // loading.
        if (this.adapter.customData.type == AdAdapter.CUSTOM_TYPE_HTML) {
            if (this.adapter.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
                this.adapter.notifyReady();
            }
            this.adapter.notifyResult(true, this.adapter.htmlWebView);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.adapter.configCenter.getAdType() == AdTargeting.GETINFO_DEFINED_AD) {
            if (this.adapter.customData != null && this.adapter.customData.type != AdAdapter.CUSTOM_TYPE_HTML) {
                this.adapter.handleClick();
            }
        } else if (this.adapter.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD &&
                this.adapter.customData != null && this.adapter.customData.type != AdAdapter.CUSTOM_TYPE_HTML) {
            this.adapter.handleClick();
        }

        // True in every case, so the WebView never follows links itself and HTML ads get no click
        // handling here.
        return true;
    }

}
