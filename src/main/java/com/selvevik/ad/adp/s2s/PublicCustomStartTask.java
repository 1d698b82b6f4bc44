package com.selvevik.ad.adp.s2s;

final class PublicCustomStartTask implements Runnable {
    private PublicCustomAdapter adapter;

    PublicCustomStartTask(PublicCustomAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        if (this.adapter.configCenter.getAdType() == 128) {
            this.adapter.notifyReady();
        } else {
            this.adapter.notifyResult(true, this.adapter.htmlWebView);
        }
    }
}
