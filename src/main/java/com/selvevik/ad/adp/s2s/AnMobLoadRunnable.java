/*
 * Requests an ad for the ration's key through one adapter and, when the response status is 0 and
 * the layout exists, posts an AdapterStartTask for the target adapter onto the layout's handler.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;

import com.selvevik.ad.model.obj.Ration;

final class AnMobLoadRunnable implements Runnable {
	private AnMobAPIAdapter adapter;
	private AnMobAPIAdapter target;
	private Ration ration;
	
	public AnMobLoadRunnable(AnMobAPIAdapter adapter, AnMobAPIAdapter target,
			Ration ration) {
		this.adapter = adapter;
		this.target = target;
		this.ration = ration;

	}

	@Override
	public final void run() {
		AnMobAPIAdapter.requestAd(adapter, this.ration.key);
		// Any other status, or a missing layout or handler, posts nothing; requestAd must leave
		// adResponse set, since it is read without a null check.
		if (adapter.adResponse.status.equals("0") && adapter.adLayout != null) {
			Handler handler = adapter.adLayout.getHandler();
			if (handler != null) {
				handler.post(new AdapterStartTask(target));
			}
		}
	}
}
