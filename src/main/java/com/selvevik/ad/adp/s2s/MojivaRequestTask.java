/*
 * Collects device identifiers (MD5 of the IMEI, the MAC without colons, the SHA-1 of the Android
 * id and the raw id) into the adapter's URL format, then appends optional test, location, country
 * and city parameters and performs a GET. An empty reply or the invalid-params marker fails the
 * request. Any other reply is posted to the adapter's handler for rendering.
 */
package com.selvevik.ad.adp.s2s;

import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.encryption.SHA1;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.net.URLEncoder;

/**
 * Builds the request on a worker thread. Any exception reports the request as failed.
 */
final class MojivaRequestTask implements Runnable {
		
	private MojivaAdapter adapter;
	
	MojivaRequestTask(MojivaAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		try{
			String keyId = adapter.getRation().key;
			String ipAddress = GetUserInfo.getIpAddress();
			String userAgent = adapter.userAgent;
			String md5Imei = AdUtilTool.getMd5(GetUserInfo.getImei(adapter.activity));
			String mac = GetUserInfo.getIDByMAC(adapter.activity).replace(":", "");
			String sha1AndroidId = SHA1.SHA(GetUserInfo.getAndroidId(adapter.activity));
			String androidId = GetUserInfo.getAndroidId(adapter.activity);
			// The last seven arguments are fixed literals, so only their position in the format
			// decides what each one means.
			String url = String.format(
					adapter.requestUrlFormat, keyId, ipAddress, userAgent, md5Imei, mac, sha1AndroidId, androidId
							, "1" , "3", "3", "320", "50", "1", "15000");
			// The buffer starts empty, so with test mode off and no config center the URL is used
			// exactly as formatted.
			StringBuffer sb = new StringBuffer();
			if(adapter.getRation().testmodel){
				sb.append("&test=1");
			}
			if(adapter.configCenter != null){
				String latAndLon = adapter.configCenter.getLatitudeAndlongitude();
				if(!TextUtils.isEmpty(latAndLon)){
					String[] latAndlonString = latAndLon.split(",");
					if(latAndlonString.length > 1){
						// Index 0 of the split value is sent as lat and index 1 as long.
						sb.append("&lat=" + latAndlonString[0] + "&long=" + latAndlonString[1]);
					}
				}
				String countryCode = adapter.configCenter.getCountryCode();
				if(!TextUtils.isEmpty(countryCode)){
					sb.append("&country=" + countryCode);
				}
				String cityName = adapter.configCenter.getCityName();
				if(!TextUtils.isEmpty(cityName)){
					// City names can contain spaces or non-ASCII text, so they are encoded. The
					// one-argument encode uses the platform default charset.
					sb.append("&city=" + URLEncoder.encode(cityName));
				}
			}
			url += sb.toString();
			L.i("AdsMOGO SDK", "mojiva api reurl:" + url);
			AdNetWorkHelper helper = new AdNetWorkHelper(MojivaAdapter.TIMEOUT_TIME);
			String html = helper.getContentByGetType(url);
			L.i("AdsMOGO SDK", "mojiva api htmlStr:" + html);
			if(TextUtils.isEmpty(html)){
				adapter.notifyResult(false, null);
				L.e("AdsMOGO SDK", "mojiva api htmlStr is null");
			}else if(html.equals("<!-- invalid params -->")){
				adapter.notifyResult(false, null);
				L.e("AdsMOGO SDK", "mojiva api invalid params");
			}else{
				Handler handler = adapter.configInterface.getHandler();
				if (handler == null){
					adapter.notifyResult(false, null);
					L.e("AdsMOGO SDK", "mojiva api handler is null");
				}else{
					handler.post(new MojivaRenderTask(adapter, html));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			adapter.notifyResult(false, null);
		}
	}
}
