package com.selvevik.ad.adp.s2s;

import android.webkit.WebView;
import android.webkit.WebViewClient;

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
        if (this.adapter.customData.type == 6) {
            if (this.adapter.configCenter.getAdType() == 128) {
                this.adapter.notifyReady();
            }
            this.adapter.notifyResult(true, this.adapter.htmlWebView);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.adapter.configCenter.getAdType() == 16) {
            if (this.adapter.customData != null && this.adapter.customData.type != 6) {
                this.adapter.handleClick();
            }
        } else if (this.adapter.configCenter.getAdType() == 128 &&
                this.adapter.customData != null && this.adapter.customData.type != 6) {
            this.adapter.handleClick();
        }

        return true;
    }

}
