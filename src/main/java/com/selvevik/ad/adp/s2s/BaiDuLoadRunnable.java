/*
 * Loads the adapter's ad page, reading currentAd when run, not when constructed.
 */
package com.selvevik.ad.adp.s2s;

final class BaiDuLoadRunnable implements Runnable {
	private BaiDuApiAdapter adapter;

	BaiDuLoadRunnable(BaiDuApiAdapter adapter) {
		this.adapter = adapter;
	}

	public final void run() {
		BaiDuApiAdapter.loadAdPage(adapter, adapter.currentAd);
	}
}
