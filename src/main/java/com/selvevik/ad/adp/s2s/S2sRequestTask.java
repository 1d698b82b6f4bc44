/*
 * Runs the s2s request for an AdS2sAdapter: it builds the URL, posts the request and parses the
 * XML reply into adapter.s2sEntity. An empty URL, an empty body or a failed parse report
 * notifyResult(false, null). An entity with a non-empty network list posts S2sFinishTask so those
 * networks are tried through S2sAdCore. An entity with a null or empty list reports notifyReady
 * directly.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.util.L;

final class S2sRequestTask implements Runnable {
	
	private AdS2sAdapter adapter;

    S2sRequestTask(final AdS2sAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        String url = adapter.getRequestUrl();
        L.e("AdsMOGO SDK", "自动优化 请求地址:" + url + ","
                + adapter.hashCode());
        if (TextUtils.isEmpty(url)) {
            adapter.notifyResult(false, null);
        } else {
            String content = adapter.postS2sRequest(url);
            if (TextUtils.isEmpty(content)) {
                L.e("AdsMOGO SDK", "S2s httpRequesGetHtml is null");
                adapter.notifyResult(false, null);
            } else {
                try {
                    adapter.s2sEntity = adapter.parseS2sXml(content);
                } catch (Exception e) {
                    // Resetting to null routes a parse exception into the same null-entity failure
                    // report as a null parse result.
                    adapter.s2sEntity = null;
                    L.e("AdsMOGO SDK", "parseS2sXml err:" + e);
                    e.printStackTrace();
                }
                if (adapter.s2sEntity == null) {
                    L.e("AdsMOGO SDK", " S2sEntity is null");
                    adapter.notifyResult(false, null);
                } else if (adapter.s2sEntity.getNetworks() != null) {
                	// A non-empty network list is asked in turn on the layout's UI thread, which
                	// is skipped if layout or its handler is null.
                	if (adapter.s2sEntity.getNetworks().size() > 0){
                		if(adapter.layout != null) {
							Handler handler = adapter.layout.getHandler();
							if(handler != null) {
								// No result is reported here; the posted finish task carries the
								// request on from the network list.
								handler.post(new S2sFinishTask(adapter));
							}
                		}
                	}else{
                		adapter.notifyReady();
                	}
                } else {
                	adapter.notifyReady();
                }
            }
        }
    }
}
