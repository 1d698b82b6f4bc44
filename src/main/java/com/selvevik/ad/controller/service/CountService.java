package com.selvevik.ad.controller.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;

import java.util.HashMap;

/**
 * CPA counting: reports the install and the first run of an advertised app. Extras (the same
 * names UpdateService gets from AdUtilTool.startDownload; the house ad passes PublicCustom's
 * values under them):
 * <ul>
 * <li>"pkg" (String, cpapkg): the package to watch for; nothing is counted without it</li>
 * <li>"iurl" (String, cpaiurl): requested when that package is installed</li>
 * <li>"rurl" (String, cparurl): requested when the installed app is then started</li>
 * </ul>
 * The download itself ("durl", cpadurl) is reported by UpdateService once the file is stored.
 * A second start for the same package replaces the first, so each install is counted once.
 */
public class CountService extends Service {

	/**
	 * Maps a package name to the start intent that carries its URLs. onStartCommand and the
	 * receiver both run on the main thread, so no lock is used.
	 */
	private final HashMap<String, Intent> watched = new HashMap<String, Intent>();

	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a package: URI, the scheme-specific part is the package name.
			String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
			// The entry is removed, so a later install of the same package is not counted again.
			Intent extras = watched.remove(pkg);
			if (extras == null) {
				return;
			}
			final String iurl = extras.getStringExtra("iurl");
			String rurl = extras.getStringExtra("rurl");
			Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
			} else {
				// An app with no launch intent is not started, so its run is not reported.
				rurl = null;
			}
			final String runUrl = rurl;
			// The requests block, so they run off the main thread the receiver is on.
			new Thread(new Runnable() {
				public void run() {
					AdNetWorkHelper helper = new AdNetWorkHelper();
					if (!TextUtils.isEmpty(iurl)) {
						helper.getStatusCodeByGetType(iurl);
					}
					if (!TextUtils.isEmpty(runUrl)) {
						helper.getStatusCodeByGetType(runUrl);
					}
				}
			}).start();
			// The service stops once nothing is watched. A later start creates it again, together
			// with its receiver.
			if (watched.isEmpty()) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(installReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("pkg"))) {
			watched.put(intent.getStringExtra("pkg"), intent);
		}
		if (watched.isEmpty()) {
			stopSelf(startId);
		}
		// After a kill, the watch list is lost and is not restored.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(installReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
