/*
 * Keeps AdConfigData entries in insertion order and returns either the newest one or, after
 * trimming, the only one left; addSplashConfig replaces all entries with a single one.
 */
package com.selvevik.ad.model;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;

import java.util.ArrayList;

/**
 * 存放返回的config data的类
 * 
 */
public class AdConfigDataList {

    private ArrayList configDataList;

    private static int count = 0;

    public AdConfigDataList() {
        configDataList = new ArrayList();
    }

    public final int size() {
        if (this.configDataList == null) {
            return 0;
        }
        return this.configDataList.size();
    }

    /**
     * With false, returns the last-added entry and leaves the list unchanged. With true, it first
     * drops entries from the front, under a lock on the list, until one remains, then returns that
     * one, which is also the newest. Either way the list must hold an entry, since get on an empty
     * list throws.
     */
    public final AdConfigData getConfig(boolean isBehind) {
        AdConfigData config = null;
        if (!isBehind) {
            if (this.configDataList == null) {
                config = null;
            } else {
                config = (AdConfigData) this.configDataList.get(this.configDataList.size() - 1);
            }
        } else {
            // keep only the newest entry
            synchronized (configDataList) {
                while (configDataList.size() > 1) {
                    configDataList.remove(0);
                }
            }
            config = (AdConfigData) this.configDataList.get(0);
        }
        return config;
    }

    public final boolean addConfig(AdConfigData value) {
        return this.configDataList.add(value);
    }

    /**
     * Clears first, so afterwards the list holds only configData.
     */
    public final boolean addSplashConfig(AdConfigData configData) {
        if (this.configDataList != null && this.configDataList.size() > 0) {
            this.configDataList.clear();
        }

        return this.configDataList.add(configData);
    }

    /**
     * Returns the oldest entry at index 0, or null when the list is empty.
     */
    public AdConfigData getCurConfigData() {
        if (configDataList != null) {
            int size = configDataList.size();
            if (size > 0) {
                if (size <= 0) {
                    return (AdConfigData) configDataList.get(size);
                } else {
                    return (AdConfigData) configDataList.get(0);
                }
            }
        }
        return null;
    }
}
