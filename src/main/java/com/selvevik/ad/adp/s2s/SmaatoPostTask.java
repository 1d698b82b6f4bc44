/*
 * Runnable that moves work onto the host handler: it posts a SmaatoRenderTask for target with the
 * HTML, and does nothing when the host has no handler. adapter only supplies the host; target
 * receives the HTML.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;

final class SmaatoPostTask implements Runnable {
    private SXmXaXaXtXoAdapter adapter;
    private SXmXaXaXtXoAdapter target;
    private String html;

    public SmaatoPostTask(SXmXaXaXtXoAdapter adapter, SXmXaXaXtXoAdapter target, String html) {
        this.adapter = adapter;
        this.target = target;
        this.html = html;
    }

    @Override
    public final void run() {
        Handler handler = this.adapter.host.getHandler();
        if (handler != null)
            handler.post(new SmaatoRenderTask(this.target, this.html));
    }
}
