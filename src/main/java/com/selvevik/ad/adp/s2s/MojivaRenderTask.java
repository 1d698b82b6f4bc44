/*
 * Hands fetched HTML to the adapter's renderHtml on whatever thread runs it, which is the handler
 * thread it is posted to.
 */
package com.selvevik.ad.adp.s2s;

final class MojivaRenderTask implements Runnable {
		
	private MojivaAdapter adapter;
	
	private String html;
	
	public MojivaRenderTask(MojivaAdapter adapter, String html){
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public final void run() {
		adapter.renderHtml(html);
	}

}
