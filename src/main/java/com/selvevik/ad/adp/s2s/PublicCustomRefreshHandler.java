/*
 * Tells the adapter it is ready on every message, whatever its what value or payload.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.os.Message;

final class PublicCustomRefreshHandler extends Handler {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomRefreshHandler(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		adapter.notifyReady();
	}

}
