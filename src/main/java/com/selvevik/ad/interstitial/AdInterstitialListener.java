/*
 * Callbacks that AdInterstitialCore makes in interstitial mode. onInterstitialFailed and
 * onInterstitialSucceed return the seconds until the next rotation; values outside 0..600 are
 * replaced with 10, and the success value is applied only after the ad closes.
 */
package com.selvevik.ad.interstitial;

import android.view.View;

import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;

public abstract interface AdInterstitialListener {
	public abstract int onInterstitialFailed();

	public abstract void onInterstitialReadyed(String rationName);

	public abstract void onInterstitialStartReady(String rationName);

	public abstract void onInterstitialClickAd(String rationName);

	public abstract boolean onInterstitialClickCloseButtonAd();

	public abstract void onInterstitialCloseAd(boolean isAutomaticClosing);

	public abstract View onInterstitialGetView();

	public abstract int onInterstitialSucceed(String rationName);

	public abstract Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platformEnum);

	public abstract void onInterstitialRealClickAd(String rationName);

}
