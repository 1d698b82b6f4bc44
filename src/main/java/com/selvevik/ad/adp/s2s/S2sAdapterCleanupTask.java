/*
 * Finishes the weakly referenced adapter and clears its cache if it is still reachable, then
 * clears the reference; a null reference does nothing.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.adapter.AdAdapter;

import java.lang.ref.WeakReference;

final class S2sAdapterCleanupTask implements Runnable {

	private WeakReference adapterRef;
	
	S2sAdapterCleanupTask(final WeakReference adapterReference) {
		adapterRef = adapterReference;
	}
	
	@Override
	public final void run() {
		if(adapterRef == null) {
			return;
		}
		
		final AdAdapter adapter = (AdAdapter) adapterRef.get();
		if (adapter != null) {
			adapter.finish();
			adapter.clearCache();
		}
		adapterRef.clear();
	}
	
}
