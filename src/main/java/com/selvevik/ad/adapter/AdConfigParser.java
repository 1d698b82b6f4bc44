package com.selvevik.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.controller.listener.AdListener;
import com.selvevik.ad.flip.FlipAnimation;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;
import com.selvevik.ad.model.PlatformInfo;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.AdUtilTool;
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
		// Any failure fails the whole document: bad JSON, a non-object ration, or a value that
		// does not fit its field. It is logged and null is returned, never a partial config.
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
			// A missing "extra" gives a default Extra, and a missing "rations" gives an empty
			// list.
			return new AdConfigData(extra, rations, countryCode);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "parseConfig error", e);
			return null;
		}
	}

	/** Sets each public field of target that the JSON object names. */
	private static void fill(Object target, JSONObject json) throws JSONException, IllegalAccessException {
		// getFields covers only public fields, including inherited ones. Non-public fields are
		// never set.
		for (Field field : target.getClass().getFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
				continue;
			}
			Class<?> type = field.getType();
			// org.json coerces where it can, so "12" still fills an int. A value it cannot coerce
			// throws.
			if (type == int.class) {
				field.setInt(target, json.getInt(name));
			} else if (type == double.class) {
				field.setDouble(target, json.getDouble(name));
			} else if (type == boolean.class) {
				field.setBoolean(target, json.getBoolean(name));
			} else {
				// getString gives any value as text, so a nested object keeps its JSON form; this
				// is how Ration.key stays raw. A field that is not int, double, boolean or String,
				// and that the JSON names, makes the parse fail.
				field.set(target, json.getString(name));
			}
		}
	}

	/** Keeps the document for the next start, where loadConfig finds it. */
	public static void saveConfig(Activity activity, String appid, String adType, String countryCode, String json) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The key joins appid, ad type and country, e.g. "example-app_128_us". loadConfig must
		// build the same key.
		editor.putString(appid + "_" + adType + "_" + countryCode, json);
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * @return the saved config, or null when none is saved or it does not parse
	 */
	public static AdConfigData loadConfig(Activity activity, String appid, String adType, String countryCode) {
		String json = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(appid + "_" + adType + "_" + countryCode, null);
		if (json == null) {
			return null;
		}
		return parseConfig(json, countryCode);
	}


	/**
	 * Builds the adapter of a ration for the view's ad type (2/16 banner, 128 interstitial, 8
	 * video, 32 splash), from the class names AdUtilTool.getPlatformInfo gives. Where a network has
	 * both, sdk or a ration not marked s2s puts the SDK adapter first, and an s2s ration the API
	 * adapter; the adapter is marked s2s when its API form was built. A custom-event platform
	 * (type 3) gets the host's class from the view's listener. Null when there is no adapter for it.
	 */
	public static AdAdapter buildAdapter(AdConfigInterface configInterface, Ration ration, boolean sdk) {
		if (configInterface == null || configInterface.getAdConfigCenter() == null || ration == null) {
			return null;
		}
		PlatformInfo info = AdUtilTool.getPlatformInfo(ration.type);
		int kind;
		String api;
		String sdkName;
		// Banner and splash keep option 1, so their adapters always support loading.
		int option = 1;
		switch (configInterface.getAdConfigCenter().getAdType()) {
		case AdTargeting.GETINFO_PHONE_BANNER_AD:
		case AdTargeting.GETINFO_DEFINED_AD:
			kind = info.bannerType;
			api = info.bannerApiAdapter;
			sdkName = info.bannerSdkAdapter;
			break;
		case AdTargeting.GETINFO_FULLSCREEN_AD:
			kind = info.interstitialType;
			api = info.interstitialApiAdapter;
			sdkName = info.interstitialSdkAdapter;
			option = info.interstitialOption;
			break;
		case AdTargeting.GETINFO_VIDEO_AD:
			kind = info.videoType;
			api = info.videoApiAdapter;
			sdkName = info.videoSdkAdapter;
			option = info.videoOption;
			break;
		case AdTargeting.GETINFO_SPLASH_AD:
			kind = info.splashType;
			api = info.splashApiAdapter;
			sdkName = info.splashSdkAdapter;
			break;
		default:
			return null;
		}
		String[] names;
		// kind 0 means SDK only, 1 API only, and 2 both in an order. Kind 3 is a custom event, and
		// any other kind gets no class names.
		if (kind == 0) {
			names = new String[] { sdkName };
		} else if (kind == 1) {
			names = new String[] { api };
		} else if (kind == 2) {
			names = sdk || !ration.isS2s ? new String[] { sdkName, api } : new String[] { api, sdkName };
		} else {
			names = new String[0];
		}
		AdAdapter adapter = null;
		if (kind == 3) {
			Class adapterClass = getCustomEventClass(configInterface, ration.type);
			adapter = adapterClass == null ? null : newAdapter(adapterClass, configInterface, ration);
		}
		// The first class that builds wins. An empty name, a missing class or a failed constructor
		// moves on to the next.
		for (int i = 0; i < names.length && adapter == null; i++) {
			if (TextUtils.isEmpty(names[i])) {
				continue;
			}
			try {
				adapter = newAdapter(Class.forName(names[i]), configInterface, ration);
			} catch (ClassNotFoundException e) {
				L.w("AdsMOGO SDK", "no adapter class " + names[i]);
			}
		}
		if (adapter != null) {
			// An SDK adapter built as a fallback for an s2s ration is not marked s2s.
			adapter.setS2s(adapter.getClass().getName().equals(api));
			adapter.setSupportLoad(option == 1);
		}
		return adapter;
	}

	/**
	 * The host's class for a custom-event platform (81, 82, 83), from the view's listener.
	 */
	private static Class getCustomEventClass(AdConfigInterface configInterface, int type) {
		// Types 81 to 83 map to enum positions 0 to 2; for example, 82 gives values()[1].
		if (type < 81 || type > 83) {
			return null;
		}
		AdCustomEventPlatformEnum platform = AdCustomEventPlatformEnum.values()[type - 81];
		// An interstitial's listener is checked before a banner's.
		if (configInterface instanceof AdInterstitial) {
			AdInterstitialListener listener = ((AdInterstitial) configInterface).getAdInterstitialListener();
			return listener == null ? null : listener.getCustomEvemtPlatformAdapterClass(platform);
		}
		if (configInterface instanceof AdLayout) {
			AdListener listener = ((AdLayout) configInterface).getAdListener();
			return listener == null ? null : listener.getCustomEvemtPlatformAdapterClass(platform);
		}
		return null;
	}

	private static AdAdapter newAdapter(Class adapterClass, AdConfigInterface configInterface, Ration ration) {
		try {
			// The class needs a public (AdConfigInterface, Ration) constructor, since
			// getConstructor finds only public ones.
			return (AdAdapter) adapterClass.getConstructor(AdConfigInterface.class, Ration.class)
					.newInstance(configInterface, ration);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "build adapter " + adapterClass + " err", e);
			return null;
		}
	}

	/**
	 * The banner transition: 1, 2, 9 and 10 flip the whole layout (around Y for 1 and 9, around X
	 * for 2 and 10; 9 and 10 turn the other way); 3 to 6 slide (left, right, up, down); any other
	 * value fades. reversed is the incoming view, the outgoing one otherwise.
	 */
	public Animation createAnimation(int transition, ViewGroup view, Activity activity, boolean reversed) {
		Animation animation;
		switch (transition) {
		case 1:
		case 2:
		case 9:
		case 10:
			float width = view.getWidth();
			float height = view.getHeight();
			// A view not yet laid out (under 10 px in either direction) flips around the center of
			// a 320x50 dp banner instead.
			if (width < 10 || height < 10) {
				double density = AdScreenCalc.getDensity(activity);
				width = AdScreenCalc.convertToScreenPixels(320, density);
				height = AdScreenCalc.convertToScreenPixels(50, density);
			}
			// Transitions 9 and 10 invert the direction that 1 and 2 use.
			boolean reverse = transition < 9 ? reversed : !reversed;
			animation = new FlipAnimation(width / 2, height / 2, reverse, transition == 1 || transition == 9);
			break;
		case 3:
			// Offsets are fractions of the view's own size. For example, the outgoing view moves
			// from 0 to -1, one width to the left, and the incoming view moves from 1 to 0.
			animation = slide(reversed ? 1 : 0, reversed ? 0 : -1, 0, 0);
			break;
		case 4:
			animation = slide(reversed ? -1 : 0, reversed ? 0 : 1, 0, 0);
			break;
		case 5:
			animation = slide(0, 0, reversed ? 1 : 0, reversed ? 0 : -1);
			break;
		case 6:
			animation = slide(0, 0, reversed ? -1 : 0, reversed ? 0 : 1);
			break;
		default:
			animation = reversed ? new AlphaAnimation(0.0F, 1.0F) : new AlphaAnimation(1.0F, 0.0F);
			break;
		}
		// Every transition lasts 800 ms.
		animation.setDuration(800L);
		return animation;
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
	}
}
