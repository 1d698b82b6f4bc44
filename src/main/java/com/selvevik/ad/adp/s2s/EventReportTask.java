package com.selvevik.ad.adp.s2s;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

/**
 * Reports one API ad event ("1" impression, "2" click) to the API server's event url.
 */
final class EventReportTask implements Runnable {
	private String type;
	private String appId;
	private String sid;

	EventReportTask(String type, String appId, String sid) {
		this.type = type;
		this.appId = appId;
		this.sid = sid;
	}

	/**
	 * This is a blocking GET, so run it off the UI thread. The status code is only logged, and a
	 * failed report is not retried.
	 */
	@Override
	public final void run() {
		String url = String.format(APIAdapter.eventUrlTemplate, type, appId, sid);
		L.i("AdsMOGO SDK", "API event url:" + url + ",StatusCode:"
				+ new AdNetWorkHelper().getStatusCodeByGetType(url));
	}
}
