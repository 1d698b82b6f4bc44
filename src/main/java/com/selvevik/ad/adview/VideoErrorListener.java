/*
 * Handles a video playback error by reporting failure to the adapter stored under the host's
 * sendCount, deleting the cached video file and finishing the page.
 */
package com.selvevik.ad.adview;

import android.media.MediaPlayer;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;
import com.selvevik.ad.util.L;

import java.io.File;

/**
 * The video can't be played: the adapter reports failure, the cached file (possibly broken) is
 * deleted and the page closes.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private AdWebView host;

    VideoErrorListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        L.e("AdsMOGO SDK", "Can not play video");
        AdSendCounter.getInstance();
        // The adapter is removed rather than only read, so it gets one failure report.
        AdAdapter adapter = (AdAdapter) AdSendCounter.getCountMap().remove(host.sendCount);
        if (adapter != null) {
            adapter.onInterstitialVideoSendResult(false);
        }
        AdWebView.setVideoPlaying(host, false);
        File localFile = new File(host.localVideoPath);
        if (localFile.exists()) {
            localFile.delete();
        }
        host.finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
