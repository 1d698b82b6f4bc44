package com.selvevik.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.selvevik.ad.informationflow.util.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and user facts sent with ad requests. Values that callers work on further are never null.
 */
public class GetUserInfo {

	/**
	 * Fifteen zeros, the length of an IMEI, so callers that cut a substring from it do not fail.
	 */
	private static final String NO_ID = "000000000000000";

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The Wi-Fi MAC as "aa:bb:..", "" when it cannot be read. */
	public static String getIDByMAC(Context context) {
		return DeviceInfo.getMacAddress(context);
	}

	/** The IMEI, or fifteen zeros when it cannot be read. */
	public static String getImei(Context context) {
		try {
			// Without READ_PHONE_STATE the call throws, so the permission is checked first.
			if (isPermission(context, "android.permission.READ_PHONE_STATE")) {
				String imei = telephony(context).getDeviceId();
				if (imei != null && imei.length() > 0) {
					return imei;
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Could not read IMEI: " + e);
		}
		return NO_ID;
	}

	/** The IMSI, or fifteen zeros when it cannot be read, so its first five digits always exist. */
	public static String getImsi(Context context) {
		try {
			if (isPermission(context, "android.permission.READ_PHONE_STATE")) {
				String imsi = telephony(context).getSubscriberId();
				// At least five characters, because getProvidersName always takes the first five.
				if (imsi != null && imsi.length() >= 5) {
					return imsi;
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Could not read IMSI: " + e);
		}
		return NO_ID;
	}

	/** "1" mobile, "2" wifi, "0" no network. */
	public static String getNetworkType(Context context) {
		return DeviceInfo.getNetworkType(context);
	}

	/** The SIM operator's MCC+MNC. */
	public static String getOperators(Context context) {
		return DeviceInfo.getSimOperator(context);
	}

	/** The carrier's name, from the IMSI's MCC+MNC; "" for an unknown carrier. */
	public static String getProvidersName(Context context) {
		// getImsi never returns fewer than five characters, so substring(0, 5) cannot throw.
		String mccMnc = getImsi(context).substring(0, 5);
		if (mccMnc.equals("46000") || mccMnc.equals("46002") || mccMnc.equals("46007")) {
			return "中国移动";
		} else if (mccMnc.equals("46001")) {
			return "中国联通";
		} else if (mccMnc.equals("46003")) {
			return "中国电信";
		}
		// Any other MCC+MNC, including the zeros of an unreadable IMSI, gives "".
		return "";
	}

	private static GsmCellLocation getGsmCellLocation(Context context) {
		try {
			Object location = telephony(context).getCellLocation();
			// Only a GSM cell has a cid and a lac; any other location type, or none, gives null.
			if (location instanceof GsmCellLocation) {
				return (GsmCellLocation) location;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Could not read cell location: " + e);
		}
		return null;
	}

	public static String getCell(Context context) {
		GsmCellLocation location = getGsmCellLocation(context);
		return location == null ? "" : String.valueOf(location.getCid());
	}

	public static String getLac(Context context) {
		GsmCellLocation location = getGsmCellLocation(context);
		return location == null ? "" : String.valueOf(location.getLac());
	}

	/** "W*H", the smaller side first. */
	public static String getScreenSize(Context context) {
		return DeviceInfo.getScreenResolution(context);
	}

	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage root, "" when there is none. */
	public static String getSDcardPath() {
		return IsCanUseSdCard() ? Environment.getExternalStorageDirectory().getPath() : "";
	}

	/** The first IPv4 address of an interface other than loopback, "" when there is none. */
	public static String getIpAddress() {
		try {
			// getNetworkInterfaces may return null when there are no interfaces; the catch then
			// gives "". Interfaces are checked in the order the system lists them.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Could not read IP: " + e);
		}
		return "";
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null, so callers get "" instead.
		return id == null ? "" : id;
	}

	public static String getApplicationName(Context context) {
		PackageManager pm = context.getPackageManager();
		return String.valueOf(context.getApplicationInfo().loadLabel(pm));
	}

	public static String getPackageName(Context context) {
		return DeviceInfo.getPackageName(context);
	}

	/** The SDK's device id: IMEI and MAC joined, 32 characters. */
	public static String getDeviceID(Context context) {
		return DeviceInfo.getDeviceId(context);
	}

	public static boolean isPermission(Context context, String permission) {
		// True only when this app's own package holds the permission.
		return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
}
