/*
 * Holds process-wide static constants and public mutable flags; any code can change the flags and
 * channelId, which start at the values shown.
 */
package com.selvevik.ad.util;

public class AdUtil {
	public static final String ADMOGO = "AdsMOGO SDK";
	public static final String VER = "1.4.6";
	public static boolean adsEnabled = true;
	public static boolean isAdwoSplashSD = false;
	public static boolean splashRomFresh = true;

	public static String channelId = "0";
}
