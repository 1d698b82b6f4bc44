package com.selvevik.ad.controller.adsmogoconfigsource;

import com.selvevik.ad.interstitial.AdConfigInterface;

/**
 * One link of the config chain: a source refreshes the config of its view and, when it has none,
 * hands over to nextSource (ConfigLoader links Ram, Rom, Service and OfflineFile).
 */
public abstract class AdConfigSource {

    protected AdConfigInterface adsMogoConfigInterface;

    /**
     * Null ends the chain. ConfigLoader links the sources before the first refreshConfig.
     */
    public AdConfigSource nextSource;

    public AdConfigSource(AdConfigInterface adsMogoConfigInterface) {
        this.adsMogoConfigInterface = adsMogoConfigInterface;
    }

    public abstract void refreshConfig();
}
