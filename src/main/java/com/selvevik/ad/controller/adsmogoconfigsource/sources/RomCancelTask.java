/*
 * TimerTask that RomSource schedules one second after a stored splash hit. It clears
 * AdUtil.splashRomFresh and cancels RomSource's timer.
 */
package com.selvevik.ad.controller.adsmogoconfigsource.sources;

import com.selvevik.ad.util.AdUtil;

import java.util.TimerTask;

final class RomCancelTask extends TimerTask {

    private RomSource romSource;

    RomCancelTask(RomSource romSource) {
        super();
        this.romSource = romSource;
    }

    @Override
    public final void run() {
        AdUtil.splashRomFresh = false;
        romSource.timer.cancel();
    }
}
