/*
 * Runs a ConfigLoader for the interstitial; ConfigSetupTask schedules it once the config center
 * exists.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.controller.adsmogoconfigsource.ConfigLoader;

final class InterstitialConfigTask implements Runnable {
	private AdInterstitial interstitial;

	InterstitialConfigTask(AdInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public final void run() {
		new ConfigLoader(interstitial).load();
	}
}
