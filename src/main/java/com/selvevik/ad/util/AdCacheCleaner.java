package com.selvevik.ad.util;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;

/**
 * Empties the process-wide caches that every ad view shares.
 */
public class AdCacheCleaner {

	/**
	 * This affects every ad view in the process, not only the caller's.
	 */
	public static void clear() {
		AdAdapter.mogoAdapterList.clear();
		AdSendCounter.getCountMap().clear();
	}
}
