package com.selvevik.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
public class AdScreenCalc {
	private static int pngSize = -1;
	private static double density = -1.0F;
	private static int[] cachedWidthAndHeight;

	public static double convertToScreenPixels(double value,
			double scale) {
		double d = value;
		if (scale > 0.0D)
			d = value * scale;
		return d;
	}

	public static int convertToScreenPixels(int value, double scale) {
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

	public static boolean getScreenIsHorizontal(Context context) {
		Configuration config = context.getResources().getConfiguration();
		int testOrientation = config.orientation;
		boolean horizontal = testOrientation == 2;
		if (testOrientation != 1) {
			horizontal = true;
		}
		return horizontal;
	}

	public static int[] getWidthAndHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService("window");
		int i = windowManager.getDefaultDisplay().getWidth();
		int j = windowManager.getDefaultDisplay().getHeight();
		if (j > i) {
			cachedWidthAndHeight = new int[2];
			cachedWidthAndHeight[0] = i;
			cachedWidthAndHeight[1] = j;
		} else {
			cachedWidthAndHeight = new int[2];
			cachedWidthAndHeight[0] = j;
			cachedWidthAndHeight[1] = i;
		}
		return cachedWidthAndHeight;
	}
}
