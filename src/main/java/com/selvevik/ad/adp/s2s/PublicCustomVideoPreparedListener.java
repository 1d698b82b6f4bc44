/*
 * On the first load, a prepared video makes the adapter report ready and resets the started flag
 * to false; later prepares do nothing.
 */
package com.selvevik.ad.adp.s2s;

import android.media.MediaPlayer;

final class PublicCustomVideoPreparedListener implements MediaPlayer.OnPreparedListener {

	private PublicCustomAdapter adapter;

	PublicCustomVideoPreparedListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		if(adapter.firstLoad){
			adapter.notifyReady();
			adapter.setVideoStarted(false);
		}
	}

}
