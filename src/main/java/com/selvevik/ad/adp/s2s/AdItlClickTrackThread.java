package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

import java.util.HashMap;

/**
 * Sends the click URL with AuthKey and Signature headers.
 */
final class AdItlClickTrackThread extends Thread {
	
	private AdItlAdapter adapter;
	
	AdItlClickTrackThread(AdItlAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		String click_url = adapter.getClickUrl();
		L.e("AdsMOGO SDK","自动优化点击地址："+click_url);
		L.v("AdsMOGO SDK", "s2s click url:" + click_url);
		HashMap<String, String> headMap = new HashMap<String, String>();
		headMap.put("AuthKey", "mogo_sdk");
		// The signature is the MD5 of "320" followed by the app id, ration type, sid, ad key and
		// MAC id, all concatenated. The server must build the same string in the same order.
		String m1ds = "320" + adapter.appId + adapter.getRation().type + adapter.s2sEntity.getSid()
				+ adapter.adKey + adapter.macId;
		String sign = AdUtilTool.getMd5(m1ds);
		headMap.put("Signature", sign);
		AdNetWorkHelper netHelper = new AdNetWorkHelper();
		int statusCode = netHelper.getStatusCodeByGetType(click_url, headMap);
		L.v("AdsMOGO SDK", "s2s send StatusCode:" + statusCode);
	}
}
