package com.selvevik.ad.adp.s2s;

/**
 * Builds and loads the ad view on the UI thread.
 */
final class ShowAdRunnable implements Runnable {

	private AdItlAdapter adapter;

	ShowAdRunnable(AdItlAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		// Posted rather than called directly, because loadAdView builds views and needs the UI
		// thread.
		AdItlAdapter.loadAdView(adapter);
	}
}
