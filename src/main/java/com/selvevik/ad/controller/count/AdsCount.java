package com.selvevik.ad.controller.count;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The networks a core has asked for ads, by nid/type, for its counting.
 */
public class AdsCount {
	/**
	 * LinkedHashMap keeps the networks in the order they were added.
	 */
	private final Map<String, String> nidAndType = new LinkedHashMap<String, String>();

	public AdsCount(Context context) {
	}

	public Map<String, String> getNidAndType() {
		return nidAndType;
	}
}
