/*
 * When the dialog button it is attached to is pressed, starts a download with the custom data's
 * link, app name, package and tracking URLs. It then counts the click, starts the count service
 * for the ration's type and checks for a repeated app, in that order.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;

import com.selvevik.ad.util.AdUtilTool;

final class PublicCustomDownloadListener implements DialogInterface.OnClickListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomDownloadListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AdUtilTool.startDownload(adapter.customData.link
				, adapter.customData.appName
				, adapter.activity
				, adapter.customData.cpapkg, adapter.customData.cpaiurl
				, adapter.customData.cparurl, adapter.customData.cpadurl);
		adapter.sendClickCount();
		adapter.startCountService(adapter.getRation().type);
		adapter.checkRepeatApp();
	}
}
