/*
 * Fetches the click log URL through BaiDuApiAdapter.getContent and only logs the response; a null
 * result logs nothing and nothing goes back to the adapter.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.util.L;

final class BaiDuClickLogRunnable implements Runnable {
	private BaiDuApiAdapter adapter;
	private String clickUrl;

	BaiDuClickLogRunnable(BaiDuApiAdapter adapter, String clickUrl) {
		this.adapter = adapter;
		this.clickUrl = clickUrl;
	}

	public final void run() {
		String result = BaiDuApiAdapter.getContent(adapter, this.clickUrl);
		if (result != null) {
			L.d("AdsMOGO SDK", "BaiDuApiAdapter load Clklogurl:"
					+ this.clickUrl + "," + result);
		}
	}
}
