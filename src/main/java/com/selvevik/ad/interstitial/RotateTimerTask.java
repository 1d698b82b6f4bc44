/*
 * Timer task created by scheduleRotate. It calls rotateAd with the stored type on the Timer's
 * thread and logs any exception instead of letting it escape.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.util.L;

import java.util.TimerTask;

final class RotateTimerTask extends TimerTask {
	private AdInterstitialCore core;
	private int rotateType = 0;

	public RotateTimerTask(AdInterstitialCore core, int rotateType) {
		this.core = core;
		this.rotateType = rotateType;
	}

	@Override
	public final void run() {
		try {
			core.rotateAd(rotateType);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full or video Core RotateTimerTask err:" + e);
		}
	}
}
