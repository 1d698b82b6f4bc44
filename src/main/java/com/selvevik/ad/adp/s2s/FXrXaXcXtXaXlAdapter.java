/*
 * Fetches a banner ad over HTTP, renders it as HTML in a WebView and reports the outcome to the
 * core listener. handle() resolves the activity, scheduler and config center from weak references,
 * reads the default user agent, rejects every ad type except 2, starts the timeout timer and
 * schedules a FractalScheduleTask. The static requestAd posts the request, turns the first ad
 * entry from parseFtad into one of three HTML layouts and posts a FractalLoadHtmlTask to the
 * config interface's handler. loadHtml then builds the WebView with a FractalWebViewClient.
 * notifyAdResult receives success, failure and timeout reports, and it clears the listener after
 * reporting so later calls do nothing.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ftad;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXrXaXcXtXaXlAdapter extends AdAdapter {

	/**
	 * Set in handle() from the config interface's weak reference and null before that; loadHtml,
	 * requestAd and notifyAdResult each check it before using it.
	 */
	Activity activity;

	AdConfigInterface configInterface;

	AdConfigCenter configCenter;

	/**
	 * Comma-separated lists sent as the adtype and adclicktype form fields in requestAd; handle()
	 * resets them to these same values before each request.
	 */
	String adType = "1,2,3";
	String adClickType = "1,2,3,4";

	private WebView webView;

	/**
	 * Scale factor from AdScreenCalc.getDensity; handle() uses it to convert the 320x50 slot into
	 * adWidth and adHeight, the size passed to requestAdSuccess.
	 */
	private double density;
	private int adWidth;
	private int adHeight;
	/**
	 * Lives only inside handle(): it is created to read the default user agent string and set back
	 * to null straight away.
	 */
	private static WebView userAgentWebView;

	/**
	 * Filled by requestAd from parseFtad; requestAd reports failure while it is null.
	 */
	Ftad ftad = null;
	/**
	 * When empty, requestAd leaves out the deviceua form field.
	 */
	String userAgent = "";

	public FXrXaXcXtXaXlAdapter(AdConfigInterface aci, Ration ration) {
		super(aci, ration);
		L.i("AdsMOGO SDK", "Create FractalApiAdapter");
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// clearCache(true) also drops the WebView's disk cache, and nulling the field makes the
		// next loadHtml build a fresh view.
		if(webView != null){
			webView.clearCache(true);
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
		// With the listener gone, a later notifyAdResult stops the timer but reports nothing.
		adsMogoCoreListener = null;
	}

	/**
	 * Each early return leaves no result reported and no timer started, so a missing activity,
	 * scheduler or config center ends the request silently.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();

		if(configInterface == null){
			return;
		}
		WeakReference<Activity> reference = configInterface.getActivityReference();
		if(reference == null){
			return;
		}
		activity = reference.get();
		if(activity == null){
			return;
		}
		TaskScheduler scheduler = configInterface.getScheduler();
		if(scheduler == null){
			return;
		}

		configCenter = configInterface.getAdConfigCenter();

		if(configCenter == null){
			return;
		}

		density = AdScreenCalc.getDensity(activity);

		// A throwaway WebView supplies the device's default user agent
		userAgentWebView = new WebView(activity);
		if(activity == null){
			userAgent = "";
		}else{	
			userAgent = userAgentWebView.getSettings().getUserAgentString();
			userAgentWebView = null;
		}
						
		userAgentWebView = null;
		
		if(configCenter.getAdType() != 2){
			L.e("AdsMOGO SDK", "nonsupport type");
			this.notifyAdResult(false, null);
			return;
		}

		// The timer gets 8000 more than TIMEOUT_TIME, the value requestAd uses for both the
		// connect and socket timeouts, so the network call has time to fail on its own first.
		startTimer(TIMEOUT_TIME + 8000);

		adType = "1,2,3";
		adClickType = "1,2,3,4";
		adHeight = AdScreenCalc.convertToScreenPixels(50, density);
		adWidth = AdScreenCalc.convertToScreenPixels(320, density);
		// A true result from schedule is treated as the task not running, so failure is reported
		// at once.
		boolean isFull = scheduler.schedule(new FractalScheduleTask(this,getRation()), 0, TimeUnit.SECONDS);
		if(isFull){
			this.notifyAdResult(false, null);
		}

	}


	final void notifyAdResult(boolean isSuccess, ViewGroup adView) {
		// Stopping the timer first keeps a pending timeout from producing a second report. If the
		// activity is gone or finishing, nothing is reported and the listener is kept.
		shoutdownTimer();

		if( activity == null || activity.isFinishing()){
			return;
		}

		if( this.adsMogoCoreListener != null ){
			if(!isSuccess){
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				adsMogoCoreListener.requestAdSuccess(adView, 50, adWidth, adHeight);
			}

			adsMogoCoreListener = null;
		}
	}

	/**
	 * Reports the loaded ad view as a success; the flag is not consulted.
	 */
	static void notifyLoaded(FXrXaXcXtXaXlAdapter adapter, boolean isSuccess, ViewGroup adView) {
		adapter.notifyAdResult(true, adView);
	}

	@Override
	public void onPageComplete() {
		this.reportClick();
	}

	public final void reportClick() {
		// Clicks are counted only for ad type 2 and only while the AdCore reference still
		// resolves; onPageComplete routes here, so each onPageComplete call counts one click for
		// this ration.
		if( configCenter == null ) return;

		AdCore adsMogoCore = null;
		if( configCenter.getAdType() == 2 ){
			adsMogoCore = adsMogoCoreReference.get();
			if( adsMogoCore != null){
				adsMogoCore.countClick(getRation());
			}
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "fractal API time out");
		// Passes whatever webView exists, which is null if loadHtml has not run.
		notifyAdResult(false, webView);
	}

	public final void loadHtml(String html) {
		// Empty HTML or a missing activity creates no view and reports nothing here.
		if(!(TextUtils.isEmpty(html)) && (activity != null)) {
			webView = new WebView(activity);
			// Color.alpha(0) returns 0, which as a colour is fully transparent.
			webView.setBackgroundColor(Color.alpha(0));
			webView.setWebViewClient(new FractalWebViewClient(this));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}

	/**
	 * Fire-and-forget GET; the response is ignored, any failure is only logged and the client is shut down.
	 */
	public static void sendGetRequest(String url) {

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);

		HttpClient client = new DefaultHttpClient(httpParams);
		HttpGet get = new HttpGet(url);
		try {
			client.execute(get);
		} catch (Exception e) { 
			L.e("AdsMOGO SDK", "fractal load URL err:" + e);
		} finally {
			// Shutting down in finally releases the client's connections whether execute returned
			// or threw.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Requests an ad for the given placement id, parses it and posts the
	 * resulting HTML to the UI handler.
	 */
	static void requestAd(FXrXaXcXtXaXlAdapter adapter, String pid) {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);

		HttpClient client = new DefaultHttpClient(httpParams);
		if(TextUtils.isEmpty("http://www.admarket.mobi/ftad/apiadreq")){
			L.w("AdsMOGO SDK", "fractal request Fail at URl err:http://www.admarket.mobi/ftad/apiadreq");
			adapter.notifyAdResult(false, null);
			return;
		}

		HttpPost post = new HttpPost("http://www.admarket.mobi/ftad/apiadreq");
		// Sent as a UTF-8 form body. deviceua is added only when a user agent was read, and udid
		// (the config center's app id) and mac only while the activity is set.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", "2.0"));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("adtype", adapter.adType));
		params.add(new BasicNameValuePair("adclicktype", adapter.adClickType));
		params.add(new BasicNameValuePair("devicename", Build.MODEL));
		params.add(new BasicNameValuePair("deviceos", "android" + Build.VERSION.RELEASE));
		if(!TextUtils.isEmpty(adapter.userAgent)){
			params.add(new BasicNameValuePair("deviceua", adapter.userAgent));
		}
		if(adapter.activity != null){
			params.add(new BasicNameValuePair("udid", adapter.configCenter.getAppid()));
			params.add(new BasicNameValuePair("mac", GetUserInfo.getIDByMAC(adapter.activity)));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			// Any status other than 200 counts as failure, and the body is not read.
			if(response.getStatusLine().getStatusCode() != 200){
				L.w("AdsMOGO SDK", "fractal request Fail at StatusCode:" + response.getStatusLine().getStatusCode());
				adapter.notifyAdResult(false, null);
				return;
			}

			String result = EntityUtils.toString(response.getEntity());
			if(TextUtils.isEmpty(result)){
				L.w("AdsMOGO SDK", "fractal request Fail at json is null");
				adapter.notifyAdResult(false, null);
			}else{
				try {
					// Only the first element of ftad.adcontents.adcontent is used, because
					// parseFtad reads index 0.
					adapter.ftad = parseFtad(new JSONObject(result).getJSONObject("ftad").getJSONObject("adcontents")
							.getJSONArray("adcontent"));
				} catch (JSONException e) {
					L.w("AdsMOGO SDK", "fractal analysis json Fail :" + e);
					adapter.notifyAdResult(false, null);
				}
			}

			// Catches an empty adcontent array and a reply that failed to parse.
			if(adapter.ftad == null){
				L.w("AdsMOGO SDK", "fractal request Fail at ftadAD is null");
				adapter.notifyAdResult(false, null);
				return;
			}

			String htmlHead = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
			String html = htmlHead;
			// Type 1 centres the title by giving the paragraph a line-height equal to the 50px
			// box. Type 2 floats a 45x45 image from adviewurl2 left of adviewparam1. Type 3 shows
			// the adviewurl1 image at 320x50. Any other type leaves html equal to htmlHead.
			switch (adapter.ftad.getAdviewtype()) {
				case 1:
					// text ad
					html = htmlHead + String.format("<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><p style='line-height:%dpx;text-align:center'>%s</p></div></a>",
							320, 50, 50, TextUtils.htmlEncode(String.valueOf(adapter.ftad.getAdtitle())));
					break;
				case 2:
					// icon and text ad
					html = htmlHead + String.format("<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><img style='width:%dpx;height:%dpx;float:left;padding:2px' src='%s'></img> <p style='line-height:%dpx;color:#000;'>%s</p></div></a>",
							320, 50, 45, 45, TextUtils.htmlEncode(String.valueOf(adapter.ftad.getAdviewurl2())), 50,
							TextUtils.htmlEncode(String.valueOf(adapter.ftad.getAdviewparam1())));
					break;
				case 3:
					// image ad
					html = htmlHead + String.format("<a href='www.baidu.com'><img width='%d' height='%d' src='%s'></img></a>",
							320, 50, TextUtils.htmlEncode(String.valueOf(adapter.ftad.getAdviewurl1())));
					break;
				default:
					break;
			}
			// For an unknown view type html still equals htmlHead, so nothing is posted and no
			// result is reported from here.
			if(adapter.configInterface != null && !html.equals(htmlHead)){
				Handler handler = adapter.configInterface.getHandler();
				if(handler != null){
					handler.post(new FractalLoadHtmlTask(adapter, html));
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "fractal request Fail :" + e);
			adapter.notifyAdResult(false, null);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns null for an empty array. A missing or mistyped key throws JSONException, which is
	 * logged, and the Ftad is returned filled only up to that key.
	 */
	private static Ftad parseFtad(JSONArray fractalResult) {
		if ((fractalResult == null | TextUtils.isEmpty(fractalResult.toString())) ||
				fractalResult.length() <= 0) {
			return null;
		}
		Ftad ftad = null;
		try {
			ftad = new Ftad();
			JSONObject fractalTemp = fractalResult.getJSONObject(0);
			ftad.setAdviewparam1(fractalTemp.getString("adviewparam1"));
			ftad.setAdviewparam2(fractalTemp.getString("adviewparam2"));
			ftad.setAdviewurl1(fractalTemp.getString("adviewurl1"));
			ftad.setAdviewurl2(fractalTemp.getString("adviewurl2"));
			ftad.setAdclicktype(fractalTemp.getString("adclicktype"));
			ftad.setAdclickslogan(fractalTemp.getString("adclickslogan"));
			ftad.setAdclickurl1(fractalTemp.getString("adclickurl1"));
			ftad.setAdclickurl2(fractalTemp.getString("adclickurl2"));
			ftad.setAdclickurl3(fractalTemp.getString("adclickurl3"));
			ftad.setAdviewtype(fractalTemp.getInt("adviewtype"));
			ftad.setAdtitle(fractalTemp.getString("adtitle"));
			ftad.setBeacon(fractalTemp.getString("beacon"));
			ftad.setAddesc(fractalTemp.getString("addesc"));
		} catch (JSONException e) {
			L.w("AdsMOGO SDK", "fractal analysis ftad Fail :" + e);
		}

		return ftad;
	}
}
