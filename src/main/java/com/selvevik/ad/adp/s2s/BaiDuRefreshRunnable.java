/*
 * Starts a new ad request on the given adapter when run.
 */
package com.selvevik.ad.adp.s2s;

final class BaiDuRefreshRunnable implements Runnable {
	private BaiDuApiAdapter adapter;

	BaiDuRefreshRunnable(BaiDuApiAdapter adapter) {
		this.adapter = adapter;
	}

	public final void run() {
		BaiDuApiAdapter.requestAd(adapter);
	}

}
