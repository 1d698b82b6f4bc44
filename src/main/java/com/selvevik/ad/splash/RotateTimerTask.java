/*
 * Timer task that, on each run, passes its core and a rotation index of 0 to
 * AdSplashCore.rotateAd, catching any Exception so that a failed rotation does not escape into the
 * timer thread.
 */
package com.selvevik.ad.splash;

import com.selvevik.ad.util.L;

import java.util.TimerTask;

final class RotateTimerTask extends TimerTask {
    private AdSplashCore core;
    private int rotateIndex = 0;

    public RotateTimerTask(AdSplashCore core) {
        this.core = core;
        this.rotateIndex = 0;
    }

    @Override
    public final void run() {
        try {
            AdSplashCore.rotateAd(this.core, this.rotateIndex);
            return;
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "solash Core RotateTimerTask err:"
                    + e);
        }
    }
}
