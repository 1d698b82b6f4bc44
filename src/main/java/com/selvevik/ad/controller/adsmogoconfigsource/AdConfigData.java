package com.selvevik.ad.controller.adsmogoconfigsource;

import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;

import java.util.ArrayList;

/**
 * One parsed config for an appid, ad type and country: its control values and its ad networks.
 */
public class AdConfigData {

    private Extra extra;

    private ArrayList<Ration> rationList;

    private String countryCode;

    /**
     * The fields are set only here. getRationList returns this list itself, so RationManager
     * copies it before changing anything.
     */
    public AdConfigData(Extra extra, ArrayList<Ration> rationList, String countryCode) {
        this.extra = extra;
        this.rationList = rationList;
        this.countryCode = countryCode;
    }

    public Extra getExtra() {
        return extra;
    }

    public ArrayList<Ration> getRationList() {
        return rationList;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
