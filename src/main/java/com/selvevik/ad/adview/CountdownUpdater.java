/*
 * Runs on the UI thread, posted once a second by PlaybackMonitor, and writes the whole seconds
 * left in the host's video into countdownText, hiding it while the duration is not known.
 */
package com.selvevik.ad.adview;

import android.widget.TextView;

public final class CountdownUpdater implements Runnable {

	private AdWebView host;
	
    public CountdownUpdater(AdWebView host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        if(host.countdownText.getVisibility() == TextView.GONE)
        {
            host.countdownText.setVisibility(TextView.VISIBLE);
        }
        if(host.videoView != null && host.videoView.getDuration() > 0)
        {
            // Integer division truncates: with a duration of 15000 ms and a position of 4300 ms it
            // shows 10; a position past the end shows 0.
            if((host.videoView.getDuration() - host.videoView.getCurrentPosition()) >= 0) {
                host.countdownText.setText("剩余时间:"+((host.videoView.getDuration() - host.videoView.getCurrentPosition()) / 1000)+"秒");
            }else {
                host.countdownText.setText("剩余时间:"+0+"秒");
            }
        } else {
            host.countdownText.setVisibility(TextView.GONE);
        }
    }
}
