package com.selvevik.ad.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the extra "mogo_link" ("mogo_title" names it) into the download folder in
 * the background, reports the extra "durl" when the file is stored, hands the file to the system
 * installer and passes "pkg", "iurl" and "rurl" on to CountService, which reports the install and
 * the first run. A missing or failing link is logged; the service then stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Network and file work leave the main thread. stopSelf(startId) stops only if no later
		// start came in, so parallel downloads can finish.
		new Thread(new Runnable() {
			public void run() {
				if (intent != null) {
					download(intent);
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(Intent intent) {
		String link = intent.getStringExtra("mogo_link");
		String title = intent.getStringExtra("mogo_title");
		if (TextUtils.isEmpty(link)) {
			L.e("AdsMOGO SDK", "UpdateService: no download link for " + title);
			return;
		}
		String name = Uri.parse(link).getLastPathSegment();
		// A link whose last segment is not an .apk is stored under the title; a null title gives
		// "null.apk".
		if (name == null || !name.toLowerCase().endsWith(".apk")) {
			name = title + ".apk";
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The result is ignored; a folder that cannot be written fails at FileOutputStream and
		// ends up in the catch.
		dir.mkdirs();
		File apk = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			// The partial file is deleted, so the installer never gets it.
			apk.delete();
			L.e("AdsMOGO SDK", "UpdateService: download of " + link + " failed", e);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		L.i("AdsMOGO SDK", "UpdateService: stored " + apk);
		String durl = intent.getStringExtra("durl");
		if (!TextUtils.isEmpty(durl)) {
			new AdNetWorkHelper().getStatusCodeByGetType(durl);
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("pkg"))) {
			// CountService gets every extra of this intent and reads pkg, iurl and rurl under the
			// same names. It is started before the installer, so it is already watching when the
			// install lands.
			startService(new Intent(this, CountService.class).putExtras(intent));
		}
		try {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "UpdateService: no installer for " + apk, e);
		}
	}
}
