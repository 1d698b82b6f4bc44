/*
 * Posted to the host handler by releaseCurrentAdapter. If the adapter is still reachable it is
 * finished and its cache cleared, then the reference is cleared; a null reference does nothing.
 */
package com.selvevik.ad.interstitial;

import com.selvevik.ad.adapter.AdAdapter;

import java.lang.ref.WeakReference;

final class AdapterReleaseTask implements Runnable {
	private WeakReference reference;

	AdapterReleaseTask(WeakReference reference) {
		this.reference = reference;
	}

	@Override
	public final void run() {
		if (reference != null) {
			AdAdapter adapter = ((AdAdapter) reference.get());
			if (adapter != null) {
				adapter.finish();
				adapter.clearCache();
			}
			reference.clear();
		}
	}
}
