/*
 * Relays events from an AdRMWebView to an AdItlAdapter. Failure reports notifyResult(false) and
 * success reports notifyReady(). A default close runs the adapter's rmCloseHelper when one is set.
 * The other callbacks only log, and every boolean callback returns false.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.mriad.view.AdRMWebView.AdRmViewListener;
import com.selvevik.ad.util.L;

final class ItlRmViewListener implements AdRmViewListener {
	
	/**
	 * Never null-checked, so the adapter must be non-null before onAdFailure, onAdSucceed or
	 * onDefaultClose is called.
	 */
	private AdItlAdapter adapter;

	ItlRmViewListener(final AdItlAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleRequest(final String request) {
		L.d("AdsMOGO SDK", "s2s Rm mogo handleRequest");
	}

	@Override
	public final void onAdFailure() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdFailure");
		adapter.notifyResult(false);
	}

	@Override
	public final void onAdStart() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdStart");
	}

	@Override
	public final void onAdStop() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdStop");
	}

	@Override
	public final void onAdSucceed() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdSucceed");
		adapter.notifyReady();
	}

	@Override
	public final boolean onDefaultClose() {
		// rmCloseHelper is optional: when it is null, a default close does nothing beyond
		// returning false.
		if (adapter.rmCloseHelper != null) {
			adapter.rmCloseHelper.close();
		}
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
