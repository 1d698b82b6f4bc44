/*
 * Requests either a banner (config ad type 2) or a full-screen interstitial (type 128) and keeps
 * the request's state in instance fields. handle() resolves the activity, scheduler and config
 * center, sets the size and type code for the chosen type, starts a timer that is longer for
 * interstitials and schedules an LmMobScheduleTask. The static helpers act on a passed adapter:
 * parseResponse fills the ad field from the JSON reply, loadHtml builds the WebView and
 * notifyReady tells the ready listener. For interstitials, showInterstitialAd later shows that
 * WebView in a ShowFullScreenDialog and reports the result through notifyAdResult.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.view.ViewGroup;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.model.obj.LmMob;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LXmXMXoXbAPIAdapter extends AdAdapter{
	Activity activity;
	AdConfigInterface configInterface;
	AdConfigCenter configCenter;
	 /**
	  * Type code 2 for banners and 8 for interstitials. The width and height are 320x50 for
	  * banners and the screen size for interstitials.
	  */
	 int adTypeCode = 2;
	 int adWidth=320;
	 int adHeight=50;
	private double density;
	private ShowFullScreenDialog fullScreenDialog;
	WebView webView;
	/**
	 * The nine %s slots are filled in order: accountId, adunit, bundleid, uid, minprice, adformat,
	 * ua, height and width. The remaining query values are fixed.
	 */
	static String requestUrlTemplate="http://adserving.immob.cn/squeryad?accountId=%s&adunit=%s&bundleid=%s&uid=%s&minprice=%s&adformat=%s&ua=%s&height=%s&width=%s&returnformat=2&pv=2.2s&page=0";
	/**
	 * Set back to null after any parse failure, so it is only non-null for a supported, successful
	 * reply.
	 */
	LmMob ad;

	public LXmXMXoXbAPIAdapter(AdConfigInterface aci, Ration ration) {
		super(aci, ration);


	}

	/**
	 * Manufacturer, model and OS version, URL-encoded.
	 */
	static String getDeviceInfo() {
		return urlEncode(new StringBuffer().append(Build.MANUFACTURER + "/").append(Build.MODEL + "/").append("android/")
				.append(Build.VERSION.RELEASE).toString());
	}

	/**
	 * URL 编码，UTF-8格式
	 * 如有异常，返回原URL
	 * @param url
	 * @return 编码后的url
	 */
	static String urlEncode(String url){
		String returnUrl = url;
		try {
			returnUrl = URLEncoder.encode(url,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return returnUrl;
	}

	/**
	 * statuscode is read from the JSON body, not the HTTP status. Beacons are read as beacon1 up
	 * to beaconN, where N is beaconnum; for example, beaconnum 2 reads beacon1 and beacon2. A
	 * successfully parsed ad is only stored here, and no success is reported.
	 */
	static void parseResponse(LXmXMXoXbAPIAdapter adapter, String response) {
		if(TextUtils.isEmpty(response)){
			L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
			adapter.notifyAdResult(false, null);
			return;
		}
		try {
			L.w("AdsMOGO SDK", response);
			JSONObject result = new JSONObject(response);
			adapter.ad = new LmMob();
			adapter.ad.setStatuscode(result.getInt("statuscode"));
			if(adapter.ad.getStatuscode() != 200){
				L.w("AdsMOGO SDK", "LmMob request Fail at statuscode:" + adapter.ad.getStatuscode());
				adapter.ad = null;
				adapter.notifyAdResult(false, null);
				return;
			}
			adapter.ad.setType(result.getInt("type"));
			JSONObject camp = result.getJSONObject("data").getJSONObject("camp1");
			adapter.ad.setClickurl(camp.getString("clickurl"));
			JSONObject beacon = camp.getJSONObject("beacon");
			int beaconCount = beacon.getInt("beaconnum");
			Vector<String> beacons = new Vector<String>();
			for(int index = 0; index < beaconCount; index++){
				beacons.add(beacon.getString("beacon" + (index + 1)));
			}
			adapter.ad.setBeacon(beacons);
			switch (adapter.ad.getType()) {
				case 2:
				case 5:
					adapter.ad.setImgurl(camp.getJSONObject("content").getString("imgurl"));
					break;
				case 3:
					adapter.ad.setTxt(camp.getJSONObject("content").getString("txt"));
					break;
				case 8:
					// The icon URL of type 8 is stored through setImgurl, the same field as types
					// 2 and 5.
					adapter.ad.setImgurl(camp.getJSONObject("content").getString("iconurl"));
					break;
				default:
					L.w("AdsMOGO SDK", "LmMob type error");
					adapter.ad = null;
					adapter.notifyAdResult(false, null);
					break;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "LmMob analysis json Fail :" + e);
			adapter.ad = null;
			adapter.notifyAdResult(false, null);
		}
	}

	static void loadHtml(LXmXMXoXbAPIAdapter adapter, String html) {
		// Does nothing without an activity, leaving webView as it was.
		if(adapter.activity != null){
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new LmMobWebViewClient(adapter));
		}
	}

	static void notifyReady(LXmXMXoXbAPIAdapter adapter) {
		// Ready is set only while the activity is alive; the listener is then cleared, so
		// onReadyed fires at most once for each listener that is set.
		adapter.shoutdownTimer();
		if(adapter.activity != null && !adapter.activity.isFinishing()){
			adapter.setReadyed(true);
			if(adapter.adsMogoReadyCoreListener != null){
				String name = adapter.getRation().name;
				// fall back to a default label when the ration has no name
				adapter.adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "\u8865\u4f59" : name);
			}
			adapter.adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * The same early returns as elsewhere leave nothing reported. An interstitial gets 15000 extra
	 * on the timer instead of 8000, and it creates the dialog that showInterstitialAd needs.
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

		if(configCenter.getAdType() == 2){
			startTimer(TIMEOUT_TIME + 8000);
			adTypeCode= 2;
			adWidth=320;
			adHeight=50;
			density = AdScreenCalc.getDensity(activity);
			adHeightPx = AdScreenCalc.convertToScreenPixels(50, density);
			adWidthPx = AdScreenCalc.convertToScreenPixels(320, density);
		}else if(configCenter.getAdType() == 128){
			startTimer(TIMEOUT_TIME + 15000);
			fullScreenDialog = new ShowFullScreenDialog(activity);
			fullScreenDialog.setAdAdapter(LXmXMXoXbAPIAdapter.this);
			adTypeCode=8;
			int [] screenSize = AdScreenCalc.getWidthAndHeight(activity);
			// If the size array has fewer than two entries, adWidth and adHeight keep their
			// earlier values.
			if(screenSize.length>1){
				adWidth=screenSize[0];
				adHeight=screenSize[1];
			}
		}else{
			L.e("AdsMOGO SDK", "nonsupport type");
			this.notifyAdResult(false,null);
			return;
		}
		boolean isFull = scheduler.schedule(new LmMobScheduleTask(this,getRation()), 0, TimeUnit.SECONDS);
		if(isFull){
			this.notifyAdResult(false, null);
		}

	}

	/**
	 * Set only on the banner path, and cast to int (truncated) when passed to requestAdSuccess.
	 */
	private double adWidthPx;
	private double adHeightPx;

	

	@Override
	public void clearCache() {
		super.clearCache();
		if(webView != null){
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "LmMob Finished");
		adsMogoCoreListener=null;
	}

	@Override
	public void onPageComplete() {
		this.reportClick();
	}

	final void reportClick() {
		// Banner clicks go to AdCore and interstitial clicks go to AdInterstitialCore; other types
		// are not counted.
		if(configCenter.getAdType() == 2){
			if( adsMogoCoreReference != null){
				AdCore adsMogoCore = adsMogoCoreReference.get();
				if(adsMogoCore != null){
					adsMogoCore.countClick(getRation());
				}
			}
		}else if(configCenter.getAdType() == 128){
			if( adsMogoInterstitialCoreReference != null){
				AdInterstitialCore adsMogoCore = adsMogoInterstitialCoreReference.get();
				if(adsMogoCore != null){
					adsMogoCore.countClick(getRation());
				}
			}
		}
	}

	@Override
	public void sendMogoCloseed() {
		shoutdownTimer();

		// If the activity is gone or finishing, the closed listener is neither called nor cleared.
		if( activity == null || activity.isFinishing()){
			return;
		}
		if( this.adsMogoInterstitialCloseedListener != null ){
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		this.adsMogoInterstitialCloseedListener = null;
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if( activity == null || activity.isFinishing()){
			this.notifyAdResult(false, null);
			return;
		}
		if(fullScreenDialog!=null){
			// The dialog gets three quarters of the stored size; for example, a 1080x1920 screen
			// gives 810x1440.
			fullScreenDialog.showFullAdDialog(webView,true,adWidth*3/4,adHeight*3/4);
			this.notifyAdResult(true, null);
		}else{
			this.notifyAdResult(false, null);
		}
		
	}

	final void notifyAdResult(boolean isSuccess, ViewGroup adView) {
		shoutdownTimer();

		if( activity == null || activity.isFinishing()){
			return;
		}
		if(this.adsMogoCoreListener != null){
			if(!isSuccess){
				adsMogoCoreListener.requestAdFail(adView);
			}else{
				
				// Banner success passes 46 and the pixel size, and interstitial success passes
				// only 46. For any other type nothing is reported, but the listener is still
				// cleared.
				if(configCenter.getAdType() == 2){
					adsMogoCoreListener.requestAdSuccess(adView, 46, (int)adWidthPx,(int)adHeightPx);
				}else if(configCenter.getAdType() == 128){
					adsMogoCoreListener.requestAdSuccess(adView, 46);	
				}
			}
			this.adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "LmMbob API time out");
		notifyAdResult(false,webView);
	}

	@Override
	public Ration click() {
		return null;
	}

}
