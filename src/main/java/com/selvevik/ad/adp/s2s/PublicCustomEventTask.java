package com.selvevik.ad.adp.s2s;

final class PublicCustomEventTask implements Runnable {
    private PublicCustomAdapter adapter;
    private String eventName = "";
    private String eventData = "";

    PublicCustomEventTask(PublicCustomAdapter adapter, String eventName, String eventData) {
        this.adapter = adapter;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public final void run() {
        PublicCustomAdapter.downloadFile(this.eventName, this.eventData);
    }
}
