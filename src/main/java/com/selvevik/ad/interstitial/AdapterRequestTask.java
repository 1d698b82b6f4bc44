/*
 * Posted to the host handler by rotateAd, so building the adapter and calling handle() run on that
 * handler's thread.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.model.obj.Ration;

final class AdapterRequestTask implements Runnable {
	private AdInterstitialCore core;
	private Ration ration;

	public AdapterRequestTask(AdInterstitialCore core, Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	@Override
	public final void run() {
		AdInterstitialCore.buildAndRequestAdapter(core, ration);
	}
}
