/*
 * A Runnable posted to the config Handler so that notifyReady runs on that handler's thread.
 */
package com.selvevik.ad.adapter;

final class ReadyNotifyTask implements Runnable {
	private AdInterstitialCustomEventPlatformAdapter adapter;

	ReadyNotifyTask(AdInterstitialCustomEventPlatformAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.notifyReady();
	}

}
