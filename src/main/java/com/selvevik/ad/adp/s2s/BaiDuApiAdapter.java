package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.model.obj.Baidu;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Baidu interstitial through Baidu's ad API (type 44, ad type 128): the ad is an image page shown
 * in a full screen dialog.
 */
public class BaiDuApiAdapter extends AdAdapter {
	Activity context;
	AdConfigCenter configCenter;
	Baidu currentAd;
	/** app id, app secret, imei, package */
	static String requestUrlFormat = "http://mobads.baidu.com/api?appid=%s&appsec=%s&imei=%s&pkg=%s";
	private AdConfigInterface configInterface;
	private TaskScheduler scheduler;
	private WebView webView;
	private ShowFullScreenDialog fullScreenDialog;
	private boolean clicked = false;

	public BaiDuApiAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/** @return the ad, or null when the answer is empty, not JSON, or lacks picurl or curl */
	static Baidu parseAd(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			Baidu ad = new Baidu();
			ad.setType(obj.optString("type"));
			ad.setPicurl(obj.getString("picurl"));
			ad.setCurl(obj.getString("curl"));
			ad.setAppName(obj.optString("appName"));
			ad.setMonS(obj.optString("monS"));
			ad.setMonC(obj.optString("monC"));
			// act defaults to 1 when absent.
			ad.setAct(obj.optInt("act", 1));
			ad.setClklogurl(obj.optString("clklogurl"));
			// picurl and curl are required. getString throws when either is missing, and an empty
			// one also gives null.
			return TextUtils.isEmpty(ad.getPicurl()) || TextUtils.isEmpty(ad.getCurl()) ? null : ad;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "BaiDuApiAdapter parse err:" + e);
			return null;
		}
	}

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		context = activityReference.get();
		if (context == null) {
			return;
		}
		scheduler = configInterface.getScheduler();
		configCenter = configInterface.getAdConfigCenter();
		if (scheduler == null || configCenter == null) {
			return;
		}
		// Only interstitials (ad type 128) are served.
		if (configCenter.getAdType() != 128) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false);
			return;
		}
		startFullTimer();
		fullScreenDialog = new ShowFullScreenDialog(context);
		fullScreenDialog.setAdAdapter(this);
		if (scheduler.schedule(new BaiDuRefreshRunnable(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false);
		}
	}

	/** Asks for an ad (worker thread) and has it loaded on the UI thread. */
	static void requestAd(BaiDuApiAdapter adapter) {
		try {
			// The ration key is JSON text holding AppID and AppSEC. A malformed or incomplete key
			// is caught below and reported as failure.
			JSONObject key = new JSONObject(adapter.getRation().key);
			String url = String.format(requestUrlFormat, URLEncoder.encode(key.getString("AppID")),
					URLEncoder.encode(key.getString("AppSEC")), GetUserInfo.getImei(adapter.context),
					GetUserInfo.getPackageName(adapter.context));
			adapter.currentAd = parseAd(getContent(adapter, url));
			Handler handler = adapter.configInterface.getHandler();
			// Without an ad, or without a handler to reach the UI thread, the request fails.
			if (adapter.currentAd == null || handler == null) {
				adapter.notifyResult(false);
				return;
			}
			// The WebView is built on the UI thread.
			handler.post(new BaiDuLoadRunnable(adapter));
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "BaiDuApiAdapter request err:" + e);
			adapter.notifyResult(false);
		}
	}

	/** Loads the ad's page; it is ready when the page has finished. */
	static void loadAdPage(BaiDuApiAdapter adapter, Baidu ad) {
		if (adapter.context == null || ad == null) {
			return;
		}
		adapter.webView = new WebView(adapter.context);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.setWebViewClient(new BaiDuWebViewClient(adapter, ad));
		// curl and picurl are HTML-escaped so a quote cannot end the attribute. %% gives a literal
		// percent, so width='100%'.
		String html = String.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style><a href='%s'><img width='100%%' src='%s'></img></a>",
				TextUtils.htmlEncode(ad.getCurl()), TextUtils.htmlEncode(ad.getPicurl()));
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** Opens the click url in the in-app browser, or else the system one, which counts it at once. */
	static void openClickUrl(BaiDuApiAdapter adapter, String url) {
		// Only when the in-app browser is not used is the click counted here, even if starting the
		// activity threw.
		if (!AdAdapterRegistry.openAdWebView(adapter.context, adapter, url)) {
			try {
				adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e1) {
				L.e("AdsMOGO SDK", "BaiDuApiAdapter open err:" + e1);
			}
			adapter.handleClick();
		}
	}

	/** GET; the body, or null. */
	static String getContent(BaiDuApiAdapter adapter, String url) {
		return new AdNetWorkHelper(TIMEOUT_TIME).getContentByGetType(url);
	}

	static void notifyReady(BaiDuApiAdapter adapter) {
		adapter.shoutdownTimer();
		if (adapter.context == null || adapter.context.isFinishing()) {
			return;
		}
		// Ready is set before the listener hears of it. The listener is then cleared, so readiness
		// is reported once.
		adapter.setReadyed(true);
		if (adapter.adsMogoReadyCoreListener != null) {
			String name = adapter.getRation().name;
			// An empty ration name is replaced by a fixed label.
			adapter.adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "\u8865\u4f59" : name);
		}
		adapter.adsMogoReadyCoreListener = null;
	}

	/** Counts the click once and reports it to Baidu (monC, clklogurl). */
	void handleClick() {
		// The flag makes the click count once per adapter; monC and clklogurl are also sent once.
		if (clicked) {
			return;
		}
		clicked = true;
		AdInterstitialCore core = adsMogoInterstitialCoreReference == null ? null : adsMogoInterstitialCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		if (currentAd != null && scheduler != null) {
			for (String url : new String[] { currentAd.getMonC(), currentAd.getClklogurl() }) {
				if (!TextUtils.isEmpty(url)) {
					scheduler.schedule(new BaiDuClickLogRunnable(this, url), 0, TimeUnit.SECONDS);
				}
			}
		}
	}

	@Override
	public void onPageComplete() {
		handleClick();
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if (context == null || context.isFinishing() || webView == null) {
			notifyResult(false);
			return;
		}
		// The dialog shows before success is reported; the monS impression is sent after.
		fullScreenDialog.showFullAdDialog(webView, true);
		notifyResult(true);
		if (!TextUtils.isEmpty(currentAd.getMonS())) {
			scheduler.schedule(new BaiDuClickLogRunnable(this, currentAd.getMonS()), 0, TimeUnit.SECONDS);
		}
	}

	private void notifyResult(boolean isSuccess) {
		shoutdownTimer();
		if (context == null || context.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				// No view is passed, because the dialog shows the ad.
				adsMogoCoreListener.requestAdSuccess(null, 44);
			} else {
				adsMogoCoreListener.requestAdFail(null);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void sendMogoCloseed() {
		// A close stops the timer. While the activity is finishing, the close is not reported.
		shoutdownTimer();
		if (context == null || context.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		// The listener is cleared, so a close is reported at most once.
		adsMogoInterstitialCloseedListener = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "BaiDuApiAdapter time out");
		notifyResult(false);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		webView = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "BaiDuApiAdapter Finished");
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
