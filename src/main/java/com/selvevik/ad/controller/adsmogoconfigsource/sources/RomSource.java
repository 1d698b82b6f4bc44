/*
 * Loads a config stored on the device with AdConfigParser.loadConfig for the current appid, ad
 * type and country code. On a miss it switches AdUtil.adsEnabled off and runs nextSource inline.
 * On a hit it switches ads on, adds the config to the center's list, caches it under the key
 * RamSource reads, and schedules ServiceCallTask to run nextSource on the interface's scheduler,
 * so the stored config is in use while the next source refreshes. Splash hits also start a
 * one-second Timer running RomCancelTask.
 */
package com.selvevik.ad.controller.adsmogoconfigsource.sources;

import android.app.Activity;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigSource;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.AdUtil;
import com.selvevik.ad.util.TaskScheduler;
import com.selvevik.ad.adapter.AdConfigParser;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class RomSource extends AdConfigSource {

    public RomSource(AdConfigInterface adsMogoConfigInterface) {
        super(adsMogoConfigInterface);
    }

    /**
     * Package-private so RomCancelTask can cancel it, and replaced by a new Timer on each splash
     * hit.
     */
    Timer timer;

    /**
     * Holds only the most recently scheduled cancel task.
     */
    private TimerTask cancelTask = null;

    @Override
    public final void refreshConfig ( ) {
        if(adsMogoConfigInterface == null) {
            L.i("AdsMOGO SDK", "AdConfigRomSourceFast refreshConfig adsMogoConfigInterface is null");
            return;
        }

        AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
        if (configCenter == null) {
            L.e("AdsMOGO SDK", "configCenter is null");
            return;
        }

        // Unlike RamSource, a null list stops here before any load and before any fallback to the
        // next source.
        if(configCenter.adsMogoConfigDataList == null) {
            L.i("AdsMOGO SDK", "AdConfigRomSourceFast refreshConfig adsMogoConfigDataList is null");
            return;
        }
        WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
        if (weakReference == null) {
            L.e("AdsMOGO SDK", "weakReference is null");
            return;
        }
        Activity activity = weakReference.get();
        if(activity == null) {
            L.i("AdsMOGO SDK", "AdConfigRomSourceFast refreshConfig adsMogoLayout is null");
            return;
        }

        String appid = configCenter.getAppid();
        int adType = configCenter.getAdType();
        String countryCode = configCenter.getCountryCode();

        // The ad type is passed as a string, so 128 becomes "128", matching what OfflineFileSource
        // passes to saveConfig.
        AdConfigData rom = AdConfigParser.loadConfig(activity, appid, adType + "", countryCode);

        if (rom == null) {
            L.i("AdsMOGO SDK", "rom is null");
            AdUtil.adsEnabled = false;
            if(nextSource != null) {
                nextSource.refreshConfig();
            }
        } else {

            // Ads are switched on before the config is added, and a miss above switches them off
            // before falling back.
            AdUtil.adsEnabled = true;
            // Splash ads: clear the flag again one second later
            if(configCenter.getAdType() == AdTargeting.GETINFO_SPLASH_AD) {
                cancelTask = new RomCancelTask(this);
                // RomCancelTask cancels this Timer, so each splash hit starts its own.
                timer = new Timer();
                timer.schedule(cancelTask, 1000);
            }
            L.i("AdsMOGO SDK", "rom not is null");
            configCenter.adsMogoConfigDataList.addConfig(rom);
            String cacheKey = appid + adType + countryCode;
            // A later RamSource call in this process with the same appid, ad type and country code
            // will now hit.
            AdConfigCenter.ramConfigCache.put(cacheKey, rom);

            TaskScheduler scheduler = adsMogoConfigInterface.getScheduler();
            if (scheduler != null) {

                String timestamp = rom.getExtra().timestamp;

                // The next source runs on the scheduler with zero delay rather than inline. When
                // the interface returns no scheduler, no further source runs after a hit.
                scheduler.schedule(new ServiceCallTask(this), 0, TimeUnit.SECONDS);
            }
        }
    }
}
