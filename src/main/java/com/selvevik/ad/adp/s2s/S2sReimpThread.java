/*
 * Builds a reimp URL through AdS2sAdapter.buildReimpUrl from the adapter, the click flag and the
 * given URL, then sends a GET to it and logs the status code.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

final class S2sReimpThread extends Thread {

	private AdS2sAdapter adapter;
	private boolean clicked;
	private String url;
	
	S2sReimpThread(final AdS2sAdapter adapter, final boolean clicked, final String url) {
		super();
		this.adapter = adapter;
		this.clicked = clicked;
		this.url = url;
	}
	
	@Override
	public final void run() {
		// The boolean is passed as an int: clicked true gives 1, false gives 0.
		String reimpUrl = AdS2sAdapter.buildReimpUrl(adapter, clicked ? 1 : 0, url);
		L.e("AdsMOGO SDK", "自动优化 展示地址:" + adapter + "," + reimpUrl);
		L.i("AdsMOGO SDK", "s2s reimpUrl:" + reimpUrl);
		L.i("AdsMOGO SDK", "s2s reimp statusCode:" + 
				new AdNetWorkHelper().getStatusCodeByGetType(reimpUrl));
	}
	
}
