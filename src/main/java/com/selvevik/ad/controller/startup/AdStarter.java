package com.selvevik.ad.controller.startup;

import com.selvevik.ad.interstitial.AdConfigInterface;

/**
 * The start-up job that the first banner or interstitial to get its config runs, once per process.
 */
public class AdStarter {
	private static boolean started = false;

	private final AdConfigInterface configInterface;

	public AdStarter(AdConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	public void start() {
		synchronized (AdStarter.class) {
			if (started || configInterface == null) {
				return;
			}
			started = true;
		}
	}
}
