/*
 * A server-to-server banner adapter. handle() resolves the activity, scheduler and config center,
 * rejects every ad type except 2, sizes a 320 by 50 banner for the screen density, reads a WebView
 * user agent and schedules ApiRequestTask. parseResponse fills the ad fields, createWebView builds
 * the banner from HTML, and results reach the core listener once through notifyRequestResult.
 * Clicks open the in-app AdWebView, with the system viewer as a fallback, and the click event is
 * sent at most once per adapter on a shared executor.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.APIAD;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends AdAdapter {

	AdConfigCenter configCenter;

	/**
	 * Holds the ad parsed from the last response. reportClick reads its sid, so the ad must exist
	 * before a click is reported.
	 */
	APIAD ad;

	String appId;

	/**
	 * Both templates use positional %s placeholders: 23 for the ad request and 3 for the event
	 * report.
	 */
	static String adRequestUrlTemplate = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
	static String eventUrlTemplate = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";

	WebView webView;

	private static WebView userAgentWebView;

	/**
	 * The user agent is static, so all instances share it, and each call to handle overwrites it.
	 */
	static String userAgent = "";


	AdConfigInterface configInterface;

	Activity activity;

	/**
	 * Limits the click event to one send per adapter instance, while the core click count still
	 * runs on every reportClick call.
	 */
	private boolean clickSent = false;

	String version = "1.0.1";

	/**
	 * The banner size in screen pixels, computed in handle and passed to the listener on success
	 * truncated to int.
	 */
	private double density, bannerWidth, bannerHeight;

	public APIAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/**
	 * Returns "" when the key is absent or cannot be read as a string.
	 */
	private static String getJsonString(JSONObject jsonObj, String key) {
		String rs = "";
		try {
			if (jsonObj.has(key)) {
				rs = jsonObj.getString(key);
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		return rs;
	}

	/**
	 * Returns 0 when the key is absent or cannot be read as an int.
	 */
	static int getJsonInt(JSONObject jsonObj, String key) {
		int rs = 0;
		try {
			if (jsonObj.has(key)) {
				rs = jsonObj.getInt(key);
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		return rs;
	}


	/**
	 * A single-thread scheduled pool shared by all instances, so event reports run one at a time.
	 */
	public static final ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);

	// prefers the in-app browser and falls back to the system viewer
	static void openLink(APIAdapter adapter, Context context, String url) {
		AdAdapterRegistry.getInstance();
		String adapterKey = adapter.toString();
		// The adapter is registered under its toString key, and the key is passed to AdWebView as
		// "sendClickSingleton". If starting that activity throws, the entry is removed, the link
		// opens through a VIEW intent and the click is reported here.
		try {
			AdAdapterRegistry.getAdapterMap().put(adapterKey, adapter);
			Intent intent = new Intent(context, AdWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", url);
			bundle.putString("sendClickSingleton", adapterKey);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			AdAdapterRegistry.getAdapterMap().remove(adapterKey);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	/**
	 * Empty or unparsable JSON reports failure. Missing fields do not fail and instead default to
	 * "" or 0 through the helpers.
	 */
	static void parseResponse(APIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			adapter.notifyRequestResult(false, null);
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				adapter.ad = new APIAD();
				adapter.ad.setSid(getJsonString(jsonObj, "sid"));
				adapter.ad.setAdText(getJsonString(jsonObj, "ad_text"));
				adapter.ad.setAdImg(getJsonString(jsonObj, "ad_img"));
				adapter.ad.setLinkUrl(getJsonString(jsonObj, "link_url"));
				adapter.ad.setApk(getJsonString(jsonObj, "apk"));
				adapter.ad.setAdType(getJsonInt(jsonObj, "ad_type"));
				adapter.ad.setLinkType(getJsonInt(jsonObj, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				adapter.notifyRequestResult(false, null);
			}
		}
	}

	static void sendRequestResult(APIAdapter adapter, boolean isSuccess,
			ViewGroup viewGroup) {
		adapter.notifyRequestResult(isSuccess, viewGroup);
	}

	/**
	 * Builds nothing unless handle has set the activity. The HTML is loaded with a null base URL,
	 * and BannerWebViewClient receives the page events.
	 */
	static void createWebView(APIAdapter adapter, String html) {
		if (adapter.activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new BannerWebViewClient(adapter, (byte) 0));
		}
	}

	/**
	 * Uses the activity cached by handle instead of resolving it again. A success passes the fixed
	 * type code 66 together with the banner size.
	 */
	private void notifyRequestResult(boolean isSuccess, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewGroup, 66,
						(int) (bannerWidth), (int) (bannerHeight));
			}
			adsMogoCoreListener = null;
		}

	}

	@Override
	public void handle() {
		// Each missing dependency ends handle without notifying the listener.
		configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getAdConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only type 2 is served; any other type is reported as a failed request.
		int type = configCenter.getAdType();
		if (type != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyRequestResult(false, null);
			return;
		}
		// The request gets 8 seconds more than TIMEOUT_TIME.
		this.startTimer(TIMEOUT_TIME + 8 * 1000);
		density = AdScreenCalc.getDensity(activity);
		bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
		configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		// a temporary WebView supplies the user agent string
		userAgentWebView = new WebView(activity);
		userAgent = activity == null ? "" : userAgentWebView.getSettings()
				.getUserAgentString();
		// The static WebView reference is dropped as soon as the user agent has been read.
		userAgentWebView = null;
		getRation();
		if (scheduler.schedule(new ApiRequestTask(this), 0,
				TimeUnit.SECONDS)) {
			notifyRequestResult(false, null);
		}

	}

	// event type "2" reports a click
	public final void reportClick() {
		// The click is counted on the core on every call, before the once-only guard.
		AdCore core = adsMogoCoreReference.get();
		if(core != null)
			core.countClick(getRation());
		if (clickSent)
			return;
		clickSent = true;

		executor.schedule(new EventReportTask("2", appId, ad.sid), 0,
				TimeUnit.MILLISECONDS);
	}

	@Override
	public void onPageComplete()  {
		// Page completion is reported as a click.
		reportClick();
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK","API Finished");
		adsMogoCoreListener = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		notifyRequestResult(false, webView);
	}



}
