/*
 * Fetches a config from the remote service through ServiceConfigRequest. The request carries the
 * timestamp of the newest config already in the center's list, or "0" for splash ads. A reply is
 * cached in ramConfigCache and added to the list, through addSplashConfig in the early-splash
 * case. A null reply falls back to nextSource only while the list is still empty.
 */
package com.selvevik.ad.controller.adsmogoconfigsource.sources;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.controller.adsmogoconfigsource.ServiceConfigRequest;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigSource;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.AdUtil;

public final class ServiceSource extends AdConfigSource {
    public ServiceSource(AdConfigInterface adsMogoConfigInterface) {
        super(adsMogoConfigInterface);
    }

    @Override
    public final void refreshConfig ( ) {

        if (adsMogoConfigInterface == null) {
            L.i("AdsMOGO SDK", "AdConfigServiceSource refreshConfig adsMogoConfigInterface is null");
            return;
        }

        AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }

        if(configCenter.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "AdConfigServiceSource refreshConfig configList is null");
            return;
        }
        // Stays "" when the list is empty or the newest config has no Extra.
        String timeStamp = "";

        if (configCenter.adsMogoConfigDataList.size() > 0){
            // The newest config's timestamp is used, and an empty list sends "".
            AdConfigData baseConfigData = configCenter.adsMogoConfigDataList.getConfig(false);
            Extra extra = baseConfigData.getExtra();
            if (extra != null) {
                timeStamp = extra.timestamp;
            }
        }

        if (configCenter.getAdType() == AdTargeting.GETINFO_SPLASH_AD) {
            // Splash requests always send "0", overriding any stored timestamp.
            timeStamp = "0";
        }

        L.i("AdsMOGO SDK", "Config timeStamp is :" + timeStamp);

        ServiceConfigRequest serviceConfigRequest = new ServiceConfigRequest(adsMogoConfigInterface, timeStamp);
        // Runs on the calling thread, which is the scheduler's thread when reached through
        // RomSource's ServiceCallTask.
        AdConfigData configData = serviceConfigRequest.requestConfig();
        if (configData != null) {
            L.i("AdsMOGO SDK", "AdConfigCallService configData is not null");

            String appid = configCenter.getAppid();
            int adType = configCenter.getAdType();
            String countryCode = configCenter.getCountryCode();
            String cacheKey = appid + adType + countryCode;
            // The cache is written before the list is updated. This replaces any entry RomSource
            // or OfflineFileSource stored under the same key, so later RamSource lookups return
            // the service config.
            AdConfigCenter.ramConfigCache.put(cacheKey, configData);

            // A splash reply within about a second of a stored hit, while splashRomFresh is still set,
            // goes through addSplashConfig; later replies, or replies with an empty list, go
            // through addConfig.
            if(configCenter.getAdType() == AdTargeting.GETINFO_SPLASH_AD && (AdUtil.splashRomFresh && configCenter.adsMogoConfigDataList.size() != 0)) {
                L.d("AdsMOGO SDK", "splash getinfo the service");
                configCenter.adsMogoConfigDataList.addSplashConfig(configData);
            } else {
                L.d("AdsMOGO SDK", "splash getinfo the rom");
                configCenter.adsMogoConfigDataList.addConfig(configData);
             }

        } else {
            L.i("AdsMOGO SDK", "AdConfigCallService configData is null");
            // A null reply with a non-empty list, for example after a RomSource hit, keeps the
            // existing config and runs nothing further.
            if(configCenter.adsMogoConfigDataList.size() <= 0) {
                // The fallback runs only when no source has added config; a standalone refresh has
                // no nextSource.
                if (nextSource != null) {
                    nextSource.refreshConfig();
                }
            }
        }
    }
}
