package com.selvevik.ad.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The click registry: an adapter that opens AdWebView puts itself here under the key it passes as
 * "sendClickSingleton", and AdWebView takes it out again to tell it the page came up.
 */
public final class AdAdapterRegistry {
	private static AdAdapterRegistry instance;

	private final Map adapterMap = Collections.synchronizedMap(new HashMap());

	public static synchronized AdAdapterRegistry getInstance() {
		if (instance == null) {
			instance = new AdAdapterRegistry();
		}
		return instance;
	}

	public static Map getAdapterMap() {
		return getInstance().adapterMap;
	}
}
