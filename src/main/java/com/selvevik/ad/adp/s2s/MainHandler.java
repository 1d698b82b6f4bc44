package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 (sent by the request task on the video path) makes the adapter ready on the UI
 * thread.
 */
final class MainHandler extends Handler {

	private AdItlAdapter adapter;

	MainHandler(AdItlAdapter adapter) {
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Other message codes are ignored. The main looper runs notifyReady on the UI thread,
		// whatever thread sends the message.
		if (msg.what == 1) {
			adapter.notifyReady();
		}
	}
}
