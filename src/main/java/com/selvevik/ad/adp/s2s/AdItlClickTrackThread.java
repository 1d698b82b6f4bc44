/*
 * Sends one click-tracking GET on its own thread: the adapter's click URL goes out with an AuthKey
 * header and a Signature header that holds the MD5 of several adapter fields, and the returned
 * status code is only logged.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

import java.util.HashMap;

final class AdItlClickTrackThread extends Thread {
	
	private AdItlAdapter adapter;
	
	AdItlClickTrackThread(AdItlAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		String clickUrl = adapter.getClickUrl();
		L.e("AdsMOGO SDK","自动优化点击地址："+clickUrl);
		L.v("AdsMOGO SDK", "s2s click url:" + clickUrl);
		HashMap<String, String> headMap = new HashMap<String, String>();
		headMap.put("AuthKey", "mogo_sdk");
		// The fields are joined with no separators, so changing their order or adding a field
		// changes the digest.
		String signatureSource = "320" + adapter.appId + adapter.getRation().type + adapter.s2sEntity.getSid()
				+ adapter.adKey + adapter.macId;
		headMap.put("Signature", AdUtilTool.getMd5(signatureSource));
		int statusCode = new AdNetWorkHelper().getStatusCodeByGetType(clickUrl, headMap);
		L.v("AdsMOGO SDK", "s2s send StatusCode:" + statusCode);
	}
}
