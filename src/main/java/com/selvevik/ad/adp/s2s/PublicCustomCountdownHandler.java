/*
 * On message 1, shows the video cover with the remaining whole seconds while the video reports a
 * positive duration, and hides the cover otherwise.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PublicCustomCountdownHandler extends Handler {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomCountdownHandler(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (adapter.videoCoverView.getVisibility() == View.GONE) {
				adapter.videoCoverView.setVisibility(View.VISIBLE);
			}
			if (adapter.videoView.getDuration() > 0) {
				if (adapter.videoView.getDuration()
						- adapter.videoView.getCurrentPosition() >= 0) {
					// Integer division truncates, so 4999 ms left shows 4 seconds. A negative
					// remainder takes the else branch and shows 0.
					long secondsLeft = (adapter.videoView.getDuration() - adapter.videoView
							.getCurrentPosition()) / 1000;
					adapter.videoCoverView.setText("剩余时间:" + secondsLeft+"秒");
				} else {
					adapter.videoCoverView.setText("剩余时间:0秒");
				}
			} else {
				adapter.videoCoverView.setVisibility(View.GONE);
			}
			break;
		}
	}

}
