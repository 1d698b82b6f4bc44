/*
 * Handles the OK button of the download dialog built in AnMobActionListener.downloadApp: it starts
 * UpdateService for the url, or opens the url with a view intent if that fails, and reports the
 * click through the listener's adapter either way. Unlike the no-dialog path, it marks the request
 * with an isAduu extra rather than the aduuValidaction one.
 */
package com.selvevik.ad.adp.s2s;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.util.L;

final class ConfirmDownloadListener implements
		DialogInterface.OnClickListener {
	private AnMobActionListener listener;

	private String url;

	ConfirmDownloadListener(AnMobActionListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			Intent serviceIntent = new Intent(listener.adapter.context,
					UpdateService.class);
			serviceIntent.putExtra("mogo_title", "APK");
			serviceIntent.putExtra("mogo_link", url);
			serviceIntent.putExtra("isAduu", true);
			listener.adapter.context.startService(serviceIntent);
			listener.adapter.handleClick();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adsmogo not UpdateService");
			Intent browserIntent = new Intent();
			browserIntent.setAction("android.intent.action.VIEW");
			browserIntent.setData(Uri.parse(url));
			listener.adapter.context.startActivity(browserIntent);
			listener.adapter.handleClick();
		}
	}
}
