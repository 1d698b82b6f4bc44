/*
 * Stand-in for the Baidu ad SDK's banner service (com.baidu.mobads.AdService), which cannot be had
 * here. It is compiled with the library so that its Baidu adapter compiles, and left out of the
 * library jar: a host app that uses Baidu brings the real SDK.
 *
 * new AdService(activity, container, lp, listener) asks the Baidu ad server
 * (http://mobads.baidu.com/ad) for a banner with the credentials set through AdView.setAppSid /
 * setAppSec. An answer {"title": ..., "url": ...} becomes an AdView placed in the container with
 * lp, then onAdReady; anything else (no answer, empty, not that JSON) is onAdFailed. Callbacks run
 * on the UI thread.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AdService {

	static String channelId = "";

	public static void setChannelId(String id) {
		channelId = id;
	}

	public AdService(final Activity activity, final RelativeLayout container,
			final RelativeLayout.LayoutParams lp, final AdViewListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject ad = request(AdView.appSid, AdView.appSec, "banner");
					handler.post(new Runnable() {
						public void run() {
							AdView view = new AdView(activity, ad, listener);
							container.addView(view, lp);
							listener.onAdReady(view);
							listener.onAdShow(ad);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onAdFailed(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/** One ad from the server; throws when there is none. */
	static JSONObject request(String sid, String sec, String kind) throws Exception {
		String url = "http://mobads.baidu.com/ad?appsid=" + URLEncoder.encode(String.valueOf(sid), "UTF-8")
				+ "&appsec=" + URLEncoder.encode(String.valueOf(sec), "UTF-8")
				+ "&chid=" + URLEncoder.encode(channelId, "UTF-8") + "&kind=" + kind;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200) {
				throw new Exception("no ad: HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			JSONObject ad = new JSONObject(out.toString("UTF-8"));
			if (TextUtils.isEmpty(ad.optString("title")) || TextUtils.isEmpty(ad.optString("url"))) {
				throw new Exception("no ad");
			}
			return ad;
		} finally {
			conn.disconnect();
		}
	}
}
