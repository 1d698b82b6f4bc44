/*
 * Runnable that passes the stored HTML to renderHtml on the stored adapter; SmaatoPostTask posts
 * it to the host handler.
 */
package com.selvevik.ad.adp.s2s;

final class SmaatoRenderTask implements Runnable {
    private SXmXaXaXtXoAdapter adapter;
    private String html;

    public SmaatoRenderTask(SXmXaXaXtXoAdapter adapter, String html) {
        this.adapter = adapter;
        this.html = html;
    }

    @Override
    public final void run() {
        this.adapter.renderHtml(this.html);
    }
}
