/*
 * Stand-in for the Baidu ad SDK's interstitial callbacks (com.baidu.mobads.InterstitialAdListener),
 * which cannot be had here (see InterstitialAd).
 */
package com.baidu.mobads;

public interface InterstitialAdListener {
	void onAdClick(InterstitialAd ad);

	void onAdDismissed();

	void onAdFailed(String reason);

	void onAdPresent();

	void onAdReady();
}
