/*
 * A TimerTask armed by the interstitial adapter on request success. When it fires, it clears the
 * adapter's close timer and then reports the interstitial as closed.
 */
package com.selvevik.ad.adapter;

import com.selvevik.ad.util.L;

import java.util.TimerTask;

final class CloseTimeoutTask extends TimerTask {
	private AdInterstitialCustomEventPlatformAdapter adapter;

	CloseTimeoutTask(AdInterstitialCustomEventPlatformAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		L.d("AdsMOGO SDK",
				"AdInterstitialCustomEventPlatform colseedTimeOut");
		adapter.cancelCloseTimer();
		adapter.notifyInterstitialClosed();
	}

}
