/*
 * Runnable that calls AXdXCXhXiXnXaApiAdapter.handleTimeout with the stored adapter; the
 * two-argument constructor ignores its byte and only delegates to the private one.
 */
package com.selvevik.ad.adp.s2s;

final class AdChinaTimeoutTask implements Runnable {
    private AXdXCXhXiXnXaApiAdapter adapter;

    private AdChinaTimeoutTask(AXdXCXhXiXnXaApiAdapter adapter) {
        this.adapter = adapter;
    }

    // package-visible entry point to the private constructor
    AdChinaTimeoutTask(AXdXCXhXiXnXaApiAdapter adapter, byte marker) {
        this(adapter);
    }

    @Override
    public final void run() {
        AXdXCXhXiXnXaApiAdapter.handleTimeout(this.adapter);
    }
}
