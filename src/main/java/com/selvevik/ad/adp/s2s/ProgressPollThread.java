/*
 * While the adapter's video is marked started, sends message 1 to the adapter's UI handler about
 * once a second whenever the video is playing and not ended. The loop stops when videoStarted
 * turns false; any exception other than an interrupt ends the thread silently.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Message;

public final class ProgressPollThread extends Thread {
	private PublicCustomAdapter adapter;

	public ProgressPollThread(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	public final void run() {
		try {
			while (adapter.videoStarted) {
				if ((!adapter.videoEnded) && (this.adapter.videoView.isPlaying())) {
					try {
						Message msg = new Message();
						msg.what = 1;
						this.adapter.uiHandler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
