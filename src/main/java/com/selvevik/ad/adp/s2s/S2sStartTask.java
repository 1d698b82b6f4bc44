/*
 * Runnable that calls AdS2sAdapter.startAdapter on its adapter when a handler runs it.
 */
package com.selvevik.ad.adp.s2s;

final class S2sStartTask implements Runnable {
	private AdS2sAdapter adapter;

	S2sStartTask(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		AdS2sAdapter.startAdapter(adapter);
	}
}
