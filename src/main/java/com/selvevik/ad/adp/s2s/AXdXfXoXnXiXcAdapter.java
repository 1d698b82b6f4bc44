/*
 * Fetches a banner's HTML from a remote server and shows it in a transparent WebView. handle
 * checks its dependencies, reads the user agent, starts a timeout and schedules
 * AdfonicRequestTask, which fetches the HTML and posts it to the UI thread for showHtmlAd.
 * AdfonicWebViewClient reports success when the page finishes and failure on a load error, while
 * finishRequest reports at most one outcome and clears isCircling.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AXdXfXoXnXiXcAdapter extends AdAdapter {
	Activity activity;
	AdConfigInterface configInterface;
	private AdConfigCenter configCenter;
	private WebView webView;
	private double density;
	private int adWidth;
	private int adHeight;

	private WebView tempWebView;
	// true until the result is reported; later page events are dropped
	boolean isCircling = true;
	/**
	 * Takes the ration key and the user agent, each URL-encoded before formatting.
	 */
	static String requestUrlFormat = "http://adfonic.net/ad/%s?h.user-agent=%s";
	
	public AXdXfXoXnXiXcAdapter(AdConfigInterface aci, Ration ration) {
		super(aci, ration);
		L.v("AdsMOGO SDK", "AdfonicAdapter API start");

	}

	/**
	 * Stops the timer and clears isCircling first; the listener is nulled after use, so later
	 * calls report nothing.
	 */
	final void finishRequest(boolean isSuccess, ViewGroup viewContainer) {
		shoutdownTimer();
		isCircling = false;
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(viewContainer);
			} else {
				adsMogoCoreListener
						.requestAdSuccess(viewContainer,
								70,adWidth,adHeight);

			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void finish() {
	}


	/**
	 * Only counts with the core and, unlike the other adapter, queues no tracking task.
	 */
	final void reportClick() {
		AdCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
	}

	private static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		return url;
	}

	String userAgent="";

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		
		if(configInterface==null){
			return;
		}
		
		WeakReference<Activity> weakReference = configInterface.getActivityReference() ;
		
		if(weakReference==null){
			return;
		}
		
		activity = weakReference.get();
		
		if(activity==null){
			return;
		}
		
		TaskScheduler scheduler = configInterface.getScheduler();
		
		if(scheduler==null){
			return;
		}
		
		configCenter = configInterface.getAdConfigCenter();
		
		if (configCenter==null) {
			return;
		}
		
		// Only ad type 2 is requested; any other type fails at once.
		if(configCenter.getAdType()!=2){
			L.e("AdsMOGO SDK", "nonsupport type");
			finishRequest(false, null);
			return;
		}
		
		// Started before the request, so requestTimeOut fires if nothing else reports.
		startTimer(TIMEOUT_TIME + 8000);
		density=AdScreenCalc.getDensity(activity);
		tempWebView=new WebView(activity);
		// Encoded once here; the request task inserts it into the URL as is.
		userAgent=urlEncode(tempWebView.getSettings().getUserAgentString());
		tempWebView=null;
		adHeight=AdScreenCalc.convertToScreenPixels(50, density);
		adWidth=AdScreenCalc.convertToScreenPixels(320, density);
		// A true result from schedule is treated as failure and reported at once.
		if (scheduler.schedule(new AdfonicRequestTask(), 0,
				TimeUnit.SECONDS)) {
			finishRequest(false, null);
		}
	}
	
	@Override
	public Ration click() {
		return null;
	}

	private class AdfonicRequestTask implements Runnable {

		public void run() {
			// With the activity gone or finishing nothing is reported here, and the timer from
			// handle ends the request.
			if (activity != null && !activity.isFinishing()) {
				// the answer is the ad's HTML; none means no ad
				final String html = new AdNetWorkHelper(TIMEOUT_TIME).getContentByGetType(
						String.format(requestUrlFormat, urlEncode(getRation().key), userAgent));
				if (TextUtils.isEmpty(html)) {
					finishRequest(false,null);
				} else {
					// Posted because the WebView must be built on the UI thread.
					configInterface.getHandler().post(new Runnable() {
						public void run() {
							showHtmlAd(html);
						}
					});
				}
			}

		}
	}

	public final void showHtmlAd(String content) {
		if (!TextUtils.isEmpty(content) && activity != null) {
			// Prefixed with a UTF-8 meta tag and a style that removes padding and margins.
			content = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
					+ content;
			webView = new WebView(activity);
		
			// Color.alpha(0) is 0, so the background colour is fully transparent.
			webView.setBackgroundColor(Color.alpha(0));
			webView.setWebViewClient(new AdfonicWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);

			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		}
	}

	private class AdfonicWebViewClient extends WebViewClient {

		/**
		 * Ignored once a result exists; ad type 128 also counts a display before success is
		 * reported.
		 */
		public void onPageFinished(WebView view, String url) {
			if (!isCircling) {
				return;
			}

			L.v("AdsMOGO SDK", "Adfonic html ad load complete");
			if (configCenter.getAdType() == 128) {
				onPageComplete();
			}

			// the core shows the banner and restarts its rotation on success
			finishRequest(true, webView);
			super.onPageFinished(view, url);
		}

		/**
		 * Same click path as the other adapter: registry key, AdWebView, and on failure an
		 * external viewer plus a direct count.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String key = AXdXfXoXnXiXcAdapter.this.toString();
			AdAdapterRegistry.getInstance();
			AdAdapterRegistry.getAdapterMap().put(key, AXdXfXoXnXiXcAdapter.this);
			try {
				activity.startActivity(new Intent(activity, AdWebView.class).putExtra("link", url).putExtra("sendClickSingleton", key));
			} catch (Exception e) {
				AdAdapterRegistry.getAdapterMap().remove(key);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				reportClick();
			}
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			onPageError();
		}

		/**
		 * Unlike the other adapter there is no retry; a load error reports failure.
		 */
		public void onPageError() {
			if (!isCircling) {
				return;
			}

			// report the failure to the banner
			requestTimeOut();
		}

	}

	@Override
	public void clearCache() {
		super.clearCache();
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Reached from the timer or a page error; webView is null if no page was built.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "adfonic time out");
		finishRequest(false, webView);
	}

}
