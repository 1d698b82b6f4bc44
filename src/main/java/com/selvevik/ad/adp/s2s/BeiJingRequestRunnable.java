/*
 * Builds a signed ad request from device and screen data, fetches the JSON reply, turns the parsed
 * ad into HTML by its ad type and posts a BeiJingRenderRunnable with that HTML to the layout's
 * handler. Every early exit and any exception calls notifyResult(false, null), so each run ends
 * either in a failure notice or a render post.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.GetUserInfo;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

final class BeiJingRequestRunnable implements Runnable {
	private BeiJingMobileApiAdapter adapter;

	BeiJingRequestRunnable(BeiJingMobileApiAdapter adapter) {
		this.adapter = adapter;
	}

	public final void run() {
		try {
			String appId = adapter.getRation().key;
			String pkg = GetUserInfo.getPackageName(adapter.context);
			String imei = GetUserInfo.getImei(adapter.context);
			String operatorName = GetUserInfo.getProvidersName(adapter.context);
			// The initial 0 is always overwritten: three carrier names map to 1, 2 and 3, anything
			// else to 4.
			String operatorCode = "0";
			if (operatorName.equals("中国移动")) {
				operatorCode = "1";
			} else if (operatorName.equals("中国联通")) {
				operatorCode = "2";
			} else if (operatorName.equals("中国电信")) {
				operatorCode = "3";
			} else {
				operatorCode = "4";
			}
			String ipAddress = GetUserInfo.getIpAddress();
			String version = Build.VERSION.RELEASE;
			String aw = "";
			String ah = "";
			String adspacetype = "1";
			// Ad type picks the requested slot: 2 asks for 320 by 50 as space type 1, 128 for 780
			// by 400 in landscape or 480 by 700 in portrait as space type 2, any other for 480 by
			// 700 as space type 1.
			if (adapter.configCenter.getAdType() == 2) {
				aw = "320";
				ah = "50";
				adspacetype = "1";
			} else if (adapter.configCenter.getAdType() == 128) {
				if (AdScreenCalc.getScreenIsHorizontal(adapter.context)) {
					aw = "780";
					ah = "400";
				} else {
					aw = "480";
					ah = "700";
				}
				adspacetype = "2";
			} else {
				aw = "480";
				ah = "700";
				adspacetype = "1";
			}
			String timestamp = (new Date().getTime()) + "";
			String density = "" + AdScreenCalc.getDensity(adapter.context);
			String pw = "";
			String ph = "";
			int[] screenSize = AdScreenCalc.getWidthAndHeight(adapter.context);
			// Screen width and height are sent only when the helper returns at least two values;
			// otherwise both stay empty.
			if (screenSize.length > 1) {
				pw = "" + screenSize[0];
				ph = "" + screenSize[1];
			}

			// The map holds the same values as the URL arguments below and is what the signature
			// is built from, so a parameter changed in one place must change in the other.
			HashMap hm = new HashMap();
			hm.put("key", "mogo");
			hm.put("plat", "3");
			hm.put("appid", appId);
			hm.put("packagename", pkg);
			hm.put("uuid", imei);
			hm.put("client", "1");
			hm.put("operator", operatorCode);
			hm.put("adspacetype", adspacetype);
			hm.put("ip", ipAddress);
			hm.put("os_version", version);
			hm.put("aw", aw);
			hm.put("ah", ah);
			hm.put("timestamp", timestamp);
			hm.put("density", density);
			hm.put("pw", pw);
			hm.put("ph", ph);

			String secretkey = "mogo";

			String sig = BeiJingMobileApiAdapter.buildSignature(hm, secretkey);
			// Argument order must match the placeholders in requestUrlFormat; sig sits between
			// timestamp and density.
			String requestUrl = String.format(adapter.requestUrlFormat, "mogo", "3", appId,
					pkg, imei, "1", operatorCode, adspacetype, ipAddress, version, aw,
					ah, timestamp, sig, density, pw, ph);

			L.d("AdsMOGO SDK", "BeiJingMobile api reurl:"
					+ requestUrl);
			AdNetWorkHelper httpHelper = new AdNetWorkHelper(
					adapter.TIMEOUT_TIME);
			String json = httpHelper.getContentByGetType(requestUrl);
			L.i("AdsMOGO SDK", "BeiJingMobile api htmlStr:"
					+ json);
			if (TextUtils.isEmpty(json)) {
				adapter.notifyResult(false, null);
				L.e("AdsMOGO SDK", "BeiJingMobile api htmlStr is null");
				return;
			}

			// A reply without a status field throws here and ends in the catch block's failure
			// notice.
			JSONObject obj = new JSONObject(json);
			String status = obj.getString("status");
			// Only status 100 counts as success.
			if (!status.equals("100")) {
				adapter.notifyResult(false, null);
				L.e("AdsMOGO SDK", "BeiJingMobile api status is not 100  status == " + status);
				return;
			}
			String body = "";

			adapter.adInfo = adapter.parseAd(json);
			if (adapter.adInfo == null) {
				adapter.notifyResult(false, null);
				return;
			}

			String metaData = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
			// Ad type 1 is an image link, 2 an icon with text, 3 ready-made HTML used as is
			// without the meta header, 4 a bare image; any other type fails.
			switch (adapter.adInfo.getAd_type()) {
			case 1:
				if (TextUtils.isEmpty(adapter.adInfo.getUrl())
						|| TextUtils.isEmpty(adapter.adInfo.getImg())) {
					adapter.notifyResult(false, null);
					return;
				}
				// Values are HTML-escaped before going into attributes; a layout ad type other
				// than 2 or 128 gets the meta header alone, an empty page.
				if (adapter.configCenter.getAdType() == 2) {
					body = String
							.format("<a href='%s'><img width='320' height='50' src='%s'></img></a>",
									TextUtils.htmlEncode(adapter.adInfo.getUrl()),
									TextUtils.htmlEncode(adapter.adInfo.getImg()));
					body = metaData + body;
				} else if (adapter.configCenter.getAdType() == 128) {
					body = String
							.format("<a href='%s'><img width='%s' height='%s' src='%s'></img></a>",
									TextUtils.htmlEncode(adapter.adInfo.getUrl()), "100%", "100%",
									TextUtils.htmlEncode(adapter.adInfo.getImg()));
					body = metaData + body;
				} else {
					body = metaData;
				}
				break;
			case 2:
				if (TextUtils.isEmpty(adapter.adInfo.getIconurl())
						|| TextUtils.isEmpty(adapter.adInfo.getAdtext())) {
					adapter.notifyResult(false, null);
					return;
				}
				String iconurl = TextUtils.htmlEncode(adapter.adInfo.getIconurl());
				String advtext = TextUtils.htmlEncode(adapter.adInfo.getAdtext());
				// The background color arrives without its leading #, which is added before
				// escaping.
				String backgcolor = TextUtils.htmlEncode("#" + adapter.adInfo.getBackgroundcolor());
				String url = "www.baidu.com";
				body = String
						.format("<div style='width:320px;height:50px;background-color:%s'><a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" >%s</td></tr></table></a></div>",
								backgcolor, url, iconurl, advtext);
				body = metaData + body;
				break;
			case 3:
				if (TextUtils.isEmpty(adapter.adInfo.getBody())) {
					adapter.notifyResult(false, null);
					return;
				}
				body = adapter.adInfo.getBody();
				break;
			case 4:
				if (TextUtils.isEmpty(adapter.adInfo.getImg())) {
					adapter.notifyResult(false, null);
					return;
				}
				String url1 = "www.baidu.com";
				String img = TextUtils.htmlEncode(adapter.adInfo.getImg());
				body = metaData
						+ String.format(
								"<a href='%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='320' height='50' src='%s'></img></a>",
								url1, img);
				break;
			default:
				adapter.notifyResult(false, null);
				return;
			}
			// The HTML is handed to the layout's handler for loading; with no handler the load is
			// reported as failed, and a null adLayout throws and is caught as a failure.
			Handler handler = adapter.adLayout.getHandler();
			if (handler == null) {
				adapter.notifyResult(false, null);
				L.e("AdsMOGO SDK", "BeiJingMobile api handler is null");
				return;
			} else {
				handler.post(new BeiJingRenderRunnable(adapter, body));
			}

		} catch (Exception e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "BeiJingMobile api RequestAd error : "
					+ e.getMessage());
			adapter.notifyResult(false, null);
		}
	}

}
