/*
 * Serves a config already parsed in this process from the static AdConfigCenter.ramConfigCache,
 * looked up by appid, ad type and country code. On a hit it adds the config to the center's list
 * and clears nextSource, so the chain stops here on this and later calls. On a miss it hands the
 * refresh to nextSource.
 */
package com.selvevik.ad.controller.adsmogoconfigsource.sources;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigSource;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.L;

public final class RamSource extends AdConfigSource {
    public RamSource(AdConfigInterface adsMogoConfigInterface) {
        super(adsMogoConfigInterface);
    }

    @Override
    public final void refreshConfig() {

        if(adsMogoConfigInterface == null) {
            L.i("AdsMOGO SDK", "AdConfigRamSourceFast refreshConfig adsMogoLayout is null");
            return;
        }

        AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }

        AdConfigData ram = null;

        // An empty cache and a missing key both leave ram null and lead to the fallback below.
        if (AdConfigCenter.ramConfigCache.size() > 0) {
            {
                L.i("AdsMOGO SDK", "ramConfig size > 0");
                String appId =configCenter.getAppid();
                int adType = configCenter.getAdType();
                String countryCode = configCenter.getCountryCode();
                // A null country code is concatenated as "null", for example "abc128null".
                ram = AdConfigCenter.ramConfigCache.get(appId + adType + countryCode);
            }
        }

        if (ram == null) {
            L.i("AdsMOGO SDK", "ram is null");
            // With no next source on a miss, nothing is added to the list.
            if(nextSource != null) {
                nextSource.refreshConfig();
            }
        } else {
            L.i("AdsMOGO SDK", "ram is not null");
            if(configCenter.adsMogoConfigDataList != null) {
                configCenter.adsMogoConfigDataList.addConfig(ram);
                // nextSource is cleared only when the hit was actually added. If the list is null,
                // the hit is dropped and the chain is kept.
                nextSource = null;
            }
        }
    }
}
