/*
 * A finished page reports success with the adapter's container. Every link load is intercepted and
 * opened in the in-app browser activity, falling back to the system view intent if that activity
 * cannot start.
 */
package com.selvevik.ad.adp.s2s;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.util.L;

final class MojivaWebViewClient extends WebViewClient {
	
	private MojivaAdapter adapter;

	private MojivaWebViewClient(MojivaAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Package callers build the client through this overload; the byte argument is ignored.
	 */
	MojivaWebViewClient(MojivaAdapter adapter, byte unused) {
		this(adapter);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		adapter.notifyResult(true, adapter.adContainer);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if(adapter.activity != null && !TextUtils.isEmpty(url)){
			AdAdapterRegistry.getInstance();
			// This object's default identity string is the registry key the launched activity
			// receives under sendClickSingleton to look up the adapter.
			String sendClickSingleton = this.toString();
			try{
				Intent intent = new Intent(adapter.activity, AdWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", url);
				AdAdapterRegistry.getAdapterMap().put(sendClickSingleton, adapter);
				bundle.putString("sendClickSingleton", sendClickSingleton);
				intent.putExtras(bundle);
				adapter.activity.startActivity(intent);
			}catch(Exception e){
				try {
					// The entry is removed when the in-app activity fails to start, so no adapter
					// stays mapped under a key nothing will read.
					AdAdapterRegistry.getAdapterMap().remove(sendClickSingleton);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					adapter.activity.startActivity(intent);
					adapter.onPageComplete();
				} catch (Exception e1) {
					L.e("AdsMOGO SDK", "mojiva open err:" + e1);
				}
			}
		}
		// Returning true for every URL, even with no activity or an empty URL, keeps the web view
		// from loading the link itself.
		return true;
	}
	
}
