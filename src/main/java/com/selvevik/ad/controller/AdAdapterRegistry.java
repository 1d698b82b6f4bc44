package com.selvevik.ad.controller;

import android.content.Context;
import android.content.Intent;

import com.selvevik.ad.adview.AdWebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The click registry: an adapter that opens AdWebView puts itself here under the key it passes as
 * "sendClickSingleton", and AdWebView takes it out again to tell it the page came up.
 */
public final class AdAdapterRegistry {
	private static AdAdapterRegistry instance;

	/**
	 * Synchronized map: each single call is atomic, but iterating it still needs a lock on the
	 * map.
	 */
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

	/**
	 * Opens url in AdWebView with the adapter registered under the key the page hands back.
	 *
	 * @return false, with the adapter taken out again, when the page could not be started
	 */
	public static boolean openAdWebView(Context context, Object adapter, String url) {
		// The key is toString(), so it must tell adapters apart.
		String key = adapter.toString();
		// Registered before the start, so the page finds the adapter however soon it reads the
		// key.
		getAdapterMap().put(key, adapter);
		try {
			context.startActivity(new Intent(context, AdWebView.class).putExtra("link", url).putExtra("sendClickSingleton", key));
			return true;
		} catch (Exception e) {
			// A failed start leaves no entry behind.
			getAdapterMap().remove(key);
			return false;
		}
	}
}
