/*
 * Counts one click on a worker thread. The interstitial is held only weakly, so a pending count
 * does not keep it alive, and the count is skipped once it has been collected.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.controller.count.ClickCounter;
import com.selvevik.ad.model.obj.Ration;

import java.lang.ref.WeakReference;

final class ClickCountTask implements Runnable {
	private WeakReference reference;
	private Ration ration;

	public ClickCountTask(AdInterstitial interstitial, Ration ration) {
		this.reference = new WeakReference(interstitial);
		this.ration = ration;
	}

	@Override
	public final void run() {
		AdConfigInterface interstitial = (AdConfigInterface) reference.get();
		if (interstitial != null) {
			ClickCounter.countClick(interstitial, ration);
		}
	}
}
