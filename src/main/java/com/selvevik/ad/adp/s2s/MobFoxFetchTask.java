/*
 * Runs one banner request on a worker thread and parses the reply into the adapter's ad field. It
 * reads the publisher id from the ration's JSON key, then fills the adapter's URL format with
 * device, mode, location and a fixed 320x50 size before fetching. Every failure path reports a
 * failed result to the adapter. Only a text ad with non-empty HTML and an available handler goes
 * on, as a render task posted to that handler.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import org.json.JSONObject;

final class MobFoxFetchTask implements Runnable {

	private MobFoxBannerApiAdapter adapter;

	MobFoxFetchTask(MobFoxBannerApiAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final void run() {
		String publisherId = null;
		try{
			JSONObject keyJSON = new JSONObject(adapter.getRation().key);
			publisherId = keyJSON.getString("publisherId");
			// The requestURL value is never used; it is read so that a key without it throws and
			// fails the request, the same way a missing publisherId does.
			keyJSON.getString("requestURL");
		}catch(Exception e){
			L.e("AdsMOGO SDK", "mobFox api get key err:" + e);
			adapter.notifyResult(false, null);
			return;
		}
		if(TextUtils.isEmpty(publisherId)){
			adapter.notifyResult(false, null);
			L.e("AdsMOGO SDK", "mobFox api key is null");
			return;
		}
		String siteId = adapter.siteId;
		String ipAddress = GetUserInfo.getIpAddress();
		String mode = "live";
		if(adapter.getRation().testmodel){
			mode = "test";
		}
		String idFlag = "0";
		String imei = GetUserInfo.getImei(adapter.activity);
		String apiVersion = "2.0";
		String latAndLon = "";
		if(adapter.configCenter != null && !TextUtils.isEmpty(adapter.configCenter.getLatitudeAndlongitude())){
			// The value is split as "latitude,longitude", so "59.9,10.7" yields
			// "&longitude=10.7&latitude=59.9". With fewer than two parts the parameter stays
			// empty.
			String[] latAndlonString = adapter.configCenter.getLatitudeAndlongitude().split(",");
			if(latAndlonString.length > 1){
				latAndLon = "&longitude=" + latAndlonString[1] + "&latitude=" + latAndlonString[0];
			}
		}
		String bannerW = "320";
		String bannerH = "50";
		// Ten arguments are matched to the format's specifiers by position, so their order here
		// must follow the format string.
		String url = String.format(
				adapter.requestUrlFormat, publisherId, siteId, ipAddress, mode, idFlag, imei
						, apiVersion, latAndLon, bannerW, bannerH);
		L.i("AdsMOGO SDK", "mobfox api reurl:" + url);
		AdNetWorkHelper helper = new AdNetWorkHelper(MobFoxBannerApiAdapter.TIMEOUT_TIME);
		String xml = helper.getContentByGetType(url);
		L.i("AdsMOGO SDK", "mobfox api xmlStr:" + xml);
		adapter.mobFoxAd = MobFoxBannerApiAdapter.parseMobFoxXml(xml);
		if(adapter.mobFoxAd == null){
			L.e("AdsMOGO SDK", "mobfox is null");
			adapter.notifyResult(false, null);
		}else if(adapter.mobFoxAd.getType().equals("noAd")){
			L.e("AdsMOGO SDK", "mobfox noAd");
			adapter.notifyResult(false, null);
		}else if(adapter.mobFoxAd.getType().equals("textAd")){
			if(TextUtils.isEmpty(adapter.mobFoxAd.getHtmlString())){
				L.e("AdsMOGO SDK", "mobfox HtmlString is null");
				adapter.notifyResult(false, null);
			}else{
				Handler handler = adapter.configInterface.getHandler();
				if (handler == null){
					adapter.notifyResult(false, null);
					L.e("AdsMOGO SDK", "mobfox api handler is null");
				}else{
					handler.post(new MobFoxRenderTask(adapter, adapter.mobFoxAd.getHtmlString()));
				}
			}
		}else{
			L.e("AdsMOGO SDK", "mobfox nonsupport adtype:" + adapter.mobFoxAd.getType());
			adapter.notifyResult(false, null);
		}
	}
}
