package com.selvevik.ad.controller.count;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Keeps a count report that could not be sent, so it can be sent again later. Each report is one
 * entry of the "adsmogo_count_backup" preferences: a JSON array of the fields in the order
 * AdTrackingReporter gives them (appid, nid, type, adtype, country, req, imp, clk, bla).
 */
public class CountDataBackup {
	public static final String PREFS_NAME = "adsmogo_count_backup";

	private SharedPreferences prefs;
	private Object[] data;

	public void init(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
	}

	public void setData(Object[] data) {
		this.data = data;
	}

	public void save() {
		// Without init on a non-null context and a setData, nothing is stored.
		if (prefs == null || data == null) {
			return;
		}
		JSONArray array = new JSONArray();
		for (Object value : data) {
			// Every field is stored as a string, numbers included.
			array.put(String.valueOf(value));
		}
		// The nanoTime part gives two saves in the same millisecond different keys. commit writes
		// before it returns.
		prefs.edit().putString(System.currentTimeMillis() + "_" + System.nanoTime(), array.toString()).commit();
	}
}
