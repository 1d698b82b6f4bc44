/*
 * Once the ad page finishes loading, reports a successful load to the adapter, then, if a reporter
 * is set, sends a show log with the response's sid and adid.
 */
package com.selvevik.ad.adp.s2s;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AnMobWebViewClient extends WebViewClient {
	private AnMobAPIAdapter adapter;

	private AnMobWebViewClient(AnMobAPIAdapter adapter) {
		this.adapter = adapter;
	}

	AnMobWebViewClient(AnMobAPIAdapter adapter, byte unused) {
		this(adapter);
	}

	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		AnMobAPIAdapter.sendResult(adapter, true, webView);
		if (adapter.reporter != null) {
			adapter.reporter.sendShowlog(adapter.adResponse.sid, adapter.adResponse.adid, "");
		}
	}

}
