/*
 * Runnable whose only job is to call loadAdPage on the adapter given at construction.
 */
package com.selvevik.ad.adp.s2s;

final class AdapterStartTask implements Runnable {
	public AdapterStartTask(AnMobAPIAdapter adapter) {
		this.adapter = adapter;
	}
	private AnMobAPIAdapter adapter;

	@Override
	public final void run() {
		adapter.loadAdPage();
	}
}
