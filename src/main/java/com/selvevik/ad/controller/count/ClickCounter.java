package com.selvevik.ad.controller.count;

import android.content.Context;
import android.text.TextUtils;

import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

/**
 * Reports one click to the click server (AdRequestDomain.urlClick); a click that cannot be sent is
 * kept by CountDataBackup, with clk set. Blocks, so it runs off the UI thread.
 */
public final class ClickCounter {

	/** The report code of a view's ad type, as the count servers use it. */
	public static int getReportAdType(int adType) {
		// An ad type not listed here reports 0.
		switch (adType) {
		case AdTargeting.GETINFO_PHONE_BANNER_AD:
			return AdTargeting.PHONE_BANNER_AD;
		case AdTargeting.GETINFO_DEFINED_AD:
			return AdTargeting.DEFIND_AD;
		case AdTargeting.GETINFO_FULLSCREEN_AD:
			return AdTargeting.FULLSCREEN_AD;
		case AdTargeting.GETINFO_VIDEO_AD:
			return AdTargeting.VIDEO_AD;
		case AdTargeting.GETINFO_SPLASH_AD:
			return AdTargeting.SPLASH_AD;
		default:
			return 0;
		}
	}

	public static void countClick(AdConfigInterface configInterface, Ration ration) {
		AdConfigCenter configCenter = configInterface.getAdConfigCenter();
		Context context = (Context) configInterface.getActivityReference().get();
		if (configCenter == null || ration == null || context == null) {
			return;
		}
		AdConfigData configData = configCenter.adsMogoConfigDataList.getCurConfigData();
		// The country the current config was parsed for wins; the asked country is used only when
		// no config is current.
		String country = configData == null ? configCenter.getCountryCode() : configData.getCountryCode();
		int adType = getReportAdType(configCenter.getAdType());
		// A ration can send its click through its own third domain.
		String thirdDomain = TextUtils.isEmpty(ration.thirdDomain) ? AdRequestDomain.getThirdDomain() : ration.thirdDomain;
		// The slot before uuid is the ration's click point ("/0?cp=x,y&"), or the plain query start.
		String cc = TextUtils.isEmpty(ration.cc) ? "?" : ration.cc;
		String url = AdRequestDomain.firstClkDomain + AdRequestDomain.getSecondDomain() + thirdDomain
				+ String.format(AdRequestDomain.urlClick, configCenter.getAppid(), ration.nid, ration.type, adType,
						country, 2, System.currentTimeMillis() / 1000, cc, GetUserInfo.getDeviceID(context));
		int statusCode = new AdNetWorkHelper().getStatusCodeByGetType(url);
		L.i("AdsMOGO SDK", "Click url:" + url + " StatusCode:" + statusCode);
		// Any status other than 200 keeps the click for a later send.
		if (statusCode != 200) {
			CountDataBackup backup = new CountDataBackup();
			backup.init(context);
			// The field order must match CountDataBackup's: req 0, imp 0, clk 1, bla 0.
			backup.setData(new Object[] { configCenter.getAppid(), ration.nid, ration.type, adType, country, "0", "0",
					"1", "0" });
			backup.save();
		}
	}
}
