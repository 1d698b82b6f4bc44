/*
 * Relays AdRMWebView events to an AdS2sAdapter. Success and failure both report through
 * notifyResult with adapter.adGroup. Start and stop resume or pause rotation on the AdCore held
 * weakly by the adapter. Every other callback only logs and returns false.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.mriad.view.AdRMWebView.AdRmViewListener;
import com.selvevik.ad.util.L;

final class S2sRmViewListener implements AdRmViewListener {

	private AdS2sAdapter adapter;
	
	S2sRmViewListener(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleRequest(final String request) {
		L.d("AdsMOGO SDK", "s2s Rm mogo handleRequest");
	}

	@Override
	public final void onAdFailure() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdFailure");
		adapter.notifyResult(false, adapter.adGroup);
	}

	@Override
	public final void onAdStart() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdStart");
		// The core is held weakly; if it has been released, starting the ad leaves rotation
		// untouched.
		AdCore core = adapter.adsMogoCoreReference.get();
		if(core != null){
			// Passing false asks the core to resume rotation rather than rotate right away.
			core.startRotate(false);
		}
	}

	@Override
	public final void onAdStop() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdStop");
		AdCore core = adapter.adsMogoCoreReference.get();
		if(core != null){
			core.pauseRotate();
		}
	}

	@Override
	public final void onAdSucceed() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdSucceed");
		adapter.notifyResult(true, adapter.adGroup);
	}

	@Override
	public final boolean onDefaultClose() {
		// Unlike ItlRmViewListener, a default close here neither logs nor runs a close helper.
		return false;
	}

	@Override
	public final boolean onExpand() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onExpand");
		return false;
	}

	@Override
	public final boolean onExpandClose() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onExpandClose");
		return false;
	}

	@Override
	public final boolean onResize() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onResize");
		return false;
	}

	@Override
	public final boolean onResizeClose() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onResizeClose");
		return false;
	}

}
