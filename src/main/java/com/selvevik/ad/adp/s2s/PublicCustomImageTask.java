/*
 * Downloads the custom data's image link; the second argument is the app id with a fixed suffix
 * appended.
 */
package com.selvevik.ad.adp.s2s;

final class PublicCustomImageTask implements Runnable {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomImageTask(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.downloadBitmap(adapter.customData.imageLink, adapter.configCenter.getAppid() + "MOGO");
	}
}
