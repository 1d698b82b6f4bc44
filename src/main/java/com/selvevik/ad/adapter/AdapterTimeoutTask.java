/*
 * A TimerTask that calls requestTimeOut on the adapter it was built with when its timer fires.
 */
package com.selvevik.ad.adapter;

import java.util.TimerTask;

final class AdapterTimeoutTask extends TimerTask {
    
    private AdAdapter adapter;
    
    AdapterTimeoutTask(AdAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    
    @Override
    public final void run() {
        adapter.requestTimeOut();
    }

}
