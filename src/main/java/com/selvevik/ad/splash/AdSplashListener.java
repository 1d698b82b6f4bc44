package com.selvevik.ad.splash;

/**
 * The host app's splash callbacks, on the UI thread.
 */
public interface AdSplashListener {
	/** The splash is on screen. */
	public void onSplashSucceed();

	/** There is no splash to show (no config, no ad, or the cached one is missing or expired). */
	public void onSplashFailed();

	/** The splash is over: its time is up, or BACK closed the page its click opened. */
	public void onSplashClose();
}
