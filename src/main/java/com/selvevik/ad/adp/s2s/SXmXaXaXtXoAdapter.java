/*
 * Serves banner-only ads, type 35, from an external ad server. handle checks the host, activity,
 * scheduler and config, reads a user agent and sizes a 320x50 banner, then queues the request task
 * on the scheduler. renderHtml loads the returned HTML into a new WebView. notifyResult stops the
 * timer and reports to the core listener once.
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
import java.util.concurrent.TimeUnit;

/**
 * Smaato banner (type 35): asks Smaato for an HTML ad and shows it in a 320x50 WebView.
 */
public class SXmXaXaXtXoAdapter extends AdAdapter {
	Activity activity;
	AdConfigInterface host;
	/**
	 * Filled in handle from a throwaway WebView; it stays empty until then.
	 */
	String userAgent = "";
	/** adspace, publisher, device ip, user agent, imei */
	static String urlTemplate = "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&devip=%s&device=%s&ownid=%s&format=all&response=HTML&width=320&height=50";
	private WebView webView;
	private double bannerWidth, bannerHeight;

	public SXmXaXaXtXoAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		host = adsMogoConfigInterfaceReference.get();
		if (host == null) {
			return;
		}
		WeakReference<Activity> activityReference = host.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduler = host.getScheduler();
		AdConfigCenter configCenter = host.getAdConfigCenter();
		if (scheduler == null || configCenter == null) {
			return;
		}
		// Only ad type 2 is handled; any other type fails at once, before the timer starts.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		// The timeout is TIMEOUT_TIME plus 8000, a longer window than the house ads get.
		startTimer(TIMEOUT_TIME + 8000);
		double density = AdScreenCalc.getDensity(activity);
		// These pixel sizes are also what a success report carries.
		bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		userAgent = new WebView(activity).getSettings().getUserAgentString();
		// A true result from schedule reports failure at once.
		if (scheduler.schedule(new SmaatoRequestTask(this, this, getRation()), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	void renderHtml(String html) {
		if (activity == null) {
			return;
		}
		// A new WebView is created on each call; success is not reported here.
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new SmaatoWebViewClient(this, (byte) 0));
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	void notifyResult(boolean isSuccess, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The listener is used once and then dropped, so later reports do nothing.
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				adsMogoCoreListener.requestAdSuccess(viewGroup, 35, (int) bannerWidth, (int) bannerHeight);
			} else {
				adsMogoCoreListener.requestAdFail(viewGroup);
			}
			adsMogoCoreListener = null;
		}
	}

	void notifyClick() {
		AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
	}

	@Override
	public void onPageComplete() {
		notifyClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Smaato time out");
		// The view passed on is null when nothing was rendered.
		notifyResult(false, webView);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Dropping the view releases it along with the base cache.
		webView = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "Smaato Finished");
		// Dropping the listener makes any later result report nothing.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
