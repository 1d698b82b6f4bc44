/*
 * Fetches one banner ad over HTTP and shows it in a WebView. handle checks its dependencies,
 * starts a timeout and schedules AdChinaRequestTask, whose requestAd builds the query URL,
 * downloads the XML, turns it into an Adchina with parseAdXml and posts HTML built from it to the
 * UI thread for showHtmlAd. AdChinaWebViewClient reports success when that page finishes, restarts
 * handle on a load error, and sends taps to AdWebView. finishRequest reports at most one outcome
 * to the core listener, and the isCircling flag it clears makes later page events do nothing.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Adchina;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdPone;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.TaskScheduler;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AXdXCXhXiXnXaApiAdapter extends AdAdapter {
	
	Activity activity;
	AdConfigInterface configInterface;
	AdConfigCenter configCenter;
	/**
	 * Density-scaled 320x48 banner size, computed in handle and handed to requestAdSuccess.
	 */
	private double density;
	private int adWidth;
	private int adHeight;
	
	/**
	 * Rebuilt on every requestAd as a comma-separated list that is URL-encoded twice.
	 */
	String deviceInfo;
	/**
	 * Filled in handle from a throwaway WebView, and empty until then.
	 */
	String userAgent="";
	
	/**
	 * Last parsed response, or null when parsing failed.
	 */
	Adchina adchina;
	private WebView webView;
	// true until the result is reported; later page events are dropped
	boolean isCircling = true;
	public AXdXCXhXiXnXaApiAdapter(AdConfigInterface aci, Ration ration) {
		super(aci, ration);
		L.v("AdsMOGO SDK", "start AdChinaApiAdapter");
	}

	
	/**
	 * Counts the click with the core only if the weak reference still holds it, then always
	 * schedules an ApiTrackingTask with true, unlike the false one queued after a page finishes.
	 */
	final void reportClick() {
		AdCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		configInterface.getScheduler().schedule(new ApiTrackingTask(this, true), 0, TimeUnit.SECONDS);
	}

	/**
	 * Runs requestAd directly on the caller's thread instead of through the scheduler.
	 */
	static void handleTimeout(AXdXCXhXiXnXaApiAdapter adapter) {
		adapter.requestAd();
	}

	// Builds the request URL, fetches the ad XML and posts the resulting HTML to the UI thread
	private void requestAd() {
		String key = getRation().key;
		// nextDouble is in [0,1), so this is 0 to 999, e.g. 0.4567 gives "456".
		String cacheBuster = "" + (int) (new Random().nextDouble() * 1000.0);
		// Colons are stripped and letters upper-cased before encoding, so "aa:bb:cc" becomes
		// "AABBCC".
		String macId = urlEncode(GetUserInfo.getIDByMAC(activity).replace(":", "").toUpperCase());
		String ipAddress = GetUserInfo.getIpAddress();
		String encodedUserAgent = urlEncode(userAgent);
		String brand = urlEncode(Build.BRAND);
		int[] widthAndHeight = AdScreenCalc.getWidthAndHeight(activity);
		// A result of {480, 800} gives "480x800"; an array shorter than two leaves the field
		// empty.
		String screenSize = widthAndHeight.length > 1 ? widthAndHeight[0] + "x" + widthAndHeight[1] : "";
		// Each field is encoded here and the whole list is encoded again below, so "android 4.4"
		// becomes "android+4.4" and then "android%2B4.4", and the commas become %2C.
		deviceInfo = "1.0.0," + urlEncode("android " + Build.VERSION.RELEASE) + "," + urlEncode(AdPone.PONE_NUM) + ","
				+ urlEncode(Build.MODEL) + "," + screenSize + ",,,";
		deviceInfo = urlEncode(deviceInfo);
		String latitudeAndlongitude = configCenter.getLatitudeAndlongitude();
		String latitude = "";
		String longitude = "";
		// "31.2,121.5" yields latitude 31.2 and longitude 121.5; a value without a comma leaves
		// both empty.
		if (!TextUtils.isEmpty(latitudeAndlongitude)) {
			String[] parts = latitudeAndlongitude.split(",");
			if (parts.length > 1) {
				latitude = parts[0];
				longitude = parts[1];
			}
		}
		// The ration key fills the sp field; mpid and ut take the fixed literals "120" and "0".
		String url = String.format("http://amob.acs86.com/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&stt=4&cb=%s&mpid=%s&ut=%s&muid=%s&ip=%s&ua=%s&g=4&bn=%s&ma=%s&lat=%s&lon=%s",
				key, cacheBuster, "120", "0", macId, ipAddress, encodedUserAgent, brand, deviceInfo, latitude, longitude);
		// Each connect and read waits up to TIMEOUT_TIME, and the overall timer set in handle runs
		// 8000 ms longer.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			if (TextUtils.isEmpty(url)) {
				L.e("AdsMOGO SDK", "adChina url is null");
				finishRequest(false, null);
			} else {
				HttpGet httpget = new HttpGet(url);
				L.d("AdsMOGO SDK", "adchina url:" + url);
				HttpResponse response = httpclient.execute(httpget);
				// Any status other than 200 is a failure, and the body is not read.
				if (response.getStatusLine().getStatusCode() == 200) {
					String content = EntityUtils.toString(response.getEntity());
					if (TextUtils.isEmpty(content)) {
						L.e("AdsMOGO SDK", "adChina return is null");
						finishRequest(false, null);
					} else {
						L.v("AdsMOGO SDK", "json>>" + content);
						adchina = parseAdXml(content);
						if (adchina == null) {
							finishRequest(false, null);
						} else {
							// Type "img" gives a linked 320x48 image, and any other type gives
							// centred link text; values are HTML-escaped so quotes in a URL stay
							// inside the attribute.
							final String html = adchina.getType().equals("img")
									? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><img width='320' height='48' src='%s'></img></a>",
									htmlEncode(adchina.getCu()), htmlEncode(adchina.getImg()))
									: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='%s'><div style='width:320px;height:48px;'><p style='line-height:48px;text-align:center'>%s</p></div></a>",
									htmlEncode(adchina.getCu()), htmlEncode(adchina.getTxt()));
							// Success is reported later by the WebViewClient; with no handler
							// nothing is reported here and the timer ends the request.
							Handler handler = configInterface.getHandler();
							if (handler != null) {
								handler.post(new Runnable() {
									public void run() {
										showHtmlAd(html);
									}
								});
							}
						}
					}
				} else {
					L.e("AdsMOGO SDK", "adChina request  err:StatusCode is not 200");
					finishRequest(false, null);
				}
			}
		} catch (Exception e) {
			finishRequest(false, null);
			L.e("AdsMOGO SDK", "Adchina request err:" + e);
		} finally {
			// Runs on every path, including early failures, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Stops the timer and clears isCircling before reporting. The listener is nulled after use, so
	 * a second call reports nothing, and nothing is reported while the activity is gone or
	 * finishing.
	 */
	final void finishRequest(boolean isSuccess, ViewGroup viewContainer) {
		shoutdownTimer();
		isCircling = false;
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(viewContainer);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewContainer,
						21, adWidth, adHeight);

			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Drops the WebView reference so the shown ad can be collected.
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public void finish() {

	}

	@Override
	public void handle() {
		// Each missing dependency below makes handle return without reporting anything and without
		// starting the timer.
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
		
		// Started before any work, so requestTimeOut reports a failure if neither the request nor
		// the page reports first.
		startTimer(TIMEOUT_TIME + 8000);
		density=AdScreenCalc.getDensity(activity);
		adHeight=AdScreenCalc.convertToScreenPixels(48, density);
		adWidth=AdScreenCalc.convertToScreenPixels(320, density);
	
		userAgent=new WebView(activity).getSettings().getUserAgentString();
		// A true result from schedule is treated as failure and reported at once.
		if (scheduler.schedule(new AdChinaRequestTask(), 0,
				TimeUnit.SECONDS)) {
			finishRequest(false, null);
		}
	
		
	}

	@Override
	public Ration click() {
		return null;
	}

	/**
	 * Called from onPageFinished only for ad type 128, counting the display through reportClick.
	 */
	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Fired by the timer from handle; webView is still null if no page was built.
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "adchina time out");
		finishRequest(false, webView);
	}

	 /**
	  * Sends a GET and discards the response; the finally block shuts the client down even when
	  * the catch returns early.
	  */
	 public static void loadAdUrl(String url) {
		HttpParams httpParameters = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME); 
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		// Prepare a request object
		HttpGet httpget = new HttpGet(url); 

		// Execute the request
		try {

			httpclient.execute(httpget);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adchina load URL err:" + e);
			return;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		L.d("AdsMOGO SDK", "adchina load URL ok");
	}

	/**
	 * Returns null for empty input, a parse error or a missing root element, otherwise an Adchina
	 * filled from the root's direct children.
	 */
	final Adchina parseAdXml(String xml) {
		Adchina adchina = null;
		if (TextUtils.isEmpty(xml)) {
			L.e("AdsMOGO SDK", "adchina is null");
		} else {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// keep external entities out of the ad XML
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(
						xml)));
				if (doc == null) {
					L.w("AdsMOGO SDK", "adchina xml is null");
					return null;
				}

				Element root = doc.getDocumentElement();
				if (root != null) {
					adchina = new Adchina();
					final NodeList nodelist = root.getChildNodes();
					for (int i = 0; i < nodelist.getLength(); i++) {
						// Text and whitespace nodes between elements are skipped.
						if (!(nodelist.item(i) instanceof Element)) continue;
						final Element element = (Element) nodelist.item(i);
						if (element.getNodeName().equals("type")) {
							// An empty element has no first child, so this throws, and the catch
							// turns the whole result into null.
							adchina.setType(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("cu")) {
							adchina.setCu(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("rbu")) {
							adchina.setRbu(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("itu")) {
							adchina.setItu(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("ctu")) {
							adchina.setCtu(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("txt")) {
							adchina.setTxt(urlDecode(element.getFirstChild()
									.getNodeValue()));
						} else if (element.getNodeName().equals("img")) {
							adchina.setImg(urlDecode(element.getFirstChild()
									.getNodeValue()));
						}
					}
					return adchina;
				} else {
					L.w("AdsMOGO SDK", "adchina xml not have ad root info-->"
							+ xml);
				}
			} catch (Exception e) {
				e.printStackTrace();
				adchina = null;
			}
		}
		return adchina;
	}

	/**
	 * Spaces become "+" and reserved characters become %XX escapes; if the charset were rejected
	 * the input would come back unchanged.
	 */
	static String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		return url;
	}

	/**
	 * A malformed escape such as "%zz" throws, is swallowed, and the raw text comes back.
	 */
	private static String urlDecode(String url) {
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * Null passes through unchanged instead of throwing.
	 */
	private static String htmlEncode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Runs on the UI thread via the handler post. The WebView is not attached here; finishRequest
	 * hands it to the core, and for ad type 128 it is shown in a full-screen dialog instead.
	 */
	public final void showHtmlAd(String content) {
		if (!TextUtils.isEmpty(content) && activity != null) {
			webView = new WebView(activity);
			webView.setWebViewClient(new AdChinaWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			if (configCenter.getAdType() == 128) {
				new ShowFullScreenDialog(activity).showFullAdDialog(webView, false);
			}
		

		}
	}
	

	private class AdChinaRequestTask implements Runnable {

		public void run() {
			requestAd();
		}
	}

	private class AdChinaWebViewClient extends WebViewClient {

		/**
		 * Ignored once a result has been reported; otherwise reports success and queues a tracking
		 * task with false.
		 */
		public void onPageFinished(WebView view, String url) {
			if (!isCircling) {
				return;
			}

			L.v("AdsMOGO SDK", "Adchina html ad load complete");
			if (configCenter.getAdType() == 128) {
				onPageComplete();
			}

			// the core shows the banner and restarts its rotation on success
			finishRequest(true, webView);
			configInterface.getScheduler().schedule(new ApiTrackingTask(AXdXCXhXiXnXaApiAdapter.this, false), 0, TimeUnit.SECONDS);
		};

		/**
		 * Registers this adapter under its toString key so AdWebView can find it, then opens the
		 * link there. If that fails, the key is removed, the link goes to an external viewer and
		 * the click is counted here. Returning true keeps the banner WebView from navigating.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String key = AXdXCXhXiXnXaApiAdapter.this.toString();
			AdAdapterRegistry.getInstance();
			AdAdapterRegistry.getAdapterMap().put(key, AXdXCXhXiXnXaApiAdapter.this);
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
		 * While no result is reported, a load error reruns handle, which starts a new timer and
		 * request.
		 */
		protected void onPageError() {
			if (!isCircling) {
				return;
			}
			handle();
		}
	}
	
}
