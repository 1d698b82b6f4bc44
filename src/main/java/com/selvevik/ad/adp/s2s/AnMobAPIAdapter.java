package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * AnMob banner (type 39, ADMORE): asks AnMob for an HTML ad and shows it in a 320x50 WebView whose
 * page actions come through AnMobActionListener.
 */
public class AnMobAPIAdapter extends AdAdapter {
	Activity context;
	AdConfigInterface adLayout;
	AdConfigCenter configCenter;
	AdResponse adResponse;
	ShowLogReporter reporter;
	/** app key, imei, width, height */
	static String requestUrlFormat = "http://api.admore.cc/ad?appkey=%s&imei=%s&w=%s&h=%s&os=android";
	/** session id, ad id, extra */
	static String showLogUrlFormat = "http://api.admore.cc/showlog?sid=%s&adid=%s&ext=%s";
	private WebView webView;
	private double bannerWidth, bannerHeight;

	/** The answer: status "0" is an ad, whose page is html. */
	static final class AdResponse {
		/**
		 * The status starts at "-1", so an answer that fails to parse never counts as an ad.
		 */
		String status = "-1";
		String sid;
		String adid;
		String html;
	}

	/** Tells AnMob, off the UI thread, that an ad was shown. */
	static final class ShowLogReporter {
		void sendShowlog(String sid, String adid, String extra) {
			// sid and adid pass through String.valueOf, so a null one goes out as the text "null".
			final String url = String.format(showLogUrlFormat, URLEncoder.encode(String.valueOf(sid)),
					URLEncoder.encode(String.valueOf(adid)), URLEncoder.encode(extra));
			// Each report runs on its own thread, and its status code is not used.
			new Thread() {
				public void run() {
					new AdNetWorkHelper().getStatusCodeByGetType(url);
				}
			}.start();
		}
	}

	public AnMobAPIAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/** @return the answer; its status is not "0" when it is empty, not JSON, or an ad without html */
	static AdResponse parseResponse(String json) {
		AdResponse response = new AdResponse();
		try {
			JSONObject obj = new JSONObject(json);
			// Status "0" without html returns the untouched response, whose status is still "-1".
			if ("0".equals(obj.getString("status")) && TextUtils.isEmpty(obj.optString("html"))) {
				return response;
			}
			response.status = obj.getString("status");
			response.sid = obj.optString("sid");
			response.adid = obj.optString("adid");
			response.html = obj.optString("html");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AnMob parse err:" + e);
		}
		return response;
	}

	@Override
	public void handle() {
		adLayout = adsMogoConfigInterfaceReference.get();
		if (adLayout == null) {
			return;
		}
		WeakReference<Activity> activityReference = adLayout.getActivityReference();
		if (activityReference == null) {
			return;
		}
		context = activityReference.get();
		if (context == null) {
			return;
		}
		TaskScheduler scheduler = adLayout.getScheduler();
		configCenter = adLayout.getAdConfigCenter();
		if (scheduler == null || configCenter == null) {
			return;
		}
		// Only ad type 2 is served; type 16 fails like any other.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		// The timeout runs 8000 ms longer than the usual TIMEOUT_TIME.
		startTimer(TIMEOUT_TIME + 8000);
		double density = AdScreenCalc.getDensity(context);
		bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		reporter = new ShowLogReporter();
		// A true return from schedule is treated as failure and reported at once.
		if (scheduler.schedule(new AnMobLoadRunnable(this, this, getRation()), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	/** Asks for an ad (worker thread); no ad is reported as a failure here. */
	static void requestAd(AnMobAPIAdapter adapter, String rationKey) {
		// The requested size is always 320x50, whatever the density. A null key goes out as
		// "null".
		String url = String.format(requestUrlFormat, URLEncoder.encode(String.valueOf(rationKey)),
				GetUserInfo.getImei(adapter.context), "320", "50");
		L.i("AdsMOGO SDK", "AnMob api reurl:" + url);
		adapter.adResponse = parseResponse(new AdNetWorkHelper(TIMEOUT_TIME).getContentByGetType(url));
		if (!adapter.adResponse.status.equals("0")) {
			L.e("AdsMOGO SDK", "AnMob no ad, status:" + adapter.adResponse.status);
			adapter.notifyResult(false, null);
		}
	}

	static void sendResult(AnMobAPIAdapter adapter, boolean isSuccess, WebView view) {
		adapter.notifyResult(isSuccess, view);
	}

	/** Shows the ad's page (UI thread). */
	void loadAdPage() {
		if (context == null) {
			return;
		}
		webView = new WebView(context);
		// JavaScript is on because the page's actions reach the app through AnMobActionListener.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new AnMobWebViewClient(this, (byte) 0));
		new AnMobActionListener(this, context, webView);
		webView.loadDataWithBaseURL(null, adResponse.html, "text/html", "UTF-8", null);
	}

	void handleClick() {
		AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
	}

	@Override
	public void onPageComplete() {
		handleClick();
	}

	void notifyResult(boolean isSuccess, ViewGroup viewGroup) {
		shoutdownTimer();
		// While the activity is finishing, nothing is reported and the listener is kept.
		if (context == null || context.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				// The type is always 39, and the size is 320x50 dp in screen pixels.
				adsMogoCoreListener.requestAdSuccess(viewGroup, 39, (int) bannerWidth, (int) bannerHeight);
			} else {
				adsMogoCoreListener.requestAdFail(viewGroup);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "AnMob time out");
		// webView is null when the page was never built.
		notifyResult(false, webView);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		webView = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "AnMob Finished");
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
