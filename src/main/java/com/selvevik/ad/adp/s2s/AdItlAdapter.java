/*
 * Runs one server-to-server interstitial request and shows its creative. handle() resolves the
 * activity and config center, checks the ad type, arms a timeout and schedules a request task; the
 * URL, form post, XML parsing and WebView building are done by the methods below. s2sEntity,
 * webView, activity and configCenter are shared state, so handle() must run before anything that
 * reads them. The response may overwrite the ration's nid and type, and notifyResult(false)
 * restores them. showInterstitialAd() picks a video activity, a rich-media close helper or a sized
 * dialog, and handleClick() routes clicks by launch type.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.adview.RmCloseHelper;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.interstitial.AdSendCounter;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.model.obj.S2sEntity;
import com.selvevik.ad.mriad.view.AdRMWebView;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdUtil;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each listener (core, ready, closed, play-end) is cleared after its first use, so every
 * notification fires at most once per adapter.
 */
public class AdItlAdapter extends AdAdapter{
	/**
	 * Ration values saved at construction so that a failed result can undo the overwrites made by
	 * parseS2sXml and s2sShowApiAd.
	 */
	private String originalNid = "";
	private int originalType = 0;
	/**
	 * Delay handed to ShowFullScreenDialog; a nonzero value also starts the dialog's thread.
	 * handle() copies the config's extra.ach as-is, while showInterstitialAd multiplies the
	 * response's ach by 1000.
	 */
	private int closeDelay = 0;
    /**
     * Passed unchanged to ShowFullScreenDialog; stays 1 unless the config extra supplies ib.
     */
    private int extraIb = 1;

	public AdItlAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		originalNid = ration.nid;
		originalType = ration.type;
		L.d("Mediator SDK", "start AdItlAdapter");
	}
	
	/**
	 * Yields null for a null map or on any error. Used to pack a network node with several child
	 * values into one ration key.
	 */
	private final static String toJsonString(HashMap<String, String> map){
		try{
			return (map != null)? (new JSONObject(map)).toString() : null;
		}catch(Exception ex){
			
		}
		return null;
	}
	
	/**
	 * Filled in handle() from a new WebView's settings and sent as P11.
	 */
	String userAgent = "";
	/**
	 * -1 until loadAdView runs. It is 0 for URL loads and rich-media loads, and 1 when the inline
	 * HTML contains the load-action link built from schemeHostFormat.
	 */
	int adsmogoJsFlag = -1;
	Activity activity;
	AdConfigInterface configInterface;
	WebView webView;
	String appId;
	String adKey;
	int pendingCount = 0;
	AdConfigCenter configCenter;
	final String getRequestUrl(){
		String adItlRequestUrl = null;
		appId = configCenter.getAppid();
		String adType = "" + getRation().type;
		try{
			adItlRequestUrl = String.format(requestUrlFormat, AdRequestDomain.getSecondDomain(), getThirdDomain(), 
	    			"320", appId, adType);
		}catch(Exception ex){
			L.e("Mediator SDK", "getRequestUtl err:" + ex);
		}
		return adItlRequestUrl;
	}
	
	String macId;

	/**
	 * Posts the device profile as a UTF-8 form with TIMEOUT_TIME as both connect and read timeout.
	 * It returns the body only on HTTP 200 and null otherwise or on any exception. The client's
	 * connection manager is always shut down in finally.
	 */
	final String postS2sRequest(String url){
		String rethtml = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);
		post.setHeader("AuthKey", "YOUR_AUTH_KEY");
		// adKey and macId are stored in fields because the Signature header below is built from
		// them.
		adKey = getRation().key;
		String p05,p11,p12,p13,p14,p16,p17,p18,p19,p20,p21,p22,p23,p24,p25,p26,p27,p28,p29,p30,p31,p32,p33,p35; 
		p05 = GetUserInfo.getApplicationName(activity);
		p11 = userAgent;
		macId = p12 = GetUserInfo.getIDByMAC(activity);
		p13 = GetUserInfo.getImei(activity);
		p14 = GetUserInfo.getImsi(activity);
		p16 = GetUserInfo.getNetworkType(activity);
		// Swaps the codes 1 and 2 reported by GetUserInfo before sending; any other value passes
		// through unchanged.
		if(p16.equals("1")){
			p16 = "2";
		}else if(p16.equals("2")){
			p16 = "1";
		}
		// The first five characters of the IMSI, which in the IMSI layout hold the mobile country
		// code and a two-digit network code.
		p17 = GetUserInfo.getImsi(activity).substring(0, 5);
		p18 = Build.MODEL;
		p18 = urlEncode(p18);
		p19 = "Android_" + Build.VERSION.RELEASE;
		
		p20 = "";
		p21 = "";
		int widthAndHeight[] = AdScreenCalc.getWidthAndHeight(activity);
		// P20 takes element 1 and P21 element 0 of the screen size; both stay empty if fewer than
		// two values come back.
		if(widthAndHeight.length>1){
			p20 = "" + widthAndHeight[1];
			p21 = "" + widthAndHeight[0];
		}
		
		p22 = "";
		String ll = configCenter.getLatitudeAndlongitude();
		
		// The stored pair is sent with its two halves swapped: "31.2,121.4" becomes "121.4,31.2".
		// A value without a comma leaves P22 empty.
		if(!TextUtils.isEmpty(ll)){
			String[] lls = ll.split(",");
			if(lls.length > 1){
				p22 = lls[1] + "," + lls[0];
			}
		}
		L.i("Mediator SDK", "p22---->ll:" + ll + "p22:" + p22);
		// Test mode is sent as "0" and normal mode as "1".
		p23 = getRation().testmodel ? "0":"1";
		p24 = configCenter.getCountryCode();
		p25 = GetUserInfo.getAndroidId(activity);
		p26 = Build.MANUFACTURER;
		p26 = urlEncode(p26);
		p27 = GetUserInfo.IsCanUseSdCard() ? "1":"0";
		p28 = GetUserInfo.getLac(activity);
		p29 = GetUserInfo.getCell(activity);
		// density is 0 until s2sShowApiAd sets it, so an early request sends "0.0".
		p30 = "" + density;
		p31 = GetUserInfo.getPackageName(activity);
		// Kept in the field because showInterstitialAd uses it to choose the sizing branch.
		horizontal = AdScreenCalc.getScreenIsHorizontal(activity);
		p32 = horizontal ? "2":"1";
		p33 = "" + configCenter.getAdType();
		p35 = AdUtil.channelId;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("P01", adKey));
		params.add(new BasicNameValuePair("P02", "0"));
		params.add(new BasicNameValuePair("P03", "0"));
		params.add(new BasicNameValuePair("P04", "2"));
		params.add(new BasicNameValuePair("P05", p05));
		params.add(new BasicNameValuePair("P11", p11));//移动设备的userAgent
		params.add(new BasicNameValuePair("P12", p12));//移动设备mac地址
		params.add(new BasicNameValuePair("P13", p13));//移动设备IMEI
		params.add(new BasicNameValuePair("P14", p14));//移动设备Imsi
		params.add(new BasicNameValuePair("P16", p16));//网卡类型
		params.add(new BasicNameValuePair("P17", p17));//移动设备上的运营商信息
		params.add(new BasicNameValuePair("P18", p18));//移动设备的机型
		// All three guards test p19, which always begins with "Android_", so P19, P20 and P21 are
		// always added, with P20 and P21 possibly empty.
		if(!TextUtils.isEmpty(p19)){
			params.add(new BasicNameValuePair("P19", p19));//移动设备上的操作系统
		}
        if(!TextUtils.isEmpty(p19)){
        	params.add(new BasicNameValuePair("P20", p20));//上报屏幕高度
        }
        if(!TextUtils.isEmpty(p19)){
        	params.add(new BasicNameValuePair("P21", p21));//上报屏幕宽度
        }
        params.add(new BasicNameValuePair("P22", p22));//用户所在地理位置的经纬度
        params.add(new BasicNameValuePair("P23", p23));
        params.add(new BasicNameValuePair("P24", p24));
        params.add(new BasicNameValuePair("P25", p25));
        params.add(new BasicNameValuePair("P26", p26));
        params.add(new BasicNameValuePair("P27", p27));
        params.add(new BasicNameValuePair("P28", p28));
        params.add(new BasicNameValuePair("P29", p29));
        params.add(new BasicNameValuePair("P30", p30));
        params.add(new BasicNameValuePair("P31", p31));
        params.add(new BasicNameValuePair("P32", p32));
        params.add(new BasicNameValuePair("P33", p33));
        params.add(new BasicNameValuePair("P35", p35));
        // MD5 of "320" + appId + type + key + MAC id. With appId "abc", type 128, key "k1" and MAC
        // "m", it hashes "320abc128k1m". appId is only set by getRequestUrl or getClickUrl, so one
        // of them must run first.
        post.setHeader("Signature", AdUtilTool.getMd5("320" + appId + getRation().type + adKey  + macId));
        try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
				rethtml = EntityUtils.toString(httpResponse.getEntity());
            } else {
            	L.e("Mediator SDK", "S2S StatusCode :" + httpResponse.getStatusLine().getStatusCode());
            }
		} catch (Exception e) {
			L.e("Mediator SDK", "httpRequesGetHtml err:" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return rethtml;
	}
	/**
	 * Reuses the ration's cached third domain, or else picks one at random and caches it on the
	 * ration so later request and click URLs agree. Any exception falls back to "com", for example
	 * an empty list (modulo by zero) or Math.abs(Integer.MIN_VALUE) staying negative and giving a
	 * negative index.
	 */
	private String getThirdDomain(){
		String thirdDomain = "";
		try{
			if(getRation().thirdDomain!=null && !getRation().thirdDomain.equals("")){
				thirdDomain = getRation().thirdDomain;
			}else{
				Random rd = new Random();
				ArrayList<String> thirdDomains = AdRequestDomain.getThirdDomains();
				int index = Math.abs(rd.nextInt()) % thirdDomains.size();
				getRation().thirdDomain = thirdDomains.get(index);
				thirdDomain = getRation().thirdDomain;
			}
		}catch(Exception e){
			thirdDomain = "com";
			getRation().thirdDomain = thirdDomain;
		}
		return thirdDomain;
	}

	/**
	 * Reads the ad size from the S2S response, updates the density and
	 * posts the creation of the ad view to the config handler.
	 */
	static void s2sShowApiAd(AdItlAdapter adapter){
		// Default height when the response has no usable size.
		int imgH = 50;
		L.i("Mediator SDK", "s2sShowApiAd");
		// For response types 1027 and 2027, a non-empty adid replaces the ration's nid;
		// notifyResult(false) puts the original back.
		if(!TextUtils.isEmpty(adapter.s2sEntity.getAdid()) && (adapter.s2sEntity.getType() == 1027 || adapter.s2sEntity.getType() == 2027)){
			adapter.getRation().nid = adapter.s2sEntity.getAdid();
		}
		int imgW;
		// Expects "w,h", e.g. "300,250" gives 300 and 250. A single value gives 320 and 50.
		// "300,x" parses the width, then fails on the height, so the width resets to 320 and the
		// height stays 50.
		if(!TextUtils.isEmpty(adapter.s2sEntity.getWh())){
			String[] imgWAndHs = adapter.s2sEntity.getWh().split(",");
			if(imgWAndHs.length > 1){
				try{
					imgW = Integer.parseInt(imgWAndHs[0]);
					imgH = Integer.parseInt(imgWAndHs[1]);
				}catch(Exception e){
					imgW = 320;
				}
			}else{
				imgW = 320;
			}
		}else{
			imgW = 320;
		}
		adapter.density = AdScreenCalc.getDensity(adapter.activity);
		AdScreenCalc.convertToScreenPixels(imgW, adapter.density);
		AdScreenCalc.convertToScreenPixels(imgH, adapter.density);
		// View creation is posted to the config handler; without an interface or handler nothing
		// is shown and no result is sent from here.
		if(adapter.configInterface != null){
			Handler configHandler = adapter.configInterface.getHandler();
			if(configHandler != null){
				configHandler.post(new ShowAdRunnable(adapter));
			}
		}
	}
	
	/**
	 * Makes the click-tracking thread start once per adapter, even though countClick runs on every
	 * reportClick.
	 */
	private boolean clickReported = false;
	
	private boolean horizontal = false;  //获取横竖向
	private String requestUrlFormat = "http://api2.%s%s/ad/%s/%s/%s";
	private String clickUrlFormat = "http://api2.%s%s/clk/%s/%s/%s/%s";
	/**
	 * Takes scheme, host label and name in that order; loadAdView builds both the bridge-script
	 * URLs and the load-action link from it.
	 */
	String schemeHostFormat = "%s://%s.%s.example";
	/**
	 * Does nothing without a parsed entity and an activity. After the launch-type branch it closes
	 * the full-screen dialog and fires the click tracking URLs on a separate thread, even for an
	 * unsupported launch type.
	 */
	final void handleClick(String url){
        if(s2sEntity != null  && activity != null){
        	// In-app: the adapter is registered under its toString() key so the AdWebView activity
        	// can look it up from the "sendClickSingleton" extra. The download fields are copied
        	// only if at least one is non-empty.
        	if(s2sEntity.getLa_type() == 0){  //inapp
        		L.d("Mediator SDK", "s2s La_type : 0");
				AdAdapterRegistry.getInstance();
				String adapterKey = toString();
           		try{
					AdAdapterRegistry.getAdapterMap().put(adapterKey, AdItlAdapter.this);
					Intent it = new Intent(activity, AdWebView.class);
					Bundle b = new Bundle();

					if(!TextUtils.isEmpty(s2sEntity.getDurl()) || !TextUtils.isEmpty(s2sEntity.getIurl())
							|| !TextUtils.isEmpty(s2sEntity.getRurl()) || !TextUtils.isEmpty(s2sEntity.getPkg())){
						b.putString("durl", s2sEntity.getDurl());
						b.putString("iurl", s2sEntity.getIurl());
						b.putString("rurl", s2sEntity.getRurl());
						b.putString("pkg", s2sEntity.getPkg());
					}

					b.putString("link", url);
					b.putString("sendClickSingleton", adapterKey);
					it.putExtras(b);
					activity.startActivity(it);                    
				}catch(Exception e){
					// If AdWebView cannot start, the registry entry is removed and the URL goes to
					// any ACTION_VIEW handler. This path reports the click itself, while the
					// successful in-app path does not call reportClick here.
					try{
						AdAdapterRegistry.getAdapterMap().remove(adapterKey);
   						Intent in = new Intent(); 
   						in.setAction(Intent.ACTION_VIEW); 
   						in.setData(Uri.parse(url));
   						activity.startActivity(in);
   						reportClick();
					} catch(Exception exp){
						L.e("Mediator SDK","s2s startActivity err:" + exp);
					} 
				}
        	}else if(s2sEntity.getLa_type() == 1){  //outapp 
        		L.d("Mediator SDK", "s2s La_type : 1");

    			Uri uri = Uri.parse(url);
    			if (url.startsWith("tel:")) {
    				try {
    					final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
    					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					activity.startActivity(intent);
    				} catch (Exception e) {
    					L.e("Mediator SDK","s2s Can't call:" + e);
    				}
    			} else if (url.startsWith("mailto:")) {
    				try {
    					final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    					activity.startActivity(intent);
    				} catch (Exception e) {
    					L.e("Mediator SDK","s2s Can't mailto:" + e);
    				}
    			} else if (url.startsWith("sms")) {
    				try {
    					final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    					activity.startActivity(intent);
    				} catch (Exception e) {
    					L.e("Mediator SDK","s2s Can't sms:" + e);
    				}
    			} else if (url.startsWith("http:")) {
    				if (url.toLowerCase().endsWith(".mp3")) {
    					try {
    						Intent intent = new Intent();
    						intent.setAction(Intent.ACTION_VIEW);
    						intent.setDataAndType(uri, "audio/*");
    						activity.startActivity(intent);
    					} catch (Exception e) {
    						L.e("Mediator SDK","s2s startActivity err(mp3):" + e);
    					}
    				} else if (url.toLowerCase().endsWith(".mp4")) {
    					try {
    						Intent intent = new Intent();
    						intent.setAction(Intent.ACTION_VIEW);
    						intent.setDataAndType(uri, "video/*");
    						activity.startActivity(intent);
    					} catch (Exception e) {
    						L.e("Mediator SDK","s2s startActivity err(mp4):" + e);
    					}
    				} else {
    					try {
    						Intent intent = new Intent();
    						intent.setAction(Intent.ACTION_VIEW);
    						intent.setData(uri);
    						activity.startActivity(intent);
    					} catch (Exception e) {
    						L.e("Mediator SDK","s2s startActivity err:" + e);
    					}
    				}
    			} else {
    				try {
    					Intent intent = new Intent();
    					intent.setAction(Intent.ACTION_VIEW);
    					intent.setData(uri);
    					activity.startActivity(intent);
    				} catch (Exception e) {
    					L.e("Mediator SDK","s2s startActivity err:" + e);
    				}
    			}
    			reportClick();
        	}else{
        		L.e("Mediator SDK", "s2s nonsupport La_type : " + s2sEntity.getLa_type());
        	}
        	if(fullScreenDialog!=null){
        		fullScreenDialog.closeDialog();
        	}
        	if(s2sEntity.getClk_url()!=null){
        		new S2sLoadUrlThread(s2sEntity.getClk_url()).start();
        	}
        }
	}

	final String getClickUrl(){
		String clickUrl = null;
		appId = configCenter.getAppid();
		if(s2sEntity != null){
			String sid = s2sEntity.getSid();
			try{
				clickUrl = String.format(clickUrlFormat, AdRequestDomain.getSecondDomain(), getThirdDomain(), 
		    			"320", appId, sid, getRation().type);
			}catch(Exception ex){
				L.e("Mediator SDK", "getClickUrl err:" + ex);
			}
		}
		return clickUrl;
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback to the raw string is
	 * not reached in practice.
	 */
	private static String urlEncode(String str){
		try{
			return URLEncoder.encode(str, "utf-8");
		}catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * Creates the ad WebView (MRAID or plain) and loads the S2S creative into it.
	 */
	static void loadAdView(AdItlAdapter adapter){
		if(adapter.activity != null){
			// With an activity but no parsed response, this reports failure at once.
			if(adapter.s2sEntity == null){
				adapter.notifyResult(false);
			}else{
				// Rich media uses AdRMWebView. If no quoted "mraid.js" reference can be rewritten,
				// control falls through to the plain WebView below, which replaces the AdRMWebView
				// in adapter.webView.
				if(adapter.s2sEntity.getRm() == 1){
					adapter.webView = new AdRMWebView(adapter.activity, new ItlRmViewListener(adapter));
					adapter.webView.setOnTouchListener(new AdTouchListener(adapter));
					boolean rmLoaded;
					if(!TextUtils.isEmpty(adapter.s2sEntity.getAd_url())){
						String rmHtml = adapter.s2sEntity.getRmHtml();
						// The replacement ends the original script tag after a bridge script and
						// opens a second tag for the platform's MRAID script. indexOf > 0 means a
						// reference at position 0 does not count. The prefetched HTML is loaded
						// with ad_url as base so relative links resolve against it.
						if(rmHtml != null && rmHtml.indexOf("mraid.js") > 0){
							rmHtml = rmHtml.replace("\"mraid.js\"",
									String.format(adapter.schemeHostFormat, "\"http", "my", "mediator")
									+ "/SDK/IOS/rm/mediatorRM/android_mediator_bridge.js\"></script><script type=\"application/javascript\" src=\""
									+ String.format(adapter.schemeHostFormat, "http", "my", "mediator")
									+ "/SDK/IOS/rm/mediatorRM/android_mraid.js\"");
							rmLoaded = true;
						}else{
							rmLoaded = false;
						}
						L.d("Mediator SDK", ">>rmHtml>>" + rmHtml);
						if(rmLoaded){
							adapter.webView.loadDataWithBaseURL(adapter.s2sEntity.getAd_url(), rmHtml, "text/html", "UTF-8", null);
						}
					}else if(!TextUtils.isEmpty(adapter.s2sEntity.getAd_html())){
						String adHtml = adapter.s2sEntity.getAd_html();
						if(adHtml.indexOf("mraid.js") > 0){
							adHtml = adHtml.replace("\"mraid.js\"",
									String.format(adapter.schemeHostFormat, "\"http", "my", "mediator")
									+ "/SDK/IOS/rm/mediatorRM/android_mediator_bridge.js\"></script><script type=\"application/javascript\" src=\""
									+ String.format(adapter.schemeHostFormat, "http", "my", "mediator")
									+ "/SDK/IOS/rm/mediatorRM/android_mraid.js\"");
							rmLoaded = true;
						}else{
							rmLoaded = false;
						}
						L.d("Mediator SDK", ">>rmHtml>>" + adHtml);
						if(rmLoaded){
							adapter.webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
						}
					}else{
						rmLoaded = false;
					}
					// Readiness for rich media is not signalled here. A 10-second timer is
					// started, and if nothing calls notifyResult first, requestTimeOut reports
					// failure.
					if(rmLoaded){
						adapter.startTimer(10000);
						adapter.adsmogoJsFlag = 0;
						return;
					}
				}
				adapter.webView = new WebView(adapter.activity);
				adapter.webView.setWebViewClient(new S2sWebViewClient(adapter));
				adapter.webView.getSettings().setJavaScriptEnabled(true);
				adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
				adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				if(!TextUtils.isEmpty(adapter.s2sEntity.getAd_url())){
					adapter.adsmogoJsFlag = 0;
					adapter.webView.loadUrl(adapter.s2sEntity.getAd_url());
				}else if(!TextUtils.isEmpty(adapter.s2sEntity.getAd_html())){
					String adHtml = adapter.s2sEntity.getAd_html();
					String loadAction = String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=load";
					// The expression is 1 when the HTML contains the load-action link and 0 when
					// it does not.
					adapter.adsmogoJsFlag = adHtml.indexOf(loadAction) == -1 || adHtml.indexOf(loadAction) == -1 ? 0 : 1;
					L.d("Mediator SDK", "s2s adsmogoJs : " + adapter.adsmogoJsFlag);
					adapter.webView.loadDataWithBaseURL(null, adapter.s2sEntity.getAd_html(), "text/html", "UTF-8", null);
				}else{
					// A response with neither a URL nor inline HTML fails the request.
					L.e("Mediator SDK", "s2s Ad_url and Ad_html is null");
					adapter.notifyResult(false);
				}
			}
		}
	}
	
	/**
	 * Needs the interstitial core to still be alive; if it has been collected, neither the count
	 * nor the tracking happens.
	 */
	void reportClick(){
		AdInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference.get();
		if(adsMogoInterstitialCore != null){
			adsMogoInterstitialCore.countClick(getRation());
			if(!clickReported){
				clickReported = true;
				new AdItlClickTrackThread(this).start();
			}
		}
	}
	
	/**
	 * Stops the timer and fires the closed callback only while the activity is alive. The listener
	 * is then dropped, so a second close is silent.
	 */
	private void notifyClosed() {
		shoutdownTimer();
		if(activity!=null && !activity.isFinishing()){
			if(adsMogoInterstitialCloseedListener!=null){
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}
	/**
	 * S2S response entity
	 */
	S2sEntity s2sEntity;
	/**
	 * A non-numeric value in an integer tag throws NumberFormatException to the caller. Elements
	 * before the root element are ignored because entity is still null.
	 */
	public final S2sEntity parseS2sXml(String xml) throws IOException, XmlPullParserException{
		L.v("Mediator SDK", "s2s parseS2sXml:" + xml);
		S2sEntity entity = null;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		// The string is turned into bytes with the platform default charset while the parser is
		// told UTF-8, so the two must agree for non-ASCII content.
		parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
		L.i("Mediator SDK", "PullParseXML start");
		int type = parser.getEventType();
		int resType = -1;
		int urlTarget = -1;
		Ration ration = null;
		HashMap<String, String> nwsmap = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			String us = parser.getName();
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if("MogoADJson".equals(us)){
					entity = new S2sEntity();
				}else if("status".equals(us) && entity != null){
					entity.setStatus(Integer.parseInt(parser.nextText()));
				}else if("ad_url".equals(us) && entity != null){
					entity.setAd_url(parser.nextText());
				}else if("ad_html".equals(us) && entity != null){
					entity.setAd_html(parser.nextText());
				}else if("la_type".equals(us) && entity != null){
					entity.setLa_type(Integer.parseInt(parser.nextText()));
				}else if("wh".equals(us) && entity != null){
					entity.setWh(parser.nextText());
				}else if("rm".equals(us) && entity != null){
					entity.setRm(Integer.parseInt(parser.nextText()));
				}else if("sid".equals(us) && entity != null){
					entity.setSid(parser.nextText());
				}else if("adid".equals(us) && entity != null){
					entity.setAdid(parser.nextText());
				}else if("adsize".equals(us) && entity != null){
					entity.setAdSize(Integer.parseInt(parser.nextText()));
				}else if("ach".equals(us) && entity != null){
					entity.setAch(Integer.parseInt(parser.nextText()));
				}else if("imp_url".equals(us) && entity != null){
					// imp_url, clk_url and ad_res only set urlTarget, which sends later url
					// elements to the impression list, the click list or the video URL. urlTarget
					// is never reset, so url elements keep that target until another marker
					// appears.
					urlTarget = 0;
				}else if("clk_url".equals(us) && entity != null){
					urlTarget = 1;
				}else if("durl".equals(us) && entity != null){
					entity.setDurl(parser.nextText());
				}else if("iurl".equals(us) && entity != null){
					entity.setIurl(parser.nextText());
				}else if("rurl".equals(us) && entity != null){
					entity.setRurl(parser.nextText());
				}else if("pkg".equals(us) && entity != null){
					entity.setPkg(parser.nextText());
				}else if("cc".equals(us) && entity != null){
					entity.setCc(parser.nextText());
				}else if("ad_res".equals(us) && entity != null){
					// Sets resType to 2 so a following type element is read as the video type
					// instead of the ad type.
					urlTarget = 2;
					resType = 2;
				}else if("type".equals(us) && entity != null){
					// The non-video branch also overwrites the ration's type, which
					// notifyResult(false) later restores.
					switch(resType){
					case 2:
						entity.setVideoType(Integer.parseInt(parser.nextText()));
						break;
					default:
						entity.setType(Integer.parseInt(parser.nextText()));
						getRation().type = entity.getType();
						break;
					}
				}else if("closable".equals(us) && entity != null){
					entity.setVideoClosable(Integer.parseInt(parser.nextText()));
				}else if("clkUrl".equals(us) && entity != null){
					entity.setVideoClkUrl(parser.nextText());
				}else if("ext".equals(us) && entity != null){
					entity.setVideoExt(parser.nextText());
				}else if("url".equals(us) && entity != null){
					switch(urlTarget){
					case 0:{
						if(entity.getImp_url() == null){
							ArrayList<String> urls = new ArrayList<String>();
							urls.add(parser.nextText());
							entity.setImp_url(urls);
						}else{
							entity.getImp_url().add(parser.nextText());
						}
						break;
					}
					case 1:{
						if(entity.getClk_url() == null){
							ArrayList<String> urls = new ArrayList<String>();
							urls.add(parser.nextText());
							entity.setClk_url(urls);
						}else{
							entity.getClk_url().add(parser.nextText());
						}
						break;
					}
					case 2:{
						entity.setVideoUrl(parser.nextText());
						break;
					}
					default:
						break;
					}
				}else if("ssid".equals(us) && entity != null){
					entity.setSsid(parser.nextText());
				}else if("networks".equals(us) && entity != null){
					entity.setNetworks(new ArrayList<Ration>());
				}else if("nw".equals(us) && entity != null){
					ration = new Ration();
					// The first attribute minus 2000 becomes the network type, e.g. "2045" gives
					// 45. Unrecognised child elements after this are collected into nwsmap by the
					// last branch.
					ration.type = Integer.parseInt(parser.getAttributeValue(0)) - 2000;
					nwsmap = new HashMap<String, String>();
				}else if(nwsmap != null && entity != null){
					nwsmap.put(us, parser.nextText());
				}
				
				break;
			case XmlPullParser.END_TAG:
				// Elements read with nextText are consumed through their end tag, so END_TAG
				// events come from containers such as nw or ad_res. When nw closes, several
				// collected values become a JSON key and a single value is used as-is. An empty
				// key adds no ration, and neither does a missing networks list.
				if(nwsmap != null){
					String key = "";
					if(nwsmap.size() > 1){
						key = toJsonString(nwsmap);
					}else{
						for(Iterator<String> iterator = nwsmap.keySet().iterator(); iterator.hasNext() && key.equals("");){
							key = nwsmap.get(iterator.next());
						}
					}
					if(!TextUtils.isEmpty(key) && ration != null){
						ration.key = key;
						ArrayList<Ration> networks = entity.getNetworks();
						if(networks != null){
							networks.add(ration);
						}
					}
					nwsmap.clear();
					nwsmap  = null;
				}
				// Cleared at every container end, so a type element after ad_res closes is again
				// the ad type.
				resType = -1;
				break;
			default:
				break;
			}
			type = parser.next();
		}
		L.i("Mediator SDK", "PullParseXML end");
		// With no root element, entity is null; getRm then throws inside this try, the error is
		// logged, and null is returned. A rich-media URL is fetched here on the calling thread and
		// stored as rmHtml for loadAdView.
		try{
			if(entity.getRm() == 1 && !TextUtils.isEmpty(entity.getAd_url())){
				AdNetWorkHelper adNetWorkHelper = new AdNetWorkHelper();
				String url = entity.getAd_url();
				String html = adNetWorkHelper.getContentByGetType(url);
				entity.setRmHtml(html);
				L.e("Mediator SDK", "adurl to rehtml");
			}
		}catch(Exception e){
			L.e("Mediator SDK", "adurl to rehtml err:" + e);
		}
		return entity;
	}
	
	/**
	 * Stops the timeout and marks the adapter ready. It passes the ration name, or a fixed
	 * fallback label when the name is empty, to the ready listener, which is then cleared.
	 */
	public void notifyReady() {
		shoutdownTimer();
		if(activity!=null && !activity.isFinishing()){
			setReadyed(true);
			if(adsMogoReadyCoreListener!=null){
				String networkName = getRation().name;
				if(TextUtils.isEmpty(networkName)){
					networkName = "补余";
				}
				adsMogoReadyCoreListener.onReadyed(networkName);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * Failure restores the nid and type saved in the constructor, and success fires the impression
	 * URLs on a thread. Both happen even if the activity is finishing. The core listener is called
	 * once and cleared. When it is already gone and the response is video type 8, the result is
	 * handled as a close.
	 */
	public final void notifyResult(boolean isSuccess){
		shoutdownTimer();
		if(activity!=null){
			if(isSuccess == false){
				getRation().nid = originalNid;
				getRation().type = originalType;
			}else{
				if(s2sEntity!=null && s2sEntity.getImp_url()!=null){
					new S2sLoadUrlThread(s2sEntity.getImp_url()).start();
				}
			}
			if(!activity.isFinishing()){
				if(adsMogoCoreListener != null) {
					if(isSuccess == false){
						adsMogoCoreListener.requestAdFail(null);
					}else{
						adsMogoCoreListener.requestAdSuccess(null, getRation().type);
					}
					adsMogoCoreListener = null;
				}
				else if(s2sEntity!=null && s2sEntity.getVideoType() == 8){
					notifyClosed();
				}
			}
		}
	}
	@Override
	public void clearCache() {
		// Only drops the reference; the view itself is not destroyed here.
		if(webView!=null){
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

    private ShowFullScreenDialog fullScreenDialog;
	
	/**
	 * main handler
	 */
	public Handler handler = new MainHandler(this);

	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		L.d("Mediator SDK", "AdItlAdapter closeInterstitialAD");
		if(fullScreenDialog!=null){
			fullScreenDialog.closeDialog();
		}
		if(rmCloseHelper!=null){
			rmCloseHelper.close();
		}
	}

	@Override
	public void finish() {
	}
	
	double density;
	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if(configInterface != null){
			WeakReference<Activity> activityReference = configInterface.getActivityReference();
			if(activityReference != null){
				activity = activityReference.get();
			}else{
				return;
			}
		}else{
			return;
		}
		
		if(activity != null){
			configCenter = configInterface.getAdConfigCenter();
		}else{
			return;
		}
		if(configCenter != null){
			if(configCenter.getAdType() != 128){
				L.e("Mediator SDK", "nonsupport type");
				notifyResult(false); 
				return;
			}else{
				try{
					Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
					if(extra != null){
						closeDelay = extra.ach;
                        extraIb = extra.ib;
					}else{
						L.e("Mediator SDK", " s2sInterstitial extra is null");
					}
				}catch(Exception e){
					L.e("Mediator SDK", " s2sInterstitial extra is null:" + e);
					notifyResult(false);
					return;
				}
				
			}
		}else{
			return;
		}
		TaskScheduler taskScheduler = configInterface.getScheduler();
		if(taskScheduler != null){
			// The timeout covers the request plus 15 extra seconds for loading; if it fires,
			// requestTimeOut reports failure. With no scheduler, neither the timer nor the request
			// starts.
			startTimer(TIMEOUT_TIME + 15000);
			//获取UA
			userAgent = new WebView(activity).getSettings().getUserAgentString();
			
			boolean rejected = false;
			try {
				rejected = taskScheduler.schedule(new ItlS2sRequestTask(this), 0, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// schedule returns true when the task was rejected, which fails the request at once.
			// An exception leaves rejected false and only prints the trace.
			if(rejected){
				notifyResult(false);
			}
		}
	}

	@Override
	public boolean onClickCloseButton() {
		AdInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference.get();
		return adsMogoInterstitialCore != null ? adsMogoInterstitialCore.onClickCloseButton() : false;
	}

    @Override
	public void onInterstitialVideoEndSendResult() {
		super.onInterstitialVideoEndSendResult();
		// The play-end listener is called once and then cleared.
		if(adsMogoCorePlayEndListener != null){
			adsMogoCorePlayEndListener.playEnd();
			adsMogoCorePlayEndListener = null;
		}
	}

	@Override
	public void onInterstitialVideoSendClick() {
		// Video clicks reuse the normal click routing with the video click URL.
		handleClick(s2sEntity.getVideoClkUrl());
	}

	@Override
	public void onInterstitialVideoSendCloseed() {
		notifyClosed();
	}
	
	@Override
	public void onInterstitialVideoSendResult(boolean succeed) {
		notifyResult(succeed);
		// On failure, drops the counter entry that showInterstitialAd registered for the video
		// activity.
		if(!succeed){
			AdSendCounter.getInstance();
			String adsMogoInterstitialSendCount = toString();
			try{
				AdSendCounter.getCountMap().remove(adsMogoInterstitialSendCount);
			}catch(Exception e){
				
			}
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}
	
	@Override
	public void requestTimeOut(){
		L.e("Mediator SDK", "s2s time out");
		notifyResult(false);
	}
	
	RmCloseHelper rmCloseHelper;
	
	@Override
	public void sendMogoAutomaticCloseed() {
		super.sendMogoAutomaticCloseed();
		shoutdownTimer();
		if(activity!=null && !activity.isFinishing()){
			if(adsMogoInterstitialCloseedListener!=null){
				adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}
	
	@Override
	public void sendMogoCloseed() {
		super.sendMogoCloseed();
		notifyClosed();
	}
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		if(!activity.isFinishing()){
			// Video type 8 opens AdWebView with the serialized entity and registers this adapter
			// under its toString() key. The result arrives later through
			// onInterstitialVideoSendResult. If the launch throws, the entry is removed and the
			// request fails.
			if(s2sEntity.getVideoType() == 8){
        		if(configInterface != null){
        			AdSendCounter.getInstance();
        			String adsMogoInterstitialSendCount = toString();
        			try{
        				AdSendCounter.getCountMap().put(adsMogoInterstitialSendCount, this);
    					Intent it = new Intent(activity, AdWebView.class);
    					Bundle b = new Bundle();
    					b.putSerializable("s2s", s2sEntity);
    					b.putBoolean("isItl", true);
    					b.putString("adsMogoInterstitialSendCount", adsMogoInterstitialSendCount);
    					it.putExtras(b);
    					activity.startActivity(it);
        			}catch(Exception e){
        				AdSendCounter.getCountMap().remove(adsMogoInterstitialSendCount);
        				Log.e("Mediator SDK", "You havn't " +
        						"register AdWebView at AndroidManifest");
        				notifyResult(false);
        			}
				}
			}else{
				// With no view or entity nothing is shown and no result is sent.
				if(webView!=null && s2sEntity!=null){
					if(s2sEntity.getRm() == 1){
						//获取mriad  close 开关
						boolean useCrossBtn = true;
						try {
							AdRMWebView adRMWebView = (AdRMWebView)webView;
							useCrossBtn = !adRMWebView.getUseCustomClose();
						} catch (Exception e) {
							
						}
						if(s2sEntity.getAch()!=0){
							closeDelay = s2sEntity.getAch() * 1000; // 秒转化为毫秒
						}
						rmCloseHelper = new RmCloseHelper(activity);
						rmCloseHelper.setAdapter(AdItlAdapter.this);
						rmCloseHelper.setContent(webView,useCrossBtn);
						rmCloseHelper.show();
						notifyResult(true);
					}else{
						int[] widthAndHeight = AdScreenCalc.getWidthAndHeight(activity);
						// The non-rich-media path needs both the screen size and a "w,h" creative
						// size; otherwise it fails.
						if(widthAndHeight != null && widthAndHeight.length >= 2){
							String[] imgWAndHs = TextUtils.isEmpty(s2sEntity.getWh()) ? null : s2sEntity.getWh().split(",");
							if(imgWAndHs != null && imgWAndHs.length >= 2){
								float imgW = 0;
								float imgH = 0;
								try{
									imgW = Integer.parseInt(imgWAndHs[0]);
									imgH = Integer.parseInt(imgWAndHs[1]);
								}catch(Exception e){
									L.e("Mediator SDK", "get imgWAndH err:" + e);
									notifyResult(false);
									return;
								}
								boolean fullScreen = false;
								// Only adSize 5 is shown full screen; other sizes use the
								// creative's own dimensions.
								if(s2sEntity.getAdSize() == 5){
									fullScreen = true;
								}
								// The response's close delay in seconds, e.g. 3 becomes 3000,
								// overrides the config value only when nonzero.
								if(s2sEntity.getAch()!=0){
									closeDelay = s2sEntity.getAch() * 1000; // 秒转化为毫秒
								}
								fullScreenDialog = new ShowFullScreenDialog(activity, fullScreen, closeDelay, extraIb);
								fullScreenDialog.setAdAdapter(this);
								boolean useCrossBtn = true;
								if(s2sEntity.getRm() == 1){
									try {
                                        AdRMWebView adRMWebView = (AdRMWebView)webView;
										useCrossBtn = !adRMWebView.getUseCustomClose();
									} catch (Exception e) {
										
									}
								}else{
				                 //默认外部关闭按钮
								 useCrossBtn = true;
								}
								if(fullScreen){
									if(horizontal){
										// Landscape uses the same cover scaling with the screen
										// indices swapped against the creative's width and height,
										// and the offset axis swapped to match.
										double basicValue = widthAndHeight[1] / imgW;
										if(basicValue < widthAndHeight[0] / imgH){
											basicValue = widthAndHeight[0] / imgH;
										}
										int nimgw = (int)(imgW * basicValue);
										int nimgh = (int)(imgH * basicValue);
										int w = nimgw - widthAndHeight[1];
										int h = nimgh - widthAndHeight[0];
										int offsetx = 0;
										int offsety = 0;
										if(w > h){
											offsety = h / 2;
										}else if(h > w){
											offsetx = w / 2;
										}
										fullScreenDialog.showFullAdDialog(webView, useCrossBtn, nimgw, nimgh, offsetx, offsety);
										if(closeDelay != 0){
                                            fullScreenDialog.startThread();
                                        }
									}else{
										// Scales by the larger of the two ratios so the creative
										// covers the screen, then offsets by half the overflow on
										// the axis that overflows more. For example, a 720x1280
										// screen with a 320x640 creative gives max(2.25, 2.0) =
										// 2.25, a 720x1440 size, overflow 0 and 160, and offsety
										// 80.
										double basicValue = widthAndHeight[0] / imgW;
										if(basicValue < widthAndHeight[1] / imgH){
											basicValue = widthAndHeight[1] / imgH;
										}
										int nimgw = (int)(imgW * basicValue);
										int nimgh = (int)(imgH * basicValue);
										int w = nimgw - widthAndHeight[0];
										int h = nimgh - widthAndHeight[1];
										int offsetx = 0;
										int offsety = 0;
										if(w > h){
											offsetx = w / 2;
										}else if(h > w){
											offsety = h / 2;
										}
										fullScreenDialog.showFullAdDialog(webView, useCrossBtn, nimgw, nimgh, offsetx, offsety);
										if(closeDelay != 0){
                                            fullScreenDialog.startThread();
                                        }
									}
								}else{
									// Landscape passes the creative's height and width in swapped
									// order.
									if(horizontal){
										fullScreenDialog.showFullAdDialog(webView, useCrossBtn, (int)imgH, (int)imgW, true);
										if(closeDelay != 0){
											fullScreenDialog.startThread();
										}
									}else{
										fullScreenDialog.showFullAdDialog(webView, useCrossBtn, (int)imgW, (int)imgH, true);
										if(closeDelay != 0){
											fullScreenDialog.startThread();
										}
									}
								}
								notifyResult(true);
							}else{
								notifyResult(false);
							}
						}else{
							notifyResult(false);
						}
					}
				}
			}
		}
	}
}
