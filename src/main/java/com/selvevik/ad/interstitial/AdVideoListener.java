/*
 * Callbacks in video mode. onVideoError and OnVideoPlay return seconds until the next rotation,
 * under the same 0..600 rule as the interstitial listener.
 */
package com.selvevik.ad.interstitial;

public abstract interface AdVideoListener {

	public abstract int onVideoError();

	public abstract void onVideoStartLoading(String rationName);

	public abstract void onVideoLoadingFinished(String rationName);

	public abstract int OnVideoPlay(String rationName);

	public abstract void OnVideoEnd();

	public abstract void onVideoClickAd(String rationName);

	public abstract void onVideoRealClickAd(String rationName);

}
