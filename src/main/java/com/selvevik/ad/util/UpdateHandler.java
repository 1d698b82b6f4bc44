/*
 * Takes the message UpdateCheckRunnable sends, whose obj is an Update or null, and compares it
 * with the installed versionCode. Only a strictly higher code opens the dialog, and onUpdateFound
 * follows show() at once, before the user picks.
 */
package com.selvevik.ad.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selvevik.ad.model.obj.Update;

/**
 * On the UI thread: offers an Update newer than the installed version in a dialog whose OK
 * downloads it, and tells the listener either way.
 */
final class UpdateHandler extends Handler {
	private AdAppUpdateRemind remind;

	UpdateHandler(AdAppUpdateRemind remind) {
		// Bound to the main looper, so the dialog is built on the UI thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.remind = remind;
	}

	@Override
	public final void handleMessage(Message msg) {
		final Update update = (Update) msg.obj;
		// Stays MAX_VALUE when the lookup fails, so no versionCode can exceed it and onNoUpdate is
		// called, for example update 5 against MAX_VALUE.
		int installed = Integer.MAX_VALUE;
		if (update != null) {
			try {
				installed = remind.activity.getPackageManager()
						.getPackageInfo(remind.activity.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "update err>" + e);
			}
		}
		if (update == null || update.versionCode <= installed) {
			L.d("AdsMOGO SDK", "no newer version");
			if (remind.updateListener != null)
				remind.updateListener.onNoUpdate();
			return;
		}
		new AlertDialog.Builder(remind.activity)
				.setTitle(update.appName + " " + update.version)
				.setMessage(update.description)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AdUtilTool.startDownload(update.download_url, update.appName, remind.activity,
								null, null, null, null);
					}
				})
				.setNegativeButton("取消", null)
				.show();
		if (remind.updateListener != null)
			remind.updateListener.onUpdateFound(update);
	}
}
