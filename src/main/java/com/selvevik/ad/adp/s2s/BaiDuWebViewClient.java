/*
 * Hooks the ad WebView: signals readiness when a page finishes and routes every link tap by the
 * ad's action code instead of letting the WebView navigate.
 */
package com.selvevik.ad.adp.s2s;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.model.obj.Baidu;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;

final class BaiDuWebViewClient extends WebViewClient {
	private BaiDuApiAdapter adapter;
	private Baidu ad;

	BaiDuWebViewClient(BaiDuApiAdapter adapter, Baidu ad) {
		this.adapter = adapter;
		this.ad = ad;
	}

	public final void onPageFinished(WebView view, String url) {
		// Only ad type 128 notifies readiness here; other types get no signal from this client.
		if (adapter.configCenter.getAdType() == 128) {
			BaiDuApiAdapter.notifyReady(adapter);
		}
		super.onPageFinished(view, url);
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (this.ad != null) {
			switch (this.ad.getAct()) {
			case 1:
				BaiDuApiAdapter.openClickUrl(adapter, url);
				break;
			case 2:
				try {
					AdUtilTool.downloadAPK(adapter.getRation().type, null, url,
							this.ad.getAppName(), adapter.context);
					adapter.handleClick();
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "baidu download err:" + e);
				}
				break;
			}
		}
		// Always true, so the WebView never loads the tapped URL itself; with a null ad or an act
		// other than 1 or 2 the tap does nothing.
		return true;
	}

}
