/*
 * WebViewClient for the rendered banner: a finished page reports success with the WebView. A
 * tapped link opens in AdWebView, with the adapter stored in AdAdapterRegistry under this client's
 * toString key and that key passed as sendClickSingleton. If starting that activity throws, the
 * entry is removed, the link opens through a plain VIEW intent and notifyClick is called here.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;

final class SmaatoWebViewClient extends WebViewClient {
    private SXmXaXaXtXoAdapter adapter;

    private SmaatoWebViewClient(SXmXaXaXtXoAdapter adapter) {
        this.adapter = adapter;
    }

    // package-visible entry point to the private constructor
    SmaatoWebViewClient(SXmXaXaXtXoAdapter adapter, byte marker) {
        this(adapter);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.adapter.notifyResult(true, view);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.adapter.activity != null) {
            AdAdapterRegistry.getInstance();

            // The key is this client's toString value, so repeated taps on one client reuse the
            // same map entry.
            String key = toString();
            try {
                Intent intent = new Intent(this.adapter.activity, AdWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("link", url);
                // Stored before startActivity, so the entry already exists when the key is
                // delivered.
                AdAdapterRegistry.getAdapterMap().put(key, this.adapter);
                bundle.putString("sendClickSingleton", key);
                intent.putExtras(bundle);
                this.adapter.activity.startActivity(intent);
            } catch (Exception e) {
                AdAdapterRegistry.getAdapterMap().remove(key);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.adapter.activity.startActivity(intent);
                this.adapter.notifyClick();
            }
        }
        // Always consumed so the banner WebView never navigates; without an activity the tap is
        // ignored.
        return true;
    }
}
