package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

/**
 * Reports the touch position of a second click on a background thread.
 */
final class S2sTowClickThread extends Thread {

	private AdS2sAdapter adapter;
	private int posX, posY;
	
	S2sTowClickThread(final AdS2sAdapter ada, final int px, final int py) {
		super();
		adapter = ada;
		posX = px;
		posY = py;
	}
	
	@Override
	public final void run() {
		String towClickUrlFormat = AdS2sAdapter.getTowClickFormat(adapter);
		// Fields fill the format in order: 320, app id, ration type, nid, then "x,y".
		String towClickUrl = String.format(towClickUrlFormat, 
				320, 
				adapter.configCenter2.getAppid(),
				adapter.getRation().type, 
				adapter.getRation().nid, 
				posX + "," + posY);
		
		// The request is sent inside the log call, so removing the log drops the report.
		L.i("AdsMOGO SDK", "tow Click url:" + towClickUrl + ",StatusCode:" + 
				new AdNetWorkHelper().getStatusCodeByGetType(towClickUrl));
	}
	
}
