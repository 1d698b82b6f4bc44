/*
 * Loads an ad configuration bundled in the app's assets as "<appid>.config" and picks one JSON
 * section from it by ad type and country code. The section is parsed with
 * AdConfigParser.parseConfig, put into the shared static ramConfigCache and the config center's
 * data list, and its raw text is stored with AdConfigParser.saveConfig so stored-config loads can
 * find it later. The shown code never hands over to nextSource. A missing asset is logged as "No
 * Offline File" and changes nothing.
 */
package com.selvevik.ad.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class OfflineFileSource.
 * offline-file source
 */
public final class OfflineFileSource extends AdConfigSource {

    public OfflineFileSource(AdConfigInterface adsMogoConfigInterface) {
        super(adsMogoConfigInterface);
    }

    /**
     * Read stream to string.
     *
     * @param inputStream the input stream
     * @return the string
     */
    private static String readStreamToString(InputStream inputStream) {
        // Reads the whole stream into one string through an 8192-char buffer and the platform
        // default charset, ending every line with "\n", the last line included, so "a\r\nb"
        // becomes "a\nb\n". It returns null if reading or closing throws.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream), 8192);
        String line;
        StringBuilder sb = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()",
                    e);
            return null;
        } finally {
            try {
                // The stream is closed here on every path, so the caller never closes the asset
                // stream itself.
                inputStream.close();
            } catch (IOException e) {
                L.e("AdsMOGO SDK",
                        "Caught IOException in convertStreamToString()", e);
                return null;
            }
        }
        return sb.toString();
    }

    @Override
    public final void refreshConfig() {
        try {
            L.v("AdsMOGO SDK", "read Offline File");

            // Each missing link in interface, activity reference, activity or config center logs
            // and returns before any asset is read or anything is cached.
            if (adsMogoConfigInterface == null) {
                L.i("AdsMOGO SDK", "AdConfigSourceOfflineFile refreshConfig adsMogoConfigInterface is null");
                return;
            }
            WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
            if (weakReference == null) {
                L.e("AdsMOGO SDK", "weakReference is null");
                return;
            }
            Activity currentActivity = weakReference.get();
            if (currentActivity == null) {
                L.e("AdsMOGO SDK", "activity is null");
                return;
            }
            AdConfigCenter configCenter = adsMogoConfigInterface.getAdConfigCenter();
            if (configCenter == null) {
                L.e("AdsMOGO SDK", "configCenter is null");
                return;
            }

            String appid = configCenter.getAppid();
            int adType = configCenter.getAdType();
            InputStream inputStream;
            // For appid "abc" this opens the asset "abc.config". AssetManager.open throws an
            // IOException when the asset is absent, and the outer catch handles it.
            inputStream = currentActivity.getAssets().open(appid + ".config");

            String content = readStreamToString(inputStream);

            // The same checks run again on freshly fetched references after the read, and the
            // activity obtained here is the one passed to saveConfig.
            if (adsMogoConfigInterface == null) {
                L.i("AdsMOGO SDK", "AdConfigSourceOfflineFile parseOfflineConfigurationString adsMogoConfigInterface is null");
                return;
            }
            WeakReference<Activity> weakReferenceParse = adsMogoConfigInterface.getActivityReference();
            if (weakReferenceParse == null) {
                L.e("AdsMOGO SDK", "weakReference is null");
                return;
            }
            Activity activity = weakReferenceParse.get();
            if (activity == null) {
                L.e("AdsMOGO SDK", "activity is null");
                return;
            }
            AdConfigCenter configCenterParser = adsMogoConfigInterface.getAdConfigCenter();
            if (configCenterParser == null) {
                L.e("AdsMOGO SDK", "configCenter is null");
                return;
            }
            try {
                JSONObject json = new JSONObject(content);

                // The country code comes from the config center fetched just above. A null code
                // makes equalsIgnoreCase throw a NullPointerException, which the second catch
                // logs.
                String countryCode = configCenterParser.getCountryCode();
                JSONObject baseConfigJson;
                // Ad type 128 (full screen) reads the fullscreen section and every other type reads
                // the banner section; "cn" in any case picks the _cn variant and any other code the _en one.
                // A missing key throws JSONException.
                if (adType == AdTargeting.GETINFO_FULLSCREEN_AD) {
                    if (countryCode.equalsIgnoreCase("cn")) {
                        baseConfigJson = json.getJSONObject("fullscreen_cn");
                    } else{
                        baseConfigJson = json.getJSONObject("fullscreen_en");
                    }
                } else {
                    if (countryCode.equalsIgnoreCase("cn")){
                        baseConfigJson = json.getJSONObject("banner_cn");
                    } else {
                        baseConfigJson = json.getJSONObject("banner_en");
                    }
                }

                if (!TextUtils.isEmpty(baseConfigJson.toString())){

                    // parseConfig receives the chosen section's JSON text plus the country code. A
                    // null result skips the cache and list, but the raw section is still saved
                    // below.
                    AdConfigData configData = AdConfigParser.parseConfig(baseConfigJson.toString(), countryCode);
                    if (configData != null) {

                        // The key is appid, adType and country code joined with no separator, e.g.
                        // "abc" + 128 + "cn" gives "abc128cn"; RamSource and RomSource build the same
                        // key.
                        String cacheKey = appid + adType + countryCode;
                        AdConfigCenter.ramConfigCache.put(cacheKey, configData);

                        // Adding to the center's list makes the config available to the current
                        // request, while the cache entry serves later RamSource lookups in this
                        // process.
                        configCenterParser.adsMogoConfigDataList.addConfig(configData);
                    }

                    // Saved under appid, the ad type as a string (128 becomes "128") and the
                    // country code, which are the same arguments RomSource passes to loadConfig.
                    AdConfigParser.saveConfig(activity, appid, adType + "", countryCode, baseConfigJson.toString());
                }

            } catch(JSONException e) {
                // A missing section, malformed JSON or a null country code ends up in these
                // catches. It is logged, nothing is cached and the method returns normally.
                L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.", e);
            }catch(NullPointerException e) {
                L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.", e);
            }

        } catch (IOException e) {
            // A missing asset is treated as an ordinary case and logged only at verbose level.
            L.v("AdsMOGO SDK", "No Offline File");
        }
    }
}
