/*
 * Removes the given ad view from the core's layout. It reads adLayout when it runs, not when it is
 * created, and does nothing if the layout or the view is null.
 */
package com.selvevik.ad.adp.s2s;

import android.view.ViewGroup;

import com.selvevik.ad.util.L;

final class S2sRemoveViewTask implements Runnable {
	private S2sAdCore core;
	private ViewGroup group;

	public S2sRemoveViewTask(final S2sAdCore core, final ViewGroup adView) {
		this.core = core;
		group = adView;
	}

	@Override
	public final void run() {
		if (core.adLayout == null)  {
			return;
		}
		if(core.adLayout != null && group != null){
			L.i("AdsMOGO SDK", "RemoveAdView>" + group);
			core.adLayout.removeView(group);
		}
	}
}
