/*
 * Screen helpers for ad layout: scaling a value by a factor, reading DPI and density from an
 * Activity's default display, picking an image size bucket of 1 to 3 from the DPI, telling
 * portrait apart from other orientations, and returning the screen size with the shorter side
 * first. density is read once and cached; pngSize and the size array are overwritten on each call.
 */
package com.selvevik.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class AdScreenCalc {
	private static int pngSize = -1;
	/**
	 * -1 means not yet read. The first getDensity call fills it, using 1.0 if reading fails, and
	 * later calls reuse that value without reading the display again.
	 */
	private static double density = -1.0F;
	private static int[] cachedWidthAndHeight;

	/**
	 * A scale of zero or less leaves the value unchanged: 50 with scale 1.5 gives 75.0, and with
	 * scale 0 it gives 50.
	 */
	public static double convertToScreenPixels(double value,
			double scale) {
		double pixels = value;
		if (scale > 0.0D)
			pixels = value * scale;
		return pixels;
	}

	public static int convertToScreenPixels(int value, double scale) {
		// The cast truncates, so 33 with scale 1.5 gives 49.5, which is returned as 49.
		return (int) convertToScreenPixels((double) value, scale);
	}

	public static int getDPI(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static double getDensity(Activity activity) {
		if (density == -1.0F)
			try {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				density = metrics.density;
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "get density error", e);
				density = 1.0F;
			}
		return density;
	}

	/**
	 * Up to 120 dpi gives 1, 121 to 160 gives 2, and anything higher gives 3; for example, 240 dpi
	 * gives 3.
	 */
	public static int getPngSize(Activity activity) {
		int dpi = getDPI(activity);
		if (dpi <= 120) {
			pngSize = 1;
		} else if (dpi <= 160) {
			pngSize = 2;
		} else {
			pngSize = 3;
		}
		return pngSize;
	}

	/**
	 * Every orientation other than portrait counts as horizontal, including undefined.
	 */
	public static boolean getScreenIsHorizontal(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		boolean horizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			horizontal = true;
		}
		return horizontal;
	}

	/**
	 * Returns the shorter side first, so a 1280-wide, 720-high display gives {720, 1280}. A new
	 * array is made on each call, so an array already returned is not changed by later calls.
	 */
	public static int[] getWidthAndHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		if (height > width) {
			cachedWidthAndHeight = new int[2];
			cachedWidthAndHeight[0] = width;
			cachedWidthAndHeight[1] = height;
		} else {
			cachedWidthAndHeight = new int[2];
			cachedWidthAndHeight[0] = height;
			cachedWidthAndHeight[1] = width;
		}
		return cachedWidthAndHeight;
	}
}
