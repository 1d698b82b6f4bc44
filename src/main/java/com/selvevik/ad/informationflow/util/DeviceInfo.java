/*
 * Gathers device and app facts (CPU, memory, IMEI, MAC, network type, SIM operator, screen size,
 * package and version) as strings for ad requests. CPU, memory, package, version and screen values
 * are read once into static fields and returned from them afterwards, so the first Context passed
 * decides them for the whole process. CPU and memory come from running cat on /proc files through
 * runCommand. Device id and network methods are recomputed on every call.
 */
package com.selvevik.ad.informationflow.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.selvevik.ad.util.L;

import java.io.File;
import java.io.InputStream;

/**
 * 设备信息
 */
public final class DeviceInfo {
    /**
     * Static caches that stay null until first computed; because they are static, every caller
     * shares them.
     */
    private static String packageName;
    private static String versionName;
    /**
     * -1 means the version code has not been read yet, since 0 could be a real code.
     */
    private static int versionCode = -1;
    private static String screenResolution;
    private static String cpuInfo;
    private static String memInfo;

    /**
     * Synchronized so two threads cannot both run cat and race to fill cpuInfo.
     */
    public static synchronized String getCpuInfo() {
        if (cpuInfo == null) {
            String[] args = new String[] { "/system/bin/cat", "/proc/cpuinfo" };

            String info = runCommand(args, "/system/bin/");

            String[] dataList = info.split("\n");
            String processor = "0";
            String bogoMIPS = "";
            // Each line is split on tab-colon-space; a later processor line overwrites an earlier
            // one, so the highest index wins.
            for (int i = 0; i < dataList.length; i++) {
                String[] data = dataList[i].split("\t: ");
                if (data[0].equals("processor")) {
                    processor = data[1];
                }
                if (data[0].equals("BogoMIPS")) {
                    bogoMIPS = data[1];
                }
            }
            // Processor indices start at zero, hence +1. For example, a last line "processor\t: 3"
            // with "BogoMIPS\t: 38.40" gives "&cc=4&cm=38.40"; with no processor line the count is
            // 1.
            cpuInfo = "&cc=" + (Integer.parseInt(processor) + 1) + "&cm=" + bogoMIPS;
        }
        return cpuInfo;
    }

    /**
     * Builds a 32-character id of the form IMEI:MAC:, padded with zeros. A 15-digit IMEI plus a
     * 12-digit MAC and two colons is 29 characters, so three zeros are added at the end.
     */
    public static String getDeviceId( Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer sb = new StringBuffer();
        try {
            // IMEI
            boolean havePermission = (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                    "android.permission.READ_PHONE_STATE", context.getPackageName()));
            // Without READ_PHONE_STATE the IMEI part is left empty and becomes fifteen zeros in
            // the loop below.
            if (havePermission) {
                String value = tm.getDeviceId();
                sb.append(value);
            }
            // Pads a short or missing IMEI to 15 characters so the MAC always starts after the
            // first colon.
            while (sb.length() < 15) {
                sb.append('0');
            }
            sb.append(':');

            // MAC
            String value = getMacAddress( context);
            if (!TextUtils.isEmpty(value)) {
                // Colons are stripped so a MAC such as aa:bb:cc:dd:ee:ff fills exactly 12
                // characters.
                value = value.replace(":", "");
            } else {
                value = "000000000000";
            }
            sb.append(value);

            sb.append(':');

            // Tops the id up to 32 characters; a longer id is left as it is.
            while (sb.length() < 32) {
                sb.append('0');
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.w("AdsMOGO SDK", "Failed to take mac as IMEI");
        }
        // A null IMEI is appended as the text "null"; it is padded to 15 and then each "null"
        // becomes "0000", so the id stays digits only.
        return sb.toString().replace("null", "0000");
    }

    /**
     * Runs a process in the given directory and returns everything it printed, stderr included; on
     * any exception it returns whatever was read so far, possibly "".
     */
    private static synchronized String runCommand(String[] command, String workdirectory) {
        String info = "";
        try {
            ProcessBuilder builder = new ProcessBuilder(command);

            if (workdirectory != null) {
                builder.directory(new File(workdirectory));
            }
            // Merging stderr into stdout means only one stream has to be drained.
            builder.redirectErrorStream(true);
            InputStream output = builder.start().getInputStream();

            byte[] reBuff = new byte[1024];
            int readLength;
            while ((readLength = output.read(reBuff)) != -1) {
                // Each chunk is decoded with the platform default charset and appended.
                info += new String(reBuff, 0, readLength);
            }
            if (output != null)
                output.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * Reads the Wi-Fi MAC; a missing permission, exception or empty value all return "" rather
     * than null.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception ex) {
            L.i("AdsMOGO SDK", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", ex);
        }
        if (TextUtils.isEmpty(macAddress)) {
            L.d("AdsMOGO SDK", "MAC is null");
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * Maps the active network to "1" for mobile and "2" for Wi-Fi, "0" when there is none, and the
     * raw type name, such as "ETHERNET", for anything else.
     */
    public static String getNetworkType(Context context) {
        String netType;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            netType = networkInfo.getTypeName();
            if (netType.equalsIgnoreCase("mobile")) {
                netType = "1";
            } else if (netType.equalsIgnoreCase("wifi")) {
                netType = "2";
            }
        } else {
            netType = "0";
        }
        return netType;
    }

    /**
     * Same as getNetworkType but with the mobile and Wi-Fi codes swapped: Wi-Fi is "1", mobile is
     * "2".
     */
    public static String getNetworkTypeReversed(Context context) {
        String netType;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            netType = networkInfo.getTypeName();
            if (netType.equalsIgnoreCase("mobile")) {
                netType = "2";
            } else if (netType.equalsIgnoreCase("wifi")) {
                netType = "1";
            }
        } else {
            netType = "0";
        }
        return netType;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = "";
        try {
            // Called through reflection; any failure is swallowed and leaves the empty default.
            operator = (String) tm.getClass().getDeclaredMethod("getSimOperator").invoke(tm);
        } catch (Exception e) {
        }
        // A null or empty operator becomes "00000", so callers always get a non-empty value.
        if (operator == null || operator.equals("")) {
            operator = "00000";
        }
        return operator;
    }

    /**
     * Caches the value of the first /proc/meminfo line with whitespace removed and lowercased. For
     * example "MemTotal:   1024000 kB" becomes "1024000kb". With no such line it is "".
     */
    public static synchronized String getMemInfo(Context context) {
        if (memInfo == null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            String[] args = new String[] { "/system/bin/cat", "/proc/meminfo" };

            String info = runCommand(args, "/system/bin/");

            String[] dataList = info.split("\n");
            // Only the first line of /proc/meminfo is used; a line without a colon yields one
            // element, hence the length check below.
            String[] data = dataList[0].split(":");
            memInfo = data.length > 1 ? data[1].replace("\t", "").replace(" ", "").toLowerCase() : "";
        }
        return memInfo;
    }

    public static String getPackageName(Context context) {
        // Caches the first context's package name and returns it on every later call.
        return packageName = (packageName == null) ? context.getPackageName() : packageName;
    }

    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                versionName = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName;
                // Spaces are escaped as %20 so the name can go straight into a URL; an unknown
                // package yields "1.0".
                versionName = versionName.replace(" ", "%20");
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "1.0";
            }
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        if (versionCode == -1) {
            try {
                versionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package falls back to code 1, which also stops it being looked up
                // again.
                versionCode = 1;
            }
        }
        return versionCode;
    }

    public static String getScreenResolution(Context context) {
        if (screenResolution == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth(); // 获取屏幕宽度，单位为px
            int height = wm.getDefaultDisplay().getHeight();// 获取屏幕高度，单位为px

            // The shorter side always comes first, so orientation does not matter: a 1920 by 1080
            // landscape screen gives "1080*1920".
            if (width < height) {
                screenResolution = width + "*" + height;
            } else {
                screenResolution = height + "*" + width;
            }
        }
        return screenResolution;
    }

}
