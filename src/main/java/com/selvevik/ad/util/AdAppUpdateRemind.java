/*
 * Runs an app-update check. checkUpdate and manualCheckUpdate record which kind of check it is in
 * manualCheck and then start a background thread running UpdateCheckRunnable. The static helpers
 * take this instance as an argument: they build a request URL on a random domain, fetch the JSON
 * reply and parse it into an Update, build a device key, report the network type, and read or
 * write the last check time in the SharedPreferences named by prefsName. The handler is an
 * UpdateHandler that is given this instance.
 */
package com.selvevik.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selvevik.ad.controller.listener.AdUpdateListener;
import com.selvevik.ad.model.obj.Update;

import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AdAppUpdateRemind {
	Handler handler = new UpdateHandler(this);
	Activity activity;
	String prefsName;
	AdUpdateListener updateListener;
	String pendingTag;
	// True for a check started by manualCheckUpdate and false for checkUpdate; both methods set it
	// before the thread starts, so the new thread sees the value.
	boolean manualCheck;

	public AdAppUpdateRemind(Activity activity, String prefsName) {
		this.activity = activity;
		this.prefsName = prefsName;
	}

	public AdAppUpdateRemind(Activity activity, String prefsName,
			AdUpdateListener updateListener) {
		this(activity, prefsName);
		this.updateListener = updateListener;
	}

	// Builds the key as the device ID, padded with '0' to at least 15 characters, followed by the
	// MAC address with colons removed, or twelve zeros if the MAC is empty; without the
	// phone-state permission and with MAC aa:bb:cc:dd:ee:ff the result is fifteen zeros then
	// aabbccddeeff.
	private static String getDeviceKey(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService("phone");
		StringBuffer buffer = new StringBuffer();
		try {
			if (GetUserInfo.isPermission(context, "android.permission.READ_PHONE_STATE"))
				buffer.append(telephonyManager.getDeviceId());
			// Padding only lengthens the ID; an ID longer than 15 characters is kept whole, so the
			// key length varies.
			while (buffer.length() < 15)
				buffer.append("0");
			String mac = GetUserInfo.getIDByMAC(context);
			if (!TextUtils.isEmpty(mac))
				mac = mac.replace(":", "");
			else
				mac = "000000000000";
			buffer.append(mac);
		} catch (Exception e) {
			e.printStackTrace();
			L.w("AdsMOGO SDK", "Failed to take mac as IMEI");
		}
		// Appending a null String to a StringBuffer writes the text null, so a null device ID
		// becomes null plus eleven zeros, and this replace turns it into fifteen zeros.
		return buffer.toString().replace("null", "0000");
	}

	// Mobile networks report as "2g/3g"; everything else counts as wifi
	static String getNetworkType(AdAppUpdateRemind remind, Context context) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context
				.getSystemService("connectivity")).getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			int type = activeNetworkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE)
				return "2g/3g";
			if (type == ConnectivityManager.TYPE_WIFI)
				return "wifi";
		}
		return "wifi";
	}

	static String requestUpdateJson(AdAppUpdateRemind remind, String url) {
		return fetchUpdateJson(url);
	}

	// Returns the body only for a 200 response with a non-null entity; it returns null for any
	// other status, a null entity, a body that equals ["empty"] once newlines are removed, or any
	// exception. This client sets no explicit timeouts.
	private static String fetchUpdateJson(String url) {
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			L.i("AdsMOGO SDK", "update get url:" + url);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient
					.execute(httpGet);
			L.d("AdsMOGO SDK", httpResponse.getStatusLine().toString());
			HttpEntity httpEntity = httpResponse.getEntity();
			if (null != httpEntity)
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					L.v("AdsMOGO SDK", "updata StatusCode 200");
					String json = EntityUtils.toString(httpEntity);
					L.i("AdsMOGO SDK", "update Json:" + json);
					// Newlines are removed only for the comparison, so ["empty"] split over
					// several lines still counts as empty, while a real result keeps its original
					// text.
					String singleLine = json.replace("\n", "");
					if (singleLine.equals("[\"empty\"]"))
						L.e("AdsMOGO SDK", "updata return null");
					else
						result = json;
				} else {
					L.e("AdsMOGO SDK", "updata StatusCode not 200");
					// The finally block still runs after this return, so the client is shut down
					// on this path too.
					return null;
				}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "httpGet Exception msg is "
					+ e.getMessage());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	// Maps the keys pk, vnu, des, url, vna and dt onto the Update; if any of them is missing or
	// has the wrong type, the outer catch makes the whole call return null. The ut key is optional
	// and its own catch leaves the field at its default. appName comes from the host app's own
	// package label, not from the JSON.
	final Update parseUpdateJson(String jsonString) {
		Update update = null;
		if (jsonString == null) {
			L.e("AdsMOGO SDK", "AdAppUpdateRemind jsonString is null");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				L.v("AdsMOGO SDK", "parseUpdateJsonString");
				Update parsedUpdate = new Update();
				parsedUpdate.packageName = jsonObject.getString("pk");
				parsedUpdate.versionCode = jsonObject.getInt("vnu");
				parsedUpdate.description = jsonObject.getString("des");
				parsedUpdate.download_url = jsonObject.getString("url");
				parsedUpdate.version = jsonObject.getString("vna");
				parsedUpdate.date = jsonObject.getString("dt");
				try {
					parsedUpdate.ut = jsonObject.getInt("ut");
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "update err>" + e);
				}
				try {
					parsedUpdate.appName = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).applicationInfo
							.loadLabel(activity.getPackageManager()).toString();
				} catch (PackageManager.NameNotFoundException e) {
					L.e("AdsMOGO SDK", "update err>" + e);
				}
				// Set only after every required field has parsed, so the caller never gets a
				// partly filled Update.
				update = parsedUpdate;
			} catch (Exception e) {
				L.e("AdsMOGO SDK",
						"Caught JSONException in parseUpdateJsonString()",
						e);
			}
		}
		return update;
	}

	// Picks a random third-level domain for the update request
	static String buildUpdateUrl(AdAppUpdateRemind remind) {
		// nextDouble lies in [0,1), so index runs from 0 to size-1; with four domains, a draw of
		// 0.6 gives (int) 2.4 = 2, the third entry. The returned string still holds the six
		// placeholders from urlUpdate, which the caller must fill.
		int index = (int) (new Random().nextDouble() * AdRequestDomain.getThirdDomains().size());
		return "http://cfg." + AdRequestDomain.getSecondDomain()
				+ (String) AdRequestDomain.getThirdDomains().get(index)
				+ AdRequestDomain.urlUpdate;
	}

	static String obtainDeviceKey(AdAppUpdateRemind remind, Context context) {
		return getDeviceKey(context);
	}

	// Returns 0 when there is no activity or prefs name, and also when no time has been saved yet,
	// so a first check compares against 0.
	static long getLastUpdateTime(AdAppUpdateRemind remind) {
		return remind.activity != null && remind.prefsName != null
				? remind.activity.getSharedPreferences(remind.prefsName, Context.MODE_PRIVATE).getLong("mogo_update_time", 0L)
				: 0L;
	}

	// Stores the current wall-clock time in milliseconds; commit writes synchronously. Does
	// nothing if the activity or prefs name is missing.
	static void saveUpdateTime(AdAppUpdateRemind remind) {
		if (remind.activity != null && remind.prefsName != null) {
			SharedPreferences.Editor editor = remind.activity
					.getSharedPreferences(remind.prefsName, Context.MODE_PRIVATE).edit();
			editor.putLong("mogo_update_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	public void checkUpdate() {
		this.manualCheck = false;
		// Each call starts a new thread, so repeated calls run overlapping checks.
		new Thread(new UpdateCheckRunnable(this, (byte) 0)).start();
	}

	public void manualCheckUpdate() {
		this.manualCheck = true;
		new Thread(new UpdateCheckRunnable(this, (byte) 0)).start();
	}

	public void setUpdateListener(AdUpdateListener updateListener) {
		this.updateListener = updateListener;
	}
}
