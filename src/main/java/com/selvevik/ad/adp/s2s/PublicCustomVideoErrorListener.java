/*
 * On a playback error, reports a failed result, clears the view, marks the video inactive, hides
 * whichever video views exist and deletes the local file in a background thread.
 */
package com.selvevik.ad.adp.s2s;

import android.media.MediaPlayer;
import android.view.View;

import com.selvevik.ad.util.L;

final class PublicCustomVideoErrorListener implements MediaPlayer.OnErrorListener {
	
	final PublicCustomAdapter adapter;

	PublicCustomVideoErrorListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		L.e("AdsMOGO SDK", "Can not play video");
		adapter.notifyResult(false, null);
		adapter.configCenter.getView().removeAllViews();
		adapter.setVideoActive(false);
		if (adapter.videoCoverView != null){
			adapter.videoCoverView.setVisibility(View.GONE);
		}
		if (adapter.videoView != null) {
			adapter.videoView.setVisibility(View.GONE);
			adapter.setVideoCover(null);
		}
		new PublicCustomVideoCleanupThread(this).start();
		// Returning true tells the player the error is handled, so the completion listener is not
		// called afterwards.
		return true;
	}
}
