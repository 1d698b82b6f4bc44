/*
 * Load-progress callbacks that the core forwards to whichever of its two listeners is set.
 */
package com.selvevik.ad.interstitial;

public abstract interface AdReadyCoreListener {
	public abstract void onStartReady(String rationName);

	public abstract void onReadyed(String rationName);
}
