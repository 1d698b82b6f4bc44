/*
 * Carries the HTML built by BeiJingRequestRunnable onto the layout's handler and passes it to the
 * adapter's loadHtml.
 */
package com.selvevik.ad.adp.s2s;

final class BeiJingRenderRunnable implements Runnable {
	private BeiJingMobileApiAdapter adapter;

	private String html;

	public BeiJingRenderRunnable(BeiJingMobileApiAdapter adapter, String html) {
		this.adapter = adapter;
		this.html = html;
	}

	public void run() {
		BeiJingMobileApiAdapter.loadHtml(adapter, this.html);
	}
}
