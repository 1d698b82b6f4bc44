/*
 * Maps callbacks from the ad web view onto the adapter. Failure reports a failed result, success
 * reports the HTML web view for banners or readiness for full-screen ads, and default close shuts
 * the full-screen controller. Request, start and stop only log, and every boolean callback returns
 * false.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.mriad.view.AdRMWebView;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

final class PublicCustomRmListener implements AdRMWebView.AdRmViewListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomRmListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void handleRequest(String request) {
		L.d("AdsMOGO SDK", "s2s Rm mogo handleRequest");
	}

	@Override
	public final void onAdFailure() {
		L.d("AdsMOGO SDK", "s2s Rm mogo onAdFailure");
		adapter.notifyResult(false, null);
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
		L.d("AdsMOGO SDK", "publicCustom Rm mogo onAdSucceed");
		// On success, an ad type other than banner or full-screen gets no notification, so the
		// adapter is never told the ad loaded.
		if(adapter.configCenter.getAdType() == AdTargeting.GETINFO_PHONE_BANNER_AD){
			adapter.notifyResult(true, adapter.htmlWebView);
		}else if(adapter.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD){
			adapter.notifyReady();
		}
	}

	@Override
	public final boolean onDefaultClose() {
		if(adapter.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD){
			if(adapter.fullScreenController != null)
				adapter.fullScreenController.close();
		}
		// The result is false even after the controller has been closed.
		return false;
	}

	@Override
	public final boolean onExpand() {
		L.d("AdsMOGO SDK", "publicCustom Rm mogo onExpand");
		return false;
	}

	@Override
	public final boolean onExpandClose() {
		L.d("AdsMOGO SDK", "publicCustom Rm mogo onExpandClose");
		return false;
	}

	@Override
	public final boolean onResize() {
		L.d("AdsMOGO SDK", "publicCustom Rm mogo onResize");
		return false;
	}

	@Override
	public final boolean onResizeClose() {
		L.d("AdsMOGO SDK", "publicCustom Rm mogo onResizeClose");
		return false;
	}

}
