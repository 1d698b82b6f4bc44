package com.selvevik.ad.adview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the load progress in AdWebView's bottom bar and hides the bar when the page is loaded.
 */
final class WebChromeHandler extends WebChromeClient {

    private AdWebView host;

    WebChromeHandler(AdWebView host) {
        this.host = host;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        host.bottomBar.progress = newProgress;
        // At 100 the bar leaves the layout (GONE); a later load below 100 brings it back.
        host.bottomBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        host.bottomBar.invalidate();
    }
}
