package com.selvevik.ad.adview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Lets AdWebView handle the links it knows (tel:, market://, media), shows the stop button while
 * a page loads, and on load updates the toolbar and tells the clicked adapter.
 */
final class WebViewClientHandler extends WebViewClient {

    private AdWebView host;

    WebViewClientHandler(AdWebView host) {
        this.host = host;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // -1 means handleUrl left the URL alone and the WebView loads it; any other value means
        // the URL was handled.
        return host.handleUrl(url) != -1;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.showLoadingState();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        host.updateNavigationButtons();
        // Here it is called on the UI thread; PageCompleteTask calls it from a Timer thread.
        host.notifyPageComplete();
    }
}
