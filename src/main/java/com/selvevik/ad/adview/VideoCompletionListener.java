package com.selvevik.ad.adview;

import android.media.MediaPlayer;

/**
 * The video played to its end: reported and closed as the close button does.
 */
final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private AdWebView host;

    VideoCompletionListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Reuses the close button's listener, so completion and a manual close take the same path.
        new CloseClickListener(host).onClick(host.videoView);
    }
}
