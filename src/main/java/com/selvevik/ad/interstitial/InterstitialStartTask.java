/*
 * Starts an AdStarter for the interstitial when the task runs.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.controller.startup.AdStarter;

final class InterstitialStartTask implements Runnable {
	private AdInterstitial interstitial;

	InterstitialStartTask(AdInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public final void run() {
		new AdStarter(interstitial).start();
	}
}
