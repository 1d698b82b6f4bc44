/*
 * Builds a view's source chain in a fixed order and starts it at the RAM link, so each source
 * either fills the view's config center or passes to the next. Once refreshConfig returns, load
 * reads the config center's data list and makes at most one call back to the view. That call is
 * isReadyLoadAd when config exists, after reading the last known location, or isSplashNotGetInfo
 * when a splash view got none. Nothing is reported when isGetinfoRefresh returns false.
 */
package com.selvevik.ad.controller.adsmogoconfigsource;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.selvevik.ad.controller.adsmogoconfigsource.sources.RamSource;
import com.selvevik.ad.controller.adsmogoconfigsource.sources.RomSource;
import com.selvevik.ad.controller.adsmogoconfigsource.sources.ServiceSource;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

/**
 * Loads a view's config through the chain RAM cache, saved copy, config server, offline asset, and
 * tells the view once when config is there (a splash view also when there is none).
 */
public class ConfigLoader {

    private AdConfigInterface adsMogoConfigInterface;

    public ConfigLoader(AdConfigInterface adsMogoConfigInterface) {
        this.adsMogoConfigInterface = adsMogoConfigInterface;
    }

    public void load() {
        // Without a view there is no config center to fill and nothing to report to, so both
        // checks stop before any source is built.
        if (adsMogoConfigInterface == null) {
            L.i("AdsMOGO SDK", "ConfigLoader load adsMogoConfigInterface is null");
            return;
        }
        AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }
        AdConfigSource ram = new RamSource(adsMogoConfigInterface);
        AdConfigSource rom = new RomSource(adsMogoConfigInterface);
        AdConfigSource service = new ServiceSource(adsMogoConfigInterface);
        // The chain goes from cheapest to costliest, and each source holds only its own
        // nextSource, so changing the order here changes which copy of the config wins.
        ram.nextSource = rom;
        rom.nextSource = service;
        service.nextSource = new OfflineFileSource(adsMogoConfigInterface);
        ram.refreshConfig();

        // When this is false, for example a splash whose activity is finishing or gone, the view
        // gets no callback at all, not even the failure one.
        if (!adsMogoConfigInterface.isGetinfoRefresh()) {
            return;
        }
        // The list is read right after refreshConfig returns, so any config the chain found must
        // already be in configCenter by now.
        if (configCenter.adsMogoConfigDataList.size() > 0) {
            readLocation(configCenter);
            adsMogoConfigInterface.isReadyLoadAd();
        } else if (configCenter.getAdType() == AdTargeting.GETINFO_SPLASH_AD) {
            adsMogoConfigInterface.isSplashNotGetInfo();
        } else {
            L.e("AdsMOGO SDK", "no config, no ad");
        }
    }

    /** Keeps the last known position as "latitude,longitude" when the config allows it. */
    private void readLocation(AdConfigCenter configCenter) {
        Activity activity = (Activity) adsMogoConfigInterface.getActivityReference().get();
        // Only the exact value 1 turns location on; the activity must still exist because the
        // LocationManager comes from it.
        if (activity == null || configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().locationOn != 1) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the first one with a cached position wins;
            // nothing waits for a new fix, so with no cached position the field keeps its old
            // value.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    // A fix at latitude 59.91 and longitude 10.75 is stored as "59.91,10.75".
                    configCenter.latitudeAndlongitude = location.getLatitude() + "," + location.getLongitude();
                    return;
                }
            }
        } catch (SecurityException e) {
            L.e("AdsMOGO SDK", "no location permission", e);
        }
    }
}
