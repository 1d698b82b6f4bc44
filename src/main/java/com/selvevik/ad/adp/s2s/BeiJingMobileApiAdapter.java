/*
 * Requests one BeiJingMobile ad for either a banner (ad type 2) or an interstitial (ad type 128)
 * and shows its HTML in a WebView. handle reads the activity and config through weak references,
 * starts a timeout and schedules a BeiJingRequestRunnable. loadHtml then builds the WebView, and
 * loaded either reports a banner at once or marks an interstitial ready for showInterstitialAd.
 * Results go through notifyResult, which stops the timer, calls the core listener at most once and
 * then drops it, so a later timeout or failure does nothing. handleClick counts a click once and
 * reports the ad's click urls.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.model.obj.BeiJingMobile;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BeiJingMobile banner (type 2, 320x50) and interstitial (type 128) ads; a touch on the ad is its
 * click.
 */
public class BeiJingMobileApiAdapter extends AdAdapter {
	/**
	 * Set in handle from the weak activity reference; the callbacks check it for null or finishing
	 * before calling any listener.
	 */
	Activity context;
	AdConfigCenter configCenter;
	AdConfigInterface adLayout;
	/**
	 * The parsed ad. openAd does nothing while it is null, and handleClick and notifyResult skip
	 * their url reports.
	 */
	BeiJingMobile adInfo;
	/**
	 * key, plat, appid, packagename, uuid, client, operator, adspacetype, ip, os_version, aw, ah,
	 * timestamp, sig, density, pw, ph
	 */
	String requestUrlFormat = "http://api.beijingmobile.com/ad?key=%s&plat=%s&appid=%s&packagename=%s&uuid=%s&client=%s&operator=%s&adspacetype=%s&ip=%s&os_version=%s&aw=%s&ah=%s&timestamp=%s&sig=%s&density=%s&pw=%s&ph=%s";
	/**
	 * Created by loadHtml, placed in the dialog for interstitials and dropped by clearCache.
	 */
	private WebView webView;
	private ShowFullScreenDialog fullScreenDialog;
	/**
	 * Guards handleClick, so repeated touches report one click per adapter instance.
	 */
	private boolean clicked = false;
	/**
	 * Banner size in screen pixels, computed in handle and passed to the listener when a banner
	 * succeeds.
	 */
	private double bannerWidth, bannerHeight;

	public BeiJingMobileApiAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	/** MD5 of the parameters as name=value sorted by name, followed by the secret. */
	static String buildSignature(HashMap params, String secret) {
		StringBuffer sb = new StringBuffer();
		// TreeMap orders the entries by key, so {b=2, a=1} with secret s gives the text a=1b=2s
		// before hashing. Pairs have no separator, and the keys must be non-null and mutually
		// comparable, or the TreeMap throws.
		for (Object entry : new TreeMap(params).entrySet()) {
			sb.append(((Map.Entry) entry).getKey()).append('=').append(((Map.Entry) entry).getValue());
		}
		return AdUtilTool.getMd5(sb.append(secret).toString());
	}

	/** @return the ad of a status-100 answer, or null when it is not JSON or has no ad_type */
	BeiJingMobile parseAd(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			BeiJingMobile ad = new BeiJingMobile();
			// getInt throws when ad_type is absent or not a number, so such an answer yields null.
			// Every other field uses opt and falls back to 0 or an empty string.
			ad.setAd_type(obj.getInt("ad_type"));
			ad.setAid(obj.optInt("aid"));
			ad.setSessionid(obj.optString("sessionid"));
			ad.setIconurl(obj.optString("iconurl"));
			ad.setBackgroundcolor(obj.optString("backgroundcolor"));
			ad.setAdtext(obj.optString("adtext"));
			ad.setImg(obj.optString("img"));
			ad.setClick_type(obj.optInt("click_type"));
			ad.setAppname(obj.optString("appname"));
			ad.setUrl(obj.optString("url"));
			ad.setSms_tel(obj.optString("sms_tel"));
			ad.setSms_text(obj.optString("sms_text"));
			ad.setBody(obj.optString("body"));
			JSONArray display = obj.optJSONArray("display_count");
			// A missing array leaves its list unchanged. Otherwise each element is read as a
			// string and appended, for the display urls here and the click urls below.
			for (int i = 0; display != null && i < display.length(); i++) {
				ad.getDisplay_count().add(display.getString(i));
			}
			JSONArray click = obj.optJSONArray("click_count");
			for (int i = 0; click != null && i < click.length(); i++) {
				ad.getClick_count().add(click.getString(i));
			}
			return ad;
		} catch (Exception e) {
			// Any JSON error, including one in an array element, discards the whole ad.
			L.e("AdsMOGO SDK", "BeiJingMobile parse err:" + e);
			return null;
		}
	}

	/**
	 * A missing reference, scheduler or config ends the call with no result and no timer. An
	 * unsupported ad type fails at once. The timeout is TIMEOUT_TIME plus 8 seconds for banners
	 * and plus 15 seconds for interstitials.
	 */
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
		if (configCenter.getAdType() == 2) {
			startTimer(TIMEOUT_TIME + 8000);
			double density = AdScreenCalc.getDensity(context);
			// The 320x50 banner size is converted to screen pixels with the device density.
			bannerWidth = AdScreenCalc.convertToScreenPixels(320, density);
			bannerHeight = AdScreenCalc.convertToScreenPixels(50, density);
		} else if (configCenter.getAdType() == 128) {
			startTimer(TIMEOUT_TIME + 15000);
			// The dialog is made now so that showInterstitialAd can place the loaded WebView in it
			// later.
			fullScreenDialog = new ShowFullScreenDialog(context);
			fullScreenDialog.setAdAdapter(this);
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		// The request runs on the scheduler with no delay; a true return from schedule is reported
		// as a failure.
		if (scheduler.schedule(new BeiJingRequestRunnable(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	/** Shows the ad's HTML; it is loaded when the page, or the image it waits for, has loaded. */
	static void loadHtml(final BeiJingMobileApiAdapter adapter, String html) {
		if (adapter.context == null) {
			return;
		}
		// When the HTML mentions adsmogoImageOnload, loaded is called from that JavaScript
		// callback instead of from onPageFinished.
		final boolean waitsForImage = html.contains("adsmogoImageOnload");
		adapter.webView = new WebView(adapter.context);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// The page reaches these methods as javaScriptInterface.adsmogoImageOnError() and
		// javaScriptInterface.adsmogoImageOnload(). They run off the UI thread, so the load
		// callback is posted back with runOnUiThread.
		adapter.webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void adsmogoImageOnError() {
				adapter.notifyResult(false, null);
			}

			@JavascriptInterface
			public void adsmogoImageOnload() {
				adapter.context.runOnUiThread(new Runnable() {
					public void run() {
						adapter.loaded();
					}
				});
			}
		}, "javaScriptInterface");
		adapter.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!waitsForImage) {
					adapter.loaded();
				}
			}

			// Any navigation the page starts opens the ad target through openAd, and returning
			// true keeps the WebView on the ad page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				adapter.openAd();
				return true;
			}
		});
		adapter.webView.setOnTouchListener(new BeiJingTouchListener(adapter));
		// With a null base URL the HTML loads with no origin; the client and interface set above
		// receive the callbacks from this load.
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private void loaded() {
		// A banner succeeds as soon as it loads. An interstitial only stops the timer and becomes
		// ready, and its success is reported later by showInterstitialAd.
		if (configCenter.getAdType() == 2) {
			notifyResult(true, webView);
		} else {
			shoutdownTimer();
			if (context == null || context.isFinishing()) {
				return;
			}
			setReadyed(true);
			if (adsMogoReadyCoreListener != null) {
				String name = getRation().name;
				// The ready listener gets the ration name, or a fixed fallback when the name is
				// empty, and is then dropped so it is called at most once.
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "\u8865\u4f59" : name);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	/** Opens the ad's target by its click_type: 2 SMS, 3 call, 4 APK download, else the browser. */
	private void openAd() {
		if (adInfo == null || context == null) {
			return;
		}
		try {
			// sms_tel is both the SMS target (type 2) and the number dialled (type 3); url is both
			// the APK source (type 4) and the browser target.
			switch (adInfo.getClick_type()) {
			case 2:
				context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + adInfo.getSms_tel()))
						.putExtra("sms_body", adInfo.getSms_text()));
				break;
			case 3:
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adInfo.getSms_tel())));
				break;
			case 4:
				AdUtilTool.downloadAPK(getRation().type, null, adInfo.getUrl(), adInfo.getAppname(), context);
				break;
			default:
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getUrl())));
				break;
			}
		} catch (Exception e) {
			// Failures such as no app being able to take the intent are only logged.
			L.e("AdsMOGO SDK", "BeiJingMobile open err:" + e);
		}
	}

	/** A touch on the ad: counted, and its click urls reported, once. */
	void handleClick() {
		if (clicked) {
			return;
		}
		clicked = true;
		// Banner clicks are counted on the banner core and interstitial clicks on the interstitial
		// core; when that core is already gone, nothing is counted.
		if (configCenter.getAdType() == 2) {
			AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
			if (core != null) {
				core.countClick(getRation());
			}
		} else {
			AdInterstitialCore core = adsMogoInterstitialCoreReference == null ? null : adsMogoInterstitialCoreReference.get();
			if (core != null) {
				core.countClick(getRation());
			}
		}
		if (adInfo != null) {
			// Click urls are reported on a separate thread.
			new BeiJingUrlReportThread(adInfo.getClick_count()).start();
		}
	}

	/** Reports the result once; a shown ad also reports its display urls. */
	void notifyResult(boolean isSuccess, ViewGroup viewGroup) {
		// The timer is stopped before the activity check, so a finishing activity also ends the
		// timeout.
		shoutdownTimer();
		if (context == null || context.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				if (configCenter.getAdType() == 2) {
					// 115 is passed as the network code in both success calls; only banners add
					// their pixel size.
					adsMogoCoreListener.requestAdSuccess(viewGroup, 115, (int) bannerWidth, (int) bannerHeight);
				} else {
					adsMogoCoreListener.requestAdSuccess(viewGroup, 115);
				}
				if (adInfo != null) {
					// Display urls are reported only on success and only once, because the
					// listener is dropped just after.
					new BeiJingUrlReportThread(adInfo.getDisplay_count()).start();
				}
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// Showing needs a live activity, the dialog made in handle and the WebView from loadHtml;
		// if any is missing, the show is reported as failed.
		if (context == null || context.isFinishing() || fullScreenDialog == null || webView == null) {
			notifyResult(false, null);
			return;
		}
		fullScreenDialog.showFullAdDialog(webView, true);
		// Success is reported after the dialog is shown, and this also sends the display urls.
		notifyResult(true, null);
	}

	@Override
	public void sendMogoCloseed() {
		// The close listener is called at most once and then dropped.
		shoutdownTimer();
		if (context == null || context.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "BeiJingMobile time out");
		// The WebView goes to the fail callback and is null if nothing has loaded yet. After an
		// earlier result this does nothing, since the listener is gone.
		notifyResult(false, webView);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Without the WebView, a later showInterstitialAd reports failure.
		webView = null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "BeiJingMobile Finished");
		// Dropping the listener silences any result that arrives after finish.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return null;
	}
}
