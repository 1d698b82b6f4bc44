/*
 * Runnable that calls the adapter's renderHtml with its stored HTML when it runs.
 */
package com.selvevik.ad.adp.s2s;

final class MobFoxRenderTask implements Runnable {

	private MobFoxBannerApiAdapter adapter;

	private String html;

	MobFoxRenderTask(MobFoxBannerApiAdapter adapter, String html) {
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public final void run() {
		adapter.renderHtml(html);
	}
}
