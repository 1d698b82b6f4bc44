/*
 * Sends a second-click report on a background thread, carrying the touch position, and logs the
 * status code.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

final class S2sTwoClickThread extends Thread {

	private AdS2sAdapter adapter;
	private int posX, posY;
	
	S2sTwoClickThread(final AdS2sAdapter adapter, final int x, final int y) {
		super();
		this.adapter = adapter;
		posX = x;
		posY = y;
	}
	
	@Override
	public final void run() {
		String twoClickUrlFormat = AdS2sAdapter.getTwoClickFormat(adapter);
		// The arguments fill the adapter's format in order: 320, appid, ration type, nid, then the
		// position as "x,y". For example, posX 10 and posY 20 give "10,20".
		String twoClickUrl = String.format(twoClickUrlFormat, 
				320, 
				adapter.configCenter.getAppid(),
				adapter.getRation().type, 
				adapter.getRation().nid, 
				posX + "," + posY);
		
		L.i("AdsMOGO SDK", "tow Click url:" + twoClickUrl + ",StatusCode:" + 
				new AdNetWorkHelper().getStatusCodeByGetType(twoClickUrl));
	}
	
}
