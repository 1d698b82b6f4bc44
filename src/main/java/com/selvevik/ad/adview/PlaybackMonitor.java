/*
 * Background thread that loops while the host's playing flag stays true, posting a
 * CountdownUpdater to the host's handler and sleeping one second on each pass where the video is
 * playing and updates are not paused.
 */
package com.selvevik.ad.adview;

public final class PlaybackMonitor extends Thread{

	private AdWebView host;
	
    public PlaybackMonitor(AdWebView host) {
        this.host = host;
    }
   
    @Override
    public final void run() {
        try {
            while(host.playing) {
                if(!host.updatePaused && host.videoView.isPlaying()) {
                    try {
                        host.handler.post(new CountdownUpdater(host));
                        Thread.sleep(1000); // 倒计时：每秒更新一次界面
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
