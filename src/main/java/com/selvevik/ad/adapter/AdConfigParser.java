package com.selvevik.ad.adapter;

import android.app.Activity;
import android.content.SharedPreferences;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Reads, stores and loads a config document: Extra's fields under "extra" and each Ration's fields
 * in the array "rations", under the models' own field names. Ration.key stays a raw string.
 */
public class AdConfigParser {

	private static final String PREFS_NAME = "adsmogo_config";

	/**
	 * @return the parsed config, or null when the document is not a config
	 */
	public static AdConfigData parseConfig(String json, String countryCode) {
		try {
			JSONObject config = new JSONObject(json);
			Extra extra = new Extra();
			JSONObject extraJson = config.optJSONObject("extra");
			if (extraJson != null) {
				fill(extra, extraJson);
			}
			ArrayList<Ration> rations = new ArrayList<Ration>();
			JSONArray rationsJson = config.optJSONArray("rations");
			if (rationsJson != null) {
				for (int i = 0; i < rationsJson.length(); i++) {
					Ration ration = new Ration();
					fill(ration, rationsJson.getJSONObject(i));
					rations.add(ration);
				}
			}
			return new AdConfigData(extra, rations, countryCode);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "parseConfig error", e);
			return null;
		}
	}

	/** Sets each public field of target that the JSON object names. */
	private static void fill(Object target, JSONObject json) throws JSONException, IllegalAccessException {
		for (Field field : target.getClass().getFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class) {
				field.setInt(target, json.getInt(name));
			} else if (type == double.class) {
				field.setDouble(target, json.getDouble(name));
			} else if (type == boolean.class) {
				field.setBoolean(target, json.getBoolean(name));
			} else {
				field.set(target, json.getString(name));
			}
		}
	}

	/** Keeps the document for the next start, where loadConfig finds it. */
	public static void saveConfig(Activity activity, String appid, String adType, String countryCode, String json) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, 0).edit();
		editor.putString(appid + "_" + adType + "_" + countryCode, json);
		editor.commit();
	}

	/**
	 * @return the saved config, or null when none is saved or it does not parse
	 */
	public static AdConfigData loadConfig(Activity activity, String appid, String adType, String countryCode) {
		String json = activity.getSharedPreferences(PREFS_NAME, 0).getString(appid + "_" + adType + "_" + countryCode, null);
		if (json == null) {
			return null;
		}
		return parseConfig(json, countryCode);
	}
}
