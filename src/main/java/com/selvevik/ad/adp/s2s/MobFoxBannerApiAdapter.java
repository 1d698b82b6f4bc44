/*
 * Requests a MobFox banner for ad type 2 and shows the returned HTML in a WebView. handle checks
 * the activity and config, starts a timeout, works out the pixel size and schedules a
 * MobFoxFetchTask. parseMobFoxXml reads the XML answer, and renderHtml loads its HTML.
 * notifyResult stops the timer and reports to the core listener once before dropping it; links
 * followed in the ad go through openLink, which counts a click.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.MobFox;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * MobFox banner (type 90): asks MobFox for an XML answer and shows its HTML in a 320x50 WebView.
 */
public class MobFoxBannerApiAdapter extends AdAdapter {
	Activity activity;
	AdConfigInterface configInterface;
	AdConfigCenter configCenter;
	/**
	 * The app id from the config center, set in handle.
	 */
	String siteId;
	/**
	 * publisher id, site id, ip, "live"/"test", id flag, imei, api version, location part
	 * ("&longitude=..&latitude=.." or ""), width, height
	 */
	String requestUrlFormat = "http://my.mobfox.com/request.php?rt=api&s=%s&sid=%s&i=%s&m=%s&o_andadvid=%s&o_imei=%s&v=%s%s&adspace.width=%s&adspace.height=%s";
	MobFox mobFoxAd;
	/**
	 * Created by renderHtml, passed to the fail callback on timeout and dropped by clearCache.
	 */
	private WebView webView;
	private double bannerWidth, bannerHeight;

	public MobFoxBannerApiAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/**
	 * Reads {@code <response type="..."><htmlString/><clicktype/><clickurl/></response>}.
	 *
	 * @return null when the answer is empty, not XML, or has no typed response
	 */
	static MobFox parseMobFoxXml(String xml) {
		if (TextUtils.isEmpty(xml)) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			MobFox ad = null;
			// Walks every start tag. Tags before the first response element are skipped because ad
			// is still null, and a later response element starts a new ad, dropping the earlier
			// one.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("response".equals(name)) {
					ad = new MobFox();
					ad.setType(parser.getAttributeValue(null, "type"));
				} else if (ad != null && "htmlString".equals(name)) {
					// nextText returns the element's text and moves to its end tag. If the element
					// has child elements it throws, and the catch returns null.
					ad.setHtmlString(parser.nextText());
				} else if (ad != null && "clicktype".equals(name)) {
					ad.setClicktype(parser.nextText());
				} else if (ad != null && "clickurl".equals(name)) {
					ad.setClickurl(parser.nextText());
				}
			}
			// A response without a type attribute counts as no ad, so
			// <response><htmlString>x</htmlString></response> gives null.
			return ad == null || ad.getType() == null ? null : ad;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "mobfox parse err:" + e);
			return null;
		}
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
		// The timeout is TIMEOUT_TIME plus 8 seconds.
		startTimer(TIMEOUT_TIME + 8000);
		siteId = configCenter.getAppid();
		double density = AdScreenCalc.getDensity(activity);
		bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		// The fetch runs on the scheduler with no delay; a true return from schedule is reported
		// as a failure.
		if (scheduler.schedule(new MobFoxFetchTask(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	void renderHtml(String html) {
		if (activity == null) {
			return;
		}
		// Each call builds a new WebView with JavaScript enabled for the ad's HTML.
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Success is reported when the page finishes, with the WebView as the ad view.
				notifyResult(true, view);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation goes through openLink and returns true, so the WebView stays on
				// the ad page.
				openLink(url);
				return true;
			}
		});
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** Opens a click in the in-app browser, or else the system one. */
	private void openLink(String url) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		// An empty url is ignored. A click is counted only when the system browser opens the url;
		// when openAdWebView returns true, nothing is counted here.
		if (!AdAdapterRegistry.openAdWebView(activity, this, url)) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				onPageComplete();
			} catch (Exception e1) {
				L.e("AdsMOGO SDK", "mobfox open err:" + e1);
			}
		}
	}

	void notifyResult(boolean isSuccess, ViewGroup viewGroup) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (isSuccess) {
				// 90 is the network code; the pixel width and height from handle are truncated to
				// int.
				adsMogoCoreListener.requestAdSuccess(viewGroup, 90, (int) bannerWidth, (int) bannerHeight);
			} else {
				adsMogoCoreListener.requestAdFail(viewGroup);
			}
			// Dropping the listener makes later results, such as a timeout after success, do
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
		L.e("AdsMOGO SDK", "mobfox time out");
		// The WebView is null if rendering has not started.
		notifyResult(false, webView);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Releases the WebView reference.
		webView = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "mobfox Finished");
		// Dropping the listener silences any result that arrives after finish.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
