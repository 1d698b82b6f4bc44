/*
 * Sends a GET to each URL in the list on its own thread and logs each status code; a null or empty
 * list does nothing.
 */
package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

import java.util.ArrayList;

final class BeiJingUrlReportThread extends Thread {
	private ArrayList urls;

	public BeiJingUrlReportThread(ArrayList urls) {
		this.urls = urls;
	}

	public final void run() {
		if ((this.urls != null) && (this.urls.size() > 0)) {
			String[] urlArray = (String[]) this.urls
					.toArray(new String[this.urls.size()]);
			for (int i = 0; i < urlArray.length; i++) {
				// Caught per URL, so one failing request does not stop the rest.
				try {
					L.i("AdsMOGO SDK", "BeiJingMobile LoadUrl StatusCode:"
							+ new AdNetWorkHelper()
									.getStatusCodeByGetType(urlArray[i]));
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "BeiJingMobile banner LoadUrlThread err:"
							+ e);
				}
			}
		}
	}
}
