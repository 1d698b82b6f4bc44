/*
 * On completion, stops the player, clears the config center's view, marks the video inactive,
 * hides the cover and video view, clears the cover and tells the adapter the interstitial closed.
 */
package com.selvevik.ad.adp.s2s;

import android.media.MediaPlayer;
import android.view.View;

final class PublicCustomVideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomVideoCompletionListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.stop();
		adapter.configCenter.getView().removeAllViews();
		adapter.setVideoActive(false);
		adapter.videoCoverView.setVisibility(View.GONE);
		adapter.videoView.setVisibility(View.GONE);
		adapter.setVideoCover(null);
		adapter.notifyInterstitialClosed();
	}

}
