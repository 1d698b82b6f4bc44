package com.selvevik.ad.util;

import android.util.Log;

/**
 * The SDK's log calls, written to android.util.Log under the caller's tag.
 */
public final class L {

	/**
	 * No instances; the class has static calls only.
	 */
	private L() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Milestones meant for the developer who integrates the SDK.
	 */
	public static void d_developer(String tag, String msg) {
		// Written at info level although the name says debug.
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
