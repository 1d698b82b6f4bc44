/*
 * Runnable that calls AdS2sAdapter.finishAd on its adapter when a handler runs it.
 */
package com.selvevik.ad.adp.s2s;

final class S2sFinishTask implements Runnable {
	private AdS2sAdapter adapter;

	S2sFinishTask(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		AdS2sAdapter.finishAd(adapter);
	}
}
