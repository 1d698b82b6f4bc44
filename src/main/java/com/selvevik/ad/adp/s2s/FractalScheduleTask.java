/*
 * Runnable that starts the adapter's ad request with the key of the ration given at construction;
 * ration.key is read only when the task runs.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.model.obj.Ration;

final class FractalScheduleTask implements Runnable {
    private FXrXaXcXtXaXlAdapter adapter;
    private Ration ration;

    public FractalScheduleTask(FXrXaXcXtXaXlAdapter adapter, Ration ration) {
        this.adapter = adapter;
        this.ration = ration;
    }

    @Override
    public final void run() {
        FXrXaXcXtXaXlAdapter.requestAd(this.adapter, this.ration.key);
    }
}
