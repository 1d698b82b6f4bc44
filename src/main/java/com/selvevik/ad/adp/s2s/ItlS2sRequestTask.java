/*
 * Runs the server request for an AdItlAdapter and routes the work by the parsed response. An empty
 * URL, an empty response body or a failed parse each report notifyResult(false). An entity whose
 * video type is 8 marks the ration as video and hands off to adapter.handler with message 1. Any
 * other entity marks the ration as non-video and shows the ad through s2sShowApiAd.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Message;
import android.text.TextUtils;

import com.selvevik.ad.util.L;

final class ItlS2sRequestTask implements Runnable {
	private AdItlAdapter adapter;

    ItlS2sRequestTask(final AdItlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        String url = adapter.getRequestUrl();

        L.e("AdsMOGO SDK", "自动优化 请求：" + url);
        if (TextUtils.isEmpty(url)) {
            adapter.notifyResult(false);
        } else {
            String content = adapter.postS2sRequest(url);

            if (TextUtils.isEmpty(content)) {
                L.e("AdsMOGO SDK", "S2s httpRequesGetHtml is null");
                adapter.notifyResult(false);
            } else {
                try {
                    // The parsed entity is stored on the adapter itself, so the handler path and
                    // s2sShowApiAd read it from there rather than getting it passed in.
                    adapter.s2sEntity = adapter.parseS2sXml(content);
                } catch (Exception e) {
                    // Resetting to null sends a parse exception down the same "S2sEntity is null"
                    // failure branch as a null parse result.
                    adapter.s2sEntity = null;
                    L.e("AdsMOGO SDK", "parseS2sXml err:" + e);
                    e.printStackTrace();
                }
                if (adapter.s2sEntity == null) {
                    L.e("AdsMOGO SDK", " S2sEntity is null");
                    adapter.notifyResult(false);
                } else if (adapter.s2sEntity.getVideoType() == 8) {
                    adapter.getRation().isVideo = 1;
                    // Only what = 1 is set; the adapter's handler decides what that message does
                    // with the entity already stored on the adapter.
                    Message msg = new Message();
                    msg.what = 1;
                    adapter.handler.sendMessage(msg);
                } else {
                    adapter.getRation().isVideo = 0;
                    AdItlAdapter.s2sShowApiAd(adapter);
                }
            }
        }
	}
}
