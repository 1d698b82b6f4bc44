/*
 * Requests a Mojiva banner for ad type 2 and shows the returned HTML in a WebView. handle checks
 * the activity and config, starts a timeout, computes the pixel size and URL-encodes the WebView
 * user agent, then schedules a MojivaRequestTask. renderHtml builds the WebView with a
 * MojivaWebViewClient. notifyResult stops the timer and reports to the core listener at most once;
 * onPageComplete counts a click.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Mojiva banner (type 91): asks Mojiva for an HTML ad and shows it in a 320x50 WebView.
 */
public class MojivaAdapter extends AdAdapter {
	Activity activity;
	/** URL-encoded, as it goes into the request URL */
	String userAgent = "";
	/**
	 * zone, ip, user agent, md5 imei, mac, sha1 android id, android id, version, key, type, width,
	 * height, count, timeout
	 */
	String requestUrlFormat = "http://ads.mojiva.com/ad?zone=%s&ip=%s&ua=%s&udid=%s&mac=%s&sha1udid=%s&androidid=%s&version=%s&key=%s&type=%s&size_x=%s&size_y=%s&count=%s&timeout=%s";
	AdConfigCenter configCenter;
	AdConfigInterface configInterface;
	/**
	 * The WebView from renderHtml; it is passed to the fail callback on timeout and dropped by
	 * clearCache.
	 */
	ViewGroup adContainer;
	/**
	 * Banner size in screen pixels, from handle.
	 */
	private double bannerWidth, bannerHeight;

	public MojivaAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/**
	 * A missing reference, scheduler or config ends the call with no result and no timer. Ad types
	 * other than banner fail at once, before the timer starts.
	 */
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
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduler = configInterface.getScheduler();
		configCenter = configInterface.getAdConfigCenter();
		if (scheduler == null || configCenter == null) {
			return;
		}
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		startTimer(TIMEOUT_TIME + 8000);
		double density = AdScreenCalc.getDensity(activity);
		bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		// A throwaway WebView supplies the default user agent, and userAgent is set before the
		// request task is scheduled. The single-argument encode uses the platform's default
		// charset.
		userAgent = URLEncoder.encode(new WebView(activity).getSettings().getUserAgentString());
		// The request runs on the scheduler with no delay; a true return from schedule is reported
		// as a failure.
		if (scheduler.schedule(new MojivaRequestTask(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	void renderHtml(String html) {
		if (activity == null) {
			return;
		}
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MojivaWebViewClient(this, (byte) 0));
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// adContainer is set right after the load starts, so a timeout before the page finishes
		// still passes this view to the fail callback.
		adContainer = webView;
	}

	void notifyResult(boolean isSuccess, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				// 91 is the network code; the pixel size from handle is truncated to int.
				adsMogoCoreListener.requestAdSuccess(viewGroup, 91, (int) bannerWidth, (int) bannerHeight);
			} else {
				adsMogoCoreListener.requestAdFail(viewGroup);
			}
			// Dropping the listener makes any later result, such as a timeout after success, do
			// nothing.
			adsMogoCoreListener = null;
		}
	}

	/**
	 * Counts a click on the banner core while that core is still reachable.
	 */
	@Override
	public void onPageComplete() {
		AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "mojiva time out");
		// adContainer is null if rendering has not started.
		notifyResult(false, adContainer);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		adContainer = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "mojiva Finished");
		// Dropping the listener silences any result that arrives after finish.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
