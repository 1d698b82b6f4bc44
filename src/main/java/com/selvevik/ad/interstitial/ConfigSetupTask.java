/*
 * Builds a new AdConfigCenter for the interstitial from the constructor arguments, then schedules
 * InterstitialConfigTask at once to load the configuration. Type 1 selects fullscreen and type 3
 * selects video with an optional container view; any other type leaves setAdType uncalled.
 */
package com.selvevik.ad.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.selvevik.ad.controller.CountryCodeHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

import java.util.concurrent.TimeUnit;

final class ConfigSetupTask implements Runnable {
	private AdInterstitial interstitial;
	private Activity activity;
	private String appId;
	private boolean rotate;
	private int type;
	private ViewGroup view;

	public ConfigSetupTask(AdInterstitial interstitial, Activity activity, String appId, boolean rotate, int type, ViewGroup view) {
		this.interstitial = interstitial;
		this.activity = activity;
		this.appId = appId;
		this.rotate = rotate;
		this.type = type;
		this.view = view;
	}

	@Override
	public final void run() {
		// Replaces any config center from an earlier setup.
		this.interstitial.configCenter = new AdConfigCenter();
		interstitial.configCenter.setAppid(appId);
		if (type == 1) {
			interstitial.configCenter.setAdType(AdTargeting.GETINFO_FULLSCREEN_AD);
		} else if (type == 3) {
			interstitial.configCenter.setAdType(AdTargeting.GETINFO_VIDEO_AD);
			if (view != null) {
				interstitial.configCenter.setView(view);
			}
		}

		interstitial.configCenter.setRotate(rotate);

		// Express mode is switched on for every setup.
		interstitial.configCenter.setExpressMode(true);
		interstitial.configCenter.setCountryCode(CountryCodeHelper.getCountryCode(activity));
		interstitial.configCenter.setPngSize(AdScreenCalc.getPngSize(activity));
		L.d_developer("AdsMOGO SDK", "getInfo start");
		// A delay of 0 lets the scheduler run the load as soon as a thread is free.
		interstitial.scheduler.schedule(new InterstitialConfigTask(interstitial), 0L, TimeUnit.SECONDS);
	}
}
