/*
 * Runnable that RomSource hands to its scheduler after a stored hit. It reads romSource.nextSource
 * when it runs, not when it is created, and refreshes it if set.
 */
package com.selvevik.ad.controller.adsmogoconfigsource.sources;

import com.selvevik.ad.util.L;

final class ServiceCallTask implements Runnable {

    private RomSource romSource;

    public ServiceCallTask(RomSource romSource) {
        this.romSource = romSource;
    }

    @Override
    public final void run() {

        L.i("AdsMOGO SDK", "Runnable call service");
        if(romSource.nextSource != null) {
            romSource.nextSource.refreshConfig();
        }

    }
}
