package com.selvevik.ad.adview;

import android.view.MotionEvent;
import android.view.View;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;

/**
 * A touch on the playing video is the ad click: the countdown pauses (the video pauses when the
 * click's page takes the focus) and the adapter opens its click link.
 */
final class VideoTouchListener implements View.OnTouchListener {

    private AdWebView host;

    VideoTouchListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only a press on a playing video counts; touches while it is paused or preparing do
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN && host.videoView.isPlaying()) {
            AdSendCounter.getInstance();
            AdAdapter adapter = (AdAdapter) AdSendCounter.getCountMap().get(host.sendCount);
            if (adapter != null) {
                // Set before the click so the countdown is already paused when the click's page
                // opens.
                host.updatePaused = true;
                adapter.onInterstitialVideoSendClick();
            }
        }
        // False lets the touch go on to the video view's own handling.
        return false;
    }
}
