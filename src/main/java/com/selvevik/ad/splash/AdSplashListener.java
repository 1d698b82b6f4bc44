package com.selvevik.ad.splash;

/**
 * The host app's splash callbacks.
 */
public interface AdSplashListener {
	public void onSplashClose();
}
