package com.selvevik.ad.util;

import android.net.Uri;
import android.os.Build;

import com.selvevik.ad.model.obj.Update;

/**
 * Asks the update service in the background, at most once a day unless the check is manual, and
 * hands the Update (null when there is none) to the remind's handler.
 */
final class UpdateCheckRunnable implements Runnable {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

	private AdAppUpdateRemind remind;

	private UpdateCheckRunnable(AdAppUpdateRemind remind) {
		this.remind = remind;
	}

	// package-visible entry point to the private constructor
	UpdateCheckRunnable(AdAppUpdateRemind remind, byte marker) {
		this(remind);
	}

	@Override
	public final void run() {
		Update update = null;
		// A manual check ignores the interval; an automatic one within a day sends a null update.
		if (!remind.manualCheck
				&& System.currentTimeMillis() - AdAppUpdateRemind.getLastUpdateTime(remind) < CHECK_INTERVAL) {
			L.d("AdsMOGO SDK", "update checked less than a day ago");
		} else {
			// Stays 0 when the package info cannot be read, and 0 is what gets sent.
			int versionCode = 0;
			try {
				versionCode = remind.activity.getPackageManager()
						.getPackageInfo(remind.activity.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "update err>" + e);
			}
			String url = String.format(AdAppUpdateRemind.buildUpdateUrl(remind),
					remind.activity.getPackageName(), versionCode,
					AdAppUpdateRemind.obtainDeviceKey(remind, remind.activity),
					Uri.encode(AdAppUpdateRemind.getNetworkType(remind, remind.activity)),
					Build.VERSION.SDK_INT, AdUtil.VER);
			update = remind.parseUpdateJson(AdAppUpdateRemind.requestUpdateJson(remind, url));
			// Saved whatever parseUpdateJson returned, so an empty answer also waits a day.
			AdAppUpdateRemind.saveUpdateTime(remind);
		}
		// The handler always gets a message, with null when there is nothing to offer.
		remind.handler.sendMessage(remind.handler.obtainMessage(0, update));
	}
}
