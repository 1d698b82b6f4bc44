package com.selvevik.ad.controller.adsmogoconfigsource;

import android.view.ViewGroup;

import com.selvevik.ad.model.AdConfigDataList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The config context of one ad view: what it asks for (appid, ad type, country, size) and the
 * configs the sources found for it. The RAM cache is shared by every view of the process.
 */
public class AdConfigCenter {

    /** Key: appid + adType + countryCode. */
    public static Map<String, AdConfigData> ramConfigCache = Collections.synchronizedMap(new HashMap<String, AdConfigData>());

    /**
     * Every config the sources found for this view. RationManager and ClickCounter read the
     * current one from it.
     */
    public AdConfigDataList adsMogoConfigDataList = new AdConfigDataList();

    private String appid;

    private int adType;

    private String countryCode;

    private int pngSize;

    private boolean expressMode;

    private int width;

    private int height;

    /**
     * setRotate and setRotate_DEFINED_AD both write this field, and the last call wins.
     */
    private boolean rotate;

    private ViewGroup view;

    /** "latitude,longitude", filled by ConfigLoader when the config allows it. */
    String latitudeAndlongitude = "";

    /** The city of that location, where known (Mojiva's request sends it). */
    String cityName = "";

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPngSize(int pngSize) {
        this.pngSize = pngSize;
    }

    public void setExpressMode(boolean expressMode) {
        this.expressMode = expressMode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    /** The custom-size banner's autoStart; the same rotate flag. */
    public void setRotate_DEFINED_AD(boolean rotate) {
        this.rotate = rotate;
    }

    public ViewGroup getView() {
        return view;
    }

    public void setView(ViewGroup view) {
        this.view = view;
    }

    public String getLatitudeAndlongitude() {
        return latitudeAndlongitude;
    }

    public String getCityName() {
        return cityName;
    }
}
