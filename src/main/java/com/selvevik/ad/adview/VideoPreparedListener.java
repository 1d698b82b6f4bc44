package com.selvevik.ad.adview;

import android.media.MediaPlayer;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;

/**
 * The video is ready: the interstitial is shown, so its adapter reports success, and playback
 * and the countdown start.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private AdWebView host;

    VideoPreparedListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        AdSendCounter.getInstance();
        AdAdapter adapter = (AdAdapter) AdSendCounter.getCountMap().get(host.sendCount);
        // get, not remove: the adapter stays for the click and error paths. The playing check
        // keeps a second prepare from reporting success again.
        if (adapter != null && !host.playing) {
            adapter.onInterstitialVideoSendResult(true);
        }
        host.startPlayback();
    }
}
