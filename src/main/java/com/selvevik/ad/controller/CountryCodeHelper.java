package com.selvevik.ad.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.selvevik.ad.util.AdTargeting;

import java.util.Locale;

/**
 * The country code a view's config is asked for: the one the host set in AdTargeting, else the
 * country of the activity's locale, lower case. Never null.
 */
public class CountryCodeHelper {

	/**
	 * Empty counts as unset, so an empty AdTargeting.countryCode falls through to the locale.
	 * Locale.US keeps the lower-casing the same whatever the device language, and a locale with no
	 * country gives an empty code.
	 */
	public static String getCountryCode(Activity activity) {
		if (!TextUtils.isEmpty(AdTargeting.countryCode)) {
			return AdTargeting.countryCode;
		}
		return activity.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
	}
}
