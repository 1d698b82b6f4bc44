package com.selvevik.ad.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.L;

/**
 * Asks the config server for a view's config, sending the timestamp of the config it holds; a
 * config that arrives is also saved for the next start.
 */
public class ServiceConfigRequest {

    private AdConfigInterface adsMogoConfigInterface;

    /**
     * Sent as the fourth value of urlConfig, after appid, ad type and country.
     */
    private String timestamp;

    public ServiceConfigRequest(AdConfigInterface adsMogoConfigInterface, String timestamp) {
        this.adsMogoConfigInterface = adsMogoConfigInterface;
        this.timestamp = timestamp;
    }

    /**
     * @return the config the server sent, or null when it sent none or the request failed
     */
    public AdConfigData requestConfig() {
        AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
        Activity activity = (Activity) adsMogoConfigInterface.getActivityReference().get();
        // Without a live activity nothing is asked, and the caller gets null, the same as for a
        // failed request.
        if (activity == null) {
            return null;
        }
        String appid = configCenter.getAppid();
        String adType = configCenter.getAdType() + "";
        String countryCode = configCenter.getCountryCode();
        String url = AdRequestDomain.firstCfgDomain + AdRequestDomain.getSecondDomain() + AdRequestDomain.getThirdDomain()
                + String.format(AdRequestDomain.urlConfig, appid, adType, countryCode, timestamp);
        L.d("AdsMOGO SDK", "config url: " + url);
        String json = new AdNetWorkHelper().getContentByGetType(url);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The parsed config keeps the country that was asked for.
        AdConfigData configData = AdConfigParser.parseConfig(json, countryCode);
        // Only an answer that parses is saved, so a broken body is never stored.
        if (configData != null) {
            AdConfigParser.saveConfig(activity, appid, adType, countryCode, json);
        }
        return configData;
    }
}
