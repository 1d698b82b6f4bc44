package com.selvevik.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows which apps the device has installed, so that ads for them can be recognised.
 */
public class RepeatCheck {

	/**
	 * The package names of the installed apps.
	 */
	public static List<String> getInstalledApps(Context context) {
		List<String> names = new ArrayList<String>();
		// Flag 0 asks for the basic package info; only each package name is kept.
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			names.add(info.packageName);
		}
		return names;
	}
}
