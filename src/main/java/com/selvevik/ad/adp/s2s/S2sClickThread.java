/*
 * Sends an s2s click report on a background thread. It issues a GET to the adapter's click URL
 * with an AuthKey header and a signature header, then logs the status code.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

import java.util.HashMap;

final class S2sClickThread extends Thread {

	private AdS2sAdapter adapter;
	
	S2sClickThread(final AdS2sAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		String clickUrl = adapter.getClickUrl();
		L.e("AdsMOGO SDK", "自动优化 点击地址:" + clickUrl + "," + adapter.hashCode());
		L.v("AdsMOGO SDK", "s2s click url:" + clickUrl);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("AuthKey", "mogo_sdk");
		// The signature is the MD5 of a fixed-order concatenation: "320", macId, ration type,
		// entity sid, deviceId and appKey. s2sEntity must be non-null.
		headers.put("Signature", AdUtilTool.getMd5("320" + 
											   adapter.macId +
											   adapter.getRation().type +
											   adapter.s2sEntity.getSid() +
											   adapter.deviceId + 
											   adapter.appKey));
		L.v("AdsMOGO SDK", "s2s send StatusCode:" + 
				new AdNetWorkHelper().getStatusCodeByGetType(clickUrl, headers));
	}
	
}
