/*
 * Runs on the new thread that sendRequest starts, handing the params and the context to a fresh
 * AdTrackingReporter; the context may be null.
 */
package com.selvevik.ad.interstitial;

import android.content.Context;

final class RequestSendTask implements Runnable {
	private AdRequestParams requestParams;
	private Context context;

	public RequestSendTask(AdRequestParams requestParams, Context context) {
		this.requestParams = requestParams;
		this.context = context;
	}

	@Override
	public final void run() {
		AdTrackingReporter reporter = new AdTrackingReporter();
		reporter.reportStatus(requestParams, context);
	}
}
