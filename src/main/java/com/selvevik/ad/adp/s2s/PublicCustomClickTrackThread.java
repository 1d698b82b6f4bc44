/*
 * Reports one click point through the adapter's click URL format in a background GET and logs the
 * status code; a point of 12 and 34 is sent as "12,34".
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

final class PublicCustomClickTrackThread extends Thread {
	
	private PublicCustomAdapter adapter;
	
	private int clickX;
	
	private int clickY;

	PublicCustomClickTrackThread(PublicCustomAdapter adapter, int clickX, int clickY){
		this.adapter = adapter;
		this.clickX = clickX;
		this.clickY = clickY;
	}

	@Override
	public final void run() {
		int width = 320;
		int adType = adapter.getRation().type;
		String cid = adapter.customData.cid;
		String clickPoint = clickX + "," + clickY;
		// The fixed width of 320 comes first, then the app id, ad type, cid and point, in the
		// order the format expects.
		String clickUrl = String.format(adapter.clickUrlFormat, width, adapter.configCenter.getAppid(), adType, cid, clickPoint);
		int statusCode = new AdNetWorkHelper().getStatusCodeByGetType(clickUrl);
		L.i("AdsMOGO SDK", "tow Click url:" + clickUrl + ",StatusCode:" + statusCode);
	}
}
