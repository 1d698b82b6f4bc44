/*
 * Static helpers for an ad SDK. They keep an hourly visit mark, map numeric platform codes to
 * adapter class names, build MD5-based hex strings, hide WebView zoom buttons, open assets, probe
 * JSON for a key and start downloads through UpdateService. checkUpdateMark drives the mark: it
 * reads a private preference, hands off to initMarkFile when that preference is empty, and after
 * comparing stored and current hour stamps rewrites both the preference and an empty marker file
 * through writeMarkFile. initMarkFile can rebuild the preference from the single marker file in
 * the external directory, so the mark survives an emptied preference while that file remains. Both
 * copies use the same text: the mark name, the word Delimiter, then a yyMMddHH stamp from
 * getHourStamp.
 */
package com.selvevik.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static. The only shared state is the preference files
 * and the marker directories on external storage that the mark methods read and rewrite.
 */
public class AdUtilTool {
    static {
        new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
    }

    /**
     * Returns a code telling how the current hour relates to the last stored visit for this
     * package, the app id and the device identifier. The method is synchronized because it
     * performs a read, a compare and a write on the same preferences file. The method holds the
     * class lock, so calls on one class loader run one at a time.
     */
    static public synchronized int checkUpdateMark(Context context, String appId) {
        // Starts at 1, which is what a first visit or a stored day later than today returns. The
        // branches below overwrite it with 0, 2 or 3.
        int result = 1;
        String packageName = GetUserInfo.getPackageName(context);
        // The preferences file name joins the package name, the caller's key and the device
        // identifier with its colons removed. Each distinct appId therefore keeps its own
        // independent mark.
        String markName = packageName + appId + GetUserInfo.getIDByMAC(context).replaceAll(":", "");
        // Each mark name gets its own private preferences file holding a single key, "mark".
        SharedPreferences sp = context.getSharedPreferences(markName, Context.MODE_PRIVATE);
        Editor edi = sp.edit();
        // An empty or missing value means this preference file has never been written, or was
        // cleared. initMarkFile then decides the code, possibly from the external marker file.
        String value = sp.getString("mark", "");
        if (TextUtils.isEmpty(value)) {
            result = initMarkFile(markName, edi);
        } else {
            // Precondition: the stored value must contain the word Delimiter followed by an
            // eight-digit stamp. If it does not, the indexing or parsing below throws, and the
            // exception reaches the caller. spArray[0] is the mark name and spArray[1] is the
            // stamp.
            String[] spArray = value.split("Delimiter");
            // The stamp is yyMMddHH. Everything but the last two digits is read as one day number
            // and the last two as the hour. A stamp ending in "09" gives hour 9, and its first six
            // digits give a six-digit day number that grows from day to day within a year.
            int storedDay = Integer.parseInt(spArray[1].substring(0, spArray[1].length() - 2));
            int storedHour = Integer.parseInt(spArray[1].substring(spArray[1].length() - 2,
                    spArray[1].length()));

            // The current stamp is split the same way, so the day and hour numbers can be compared
            // directly with the stored ones.
            String hourStamp = getHourStamp();
            int currentDay = Integer.parseInt(hourStamp.substring(0, hourStamp.length() - 2));
            int currentHour = Integer.parseInt(hourStamp.substring(hourStamp.length() - 2,
                    hourStamp.length()));
            // A current day number lower than the stored one happens when the clock is set back,
            // or when the two-digit year rolls from 99 to 00. The code stays 1 and the mark is
            // reset to the current hour.
            if (currentDay < storedDay) {
                value = spArray[0] + "Delimiter" + hourStamp;
                edi.putString("mark", value);
                edi.commit();
                // Mirrors the new preference value onto external storage as the name of the only
                // file in this mark's directory.
                writeMarkFile(markName, value);
            } else if (currentDay > storedDay) {
                result = 2;
                value = spArray[0] + "Delimiter" + hourStamp;
                edi.putString("mark", value);
                edi.commit();
                writeMarkFile(markName, value);
            } else if (currentHour > storedHour) {
                result = 3;
                value = spArray[0] + "Delimiter" + hourStamp;
                edi.putString("mark", value);
                edi.commit();
                writeMarkFile(markName, value);
            } else {
                // The full eight-digit stamps are equal only when day and hour match. The marker
                // file is recreated from the unchanged preference value, so a deleted file is
                // restored within the hour.
                if (Integer.parseInt(spArray[1]) == Integer.parseInt(hourStamp)) {
                    writeMarkFile(markName, value);
                    return 0;
                }
                result = 0;
            }
        }
        return result;
    }

    /**
     * Decides the code when the preference holds nothing. It returns 1 for a first visit, or
     * recovers the last visit from the external marker file and applies the same 0/1/2/3 rules as
     * checkUpdateMark. The editor comes from the caller's preference file, and every path that
     * stores a value commits it here.
     */
    private static int initMarkFile(String markName, Editor edi) {
        String sDPath = GetUserInfo.getSDcardPath();
        String value;
        // With no external storage path, only the preference is written and the call counts as a
        // first visit.
        if (TextUtils.isEmpty(sDPath)) {
            value = markName + "Delimiter" + getHourStamp();
            edi.putString("mark", value);
            edi.commit();
            return 1;
        } else {
            // All mark directories live under one root directory on external storage, with one
            // subdirectory per mark name.
            String rootPath = sDPath + "/MOGO_AUDIANCE";
            File rFile = new File(rootPath);
            // A missing root means no marker file can exist yet. The root, the subdirectory and
            // the first marker file are created, and 1 is returned.
            if (!rFile.exists()) {
                // mkdir creates only one level, so the root must be made before the subdirectory
                // below it.
                rFile.mkdir();
                String subPath = rootPath + "/" + markName;
                File sFile = new File(subPath);
                sFile.mkdir();
                // This path adds the directory prefix to the file name, while the value stored in
                // the preferences is the bare "<markName>Delimiter<hour>".
                value = subPath + "/" + markName + "Delimiter" + getHourStamp();
                File vFile = new File(value);
                // A failed file creation is only logged. The preference is still written and the
                // call still returns 1.
                try {
                    vFile.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                edi.putString("mark", markName + "Delimiter" + getHourStamp());
                edi.commit();
                return 1;
            } else {
                // The root exists, so this mark name may already have a subdirectory from an
                // earlier run.
                File subRoot = new File(rootPath + "/" + markName);
                File[] fs;
                if (subRoot.exists()) {
                    fs = subRoot.listFiles();
                    // An empty directory holds no stored visit. A new mark is written and 1 is
                    // returned, as for a first visit.
                    if (fs.length == 0) {
                        String markValue = markName + "Delimiter" + getHourStamp();
                        edi.putString("mark", markValue);
                        edi.commit();
                        writeMarkFile(markName, markValue);
                        return 1;
                    } else if (fs.length > 1) {
                        String markValue = markName + "Delimiter" + getHourStamp();
                        edi.putString("mark", markValue);
                        edi.commit();
                        writeMarkFile(markName, markValue);
                        return 1;
                    } else {
                        // The single file's name is taken as the stored mark, in the same mark
                        // name, Delimiter, stamp form as the preference value. Its name must
                        // follow that form or the parsing below throws.
                        String[] spArray = fs[0].getName().split("Delimiter");
                        int storedDay = Integer.parseInt(spArray[1].substring(0, spArray[1].length() - 2));
                        int storedHour = Integer.parseInt(spArray[1].substring(spArray[1].length() - 2,
                                spArray[1].length()));
                        String hourStamp = getHourStamp();
                        int currentDay = Integer.parseInt(hourStamp.substring(0, hourStamp.length() - 2));
                        int currentHour = Integer.parseInt(hourStamp.substring(hourStamp.length() - 2,
                                hourStamp.length()));
                        // These comparisons copy checkUpdateMark, but each branch returns directly
                        // and also restores the preference from the file's mark-name part plus the
                        // current stamp.
                        if (currentDay < storedDay) {
                            String markValue = spArray[0] + "Delimiter" + hourStamp;
                            edi.putString("mark", markValue);
                            edi.commit();
                            writeMarkFile(markName, markValue);
                            return 1;
                        } else if (currentDay > storedDay) {
                            String markValue = spArray[0] + "Delimiter" + hourStamp;
                            edi.putString("mark", markValue);
                            edi.commit();
                            writeMarkFile(markName, markValue);
                            return 2;
                        } else if (currentHour > storedHour) {
                            String markValue = spArray[0] + "Delimiter" + hourStamp;
                            edi.putString("mark", markValue);
                            edi.commit();
                            writeMarkFile(markName, markValue);
                            return 3;
                        } else {
                            // For the same hour, the file's own name is copied back into the
                            // preference unchanged, so the next call in this hour takes
                            // checkUpdateMark's stored-value path.
                            if (Integer.parseInt(spArray[1]) == Integer.parseInt(hourStamp)) {
                                edi.putString("mark", fs[0].getName());
                                edi.commit();
                                return 0;
                            }
                            // Same day, earlier hour: nothing is written, so the preference stays
                            // empty and the next call comes back through this method.
                            return 0;
                        }
                    }
                } else {
                    // The root exists but this mark has no subdirectory. It is created with one
                    // marker file for the current hour, and 1 is returned.
                    subRoot.mkdir();
                    File fl = new File(subRoot.toString() + "/" + markName + "Delimiter" + getHourStamp());
                    try {
                        fl.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    edi.putString("mark", markName + "Delimiter" + getHourStamp());
                    edi.commit();
                    return 1;
                }
            }
        }
    }

    /**
     * Returns a fresh PlatformInfo filled for one numeric platform code. The chain is a series of
     * equality tests on distinct constants, so at most one branch runs and their order does not
     * change the result. An unmatched code returns the new object without any assignment. Fields a
     * branch does not set keep whatever the new object started with. For example, code 92 sets
     * only the video fields and code 106 only the banner fields.
     */
    static public PlatformInfo getPlatformInfo(int i) {
        L.i("AdsMOGO SDK", "getPlatformInfo type:" + i);
        PlatformInfo info = new PlatformInfo();
        // In most branches a type of 0 goes with only an SDK adapter class name, and 1 with only
        // an API adapter class name. Type 2 branches fill one or both, and codes 81 to 83 set type
        // 3 with no class names. Empty strings mark slots with no adapter.
        if (2000 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AdS2sAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.AdItlAdapter";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (50 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.FXrXaXcXtXaXlAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.FractalSDKAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.FractalSDKAdapter";
            info.interstitialOption = 0;
        } else if (60 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AXdXuXuAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdAduuAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdAduuAdapter";
            info.interstitialOption = 1;
        } else if (56 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.WeiQianAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.WeiQianAdapter";
            info.interstitialOption = 1;
        } else if (115 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.BeiJingMobileApiAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.BeiJingMoblieAdAdapter";

            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.BeiJingMobileApiAdapter";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (63 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MidiAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (62 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.UmengWWWAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (30 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.VponCNAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.VponCNAdapter";
            info.interstitialOption = 1;
        } else if (32 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AirAdAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (36 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AppMediaAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (18 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.InmobiSdkAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.InmobiSdkAdapter";
            info.interstitialOption = 1;
        } else if (67 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.JuDianAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (69 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MomarkAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (85 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.LomarkAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.LomarkAdapter";
            info.interstitialOption = 1;
        } else if (34 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.LSenseAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.LSenseAdapter";
            info.interstitialOption = 0;
        } else if (75 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.GuoMengAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.GuoMengAdapter";
            info.interstitialOption = 0;
        } else if (24 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.YoumiAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.YoumiAdapter";
            info.interstitialOption = 0;
        } else if (23 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.WoobooAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.WoobooAdapter";
            info.interstitialOption = 0;
        } else if (6 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MillennialAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.MillennialAdapter";
            info.interstitialOption = 0;
        } else if (7 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.GreystripeAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.GreystripeAdapter";
            info.interstitialOption = 1;
        } else if (22 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.WiyunAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (80 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.PingCooAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.PingCooAdapter";
            info.interstitialOption = 0;
        } else if (104 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.OtomodAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.OtomodAdapter";
            info.interstitialOption = 0;
        } else if (31 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MobiSageAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.MobiSageAdapter";
            info.interstitialOption = 1;
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.MobiSageSplashAdapter";
        } else if (33 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AXdXwXoApiAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdwoAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdwoAdapter";
            info.interstitialOption = 1;
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.AdwoSplashAdapter";
        } else if (21 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AXdXCXhXiXnXaApiAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdChinaAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdChinaAdapter";

            info.videoType = 0;
            info.videoApiAdapter = "";
            info.videoSdkAdapter = "com.selvevik.ad.adp.sdk.AdChinaAdapter";

            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.AdChinaSplashAdapter";

            info.interstitialOption = 1;
            info.videoOption = 1;

        } else if (26 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.SmartMADAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.SmartMADAdapter";
            info.interstitialOption = 1;
        } else if (45 == i) {
            // Codes 45, 27, 48, 54 and 9 fill exactly the same values, pointing banner,
            // interstitial, video and splash at one API adapter class.
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.interstitialSdkAdapter = "";

            info.videoType = 1;
            info.videoApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.videoSdkAdapter = "";
            info.interstitialOption = 1;
            info.videoOption = 1;

            info.splashType = 1;
            info.splashApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.splashSdkAdapter = "";
        } else if (27 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.interstitialSdkAdapter = "";

            info.videoType = 1;
            info.videoApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.videoSdkAdapter = "";
            info.interstitialOption = 1;
            info.videoOption = 1;

            info.splashType = 1;
            info.splashApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.splashSdkAdapter = "";
        } else if (12 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MdotMAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";

        } else if (48 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.interstitialSdkAdapter = "";

            info.videoType = 1;
            info.videoApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.videoSdkAdapter = "";
            info.interstitialOption = 1;
            info.videoOption = 1;

            info.splashType = 1;
            info.splashApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.splashSdkAdapter = "";
        } else if (54 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.interstitialSdkAdapter = "";

            info.videoType = 1;
            info.videoApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.videoSdkAdapter = "";
            info.interstitialOption = 1;
            info.videoOption = 1;

            info.splashType = 1;
            info.splashApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.splashSdkAdapter = "";
        } else if (89 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.LeadboltAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";

        } else if (107 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.GuangDianTongAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.GuangDianTongAdapter";
            info.interstitialOption = 1;
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.GuangDianTongSplashAdapter";
        } else if (40 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.IZPAdAdapter";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (79 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.PunchBoxAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.PunchBoxAdapter";
            info.interstitialOption = 1;
        } else if (53 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MobWINAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (90 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.MobFoxBannerApiAdapter";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.MobFoxBannerAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.MobFoxFullAdapter";
            info.interstitialOption = 1;
        } else if (91 == i) {
            info.bannerType = 2;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.MojivaAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";

        } else if (114 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdWalkerAdapter";
            info.interstitialOption = 1;

        } else if (39 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AnMobAPIAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 0;
        } else if (35 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.SXmXaXaXtXoAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (29 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.DomobAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.DomobAdapter";
            info.interstitialOption = 1;
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.DomobSplashAdapter";
        } else if (106 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.IiSenseAdapter";
        } else if (95 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.HaoBaiAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 0;

        } else if (1 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.GoogleServiceAdMobAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.GoogleServiceAdMobAdapter";
            info.interstitialOption = 1;
        } else if (47 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.ZhidianAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (99 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdarriveAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdarriveAdapter";
            info.interstitialOption = 1;
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.AdarriveSplashAdapter";
        } else if (57 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.AdAderAdapter";
            info.interstitialOption = 1;
        } else if (77 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.YJFAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.YJFAdapter";
            info.interstitialOption = 1;
        } else if (88 == i) {
            // 混合分发类型的支持
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.MixAdapter";
            info.interstitialOption = 0;
        } else if (9 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.interstitialSdkAdapter = "";

            info.videoType = 1;
            info.videoApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.videoSdkAdapter = "";
            info.interstitialOption = 1;
            info.videoOption = 1;

            info.splashType = 1;
            info.splashApiAdapter = "com.selvevik.ad.adp.s2s.PublicCustomAdapter";
            info.splashSdkAdapter = "";
        } else if (44 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.BaiduJsonAdapter";
            info.interstitialType = 2;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.BaiDuApiAdapter";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.BaiduJsonAdapter";
            info.interstitialOption = 1;
        } else if (74 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "com.selvevik.ad.adp.sdk.ChartboostAdapter";
            info.interstitialOption = 1;
        } else if (66 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.APIAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (81 == i) {
            // Codes 81, 82 and 83 differ from each other in nothing: type 3 for banner and
            // interstitial, no adapter names, interstitial option 1.
            info.bannerType = 3;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 3;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (82 == i) {
            info.bannerType = 3;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 3;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (83 == i) {
            info.bannerType = 3;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "";
            info.interstitialType = 3;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
            info.interstitialOption = 1;
        } else if (108 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdsameAdapter";
            info.splashType = 0;
            info.splashApiAdapter = "";
            info.splashSdkAdapter = "com.selvevik.ad.adp.sdk.AdsameSplashAdapter";
        } else if (70 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.AXdXfXoXnXiXcAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (46 == i) {
            info.bannerType = 1;
            info.bannerApiAdapter = "com.selvevik.ad.adp.s2s.LXmXMXoXbAPIAdapter";
            info.bannerSdkAdapter = "";
            info.interstitialType = 1;
            info.interstitialApiAdapter = "com.selvevik.ad.adp.s2s.LXmXMXoXbAPIAdapter";
            info.interstitialSdkAdapter = "";
        } else if (20 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.ZestAdzAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (28 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AdTouchAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (59 == i) {
            info.bannerType = 0;
            info.bannerApiAdapter = "";
            info.bannerSdkAdapter = "com.selvevik.ad.adp.sdk.AllYesAdapter";
            info.interstitialType = 0;
            info.interstitialApiAdapter = "";
            info.interstitialSdkAdapter = "";
        } else if (92 == i) {
            // Only the video slot is set for this code. Banner, interstitial and splash fields
            // keep the new object's starting values.
            info.videoType = 0;
            info.videoApiAdapter = "";
            info.videoSdkAdapter = "com.selvevik.ad.adp.sdk.VungleAdapter";
            info.videoOption = 0;
        }

        return info;

    }

    /**
     * 取得当前小时时间戳
     */
    private static String getHourStamp() {
        // Formats with the default time zone and locale. A new SimpleDateFormat is built per call,
        // so concurrent callers do not share one formatter. The result is always eight digits,
        // which the two-digit hour split in the mark methods relies on.
        return new SimpleDateFormat("yyMMddHH").format(new Date());
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of txt, always 32 characters on success. It
     * returns null if the digest or encoding is unavailable. A null txt throws
     * NullPointerException from getBytes.
     */
    public static String getMd5(String txt) {
        String md5Str = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(txt.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // toHexString drops a leading zero, so byte 0x0A gives "a". The check pads it to
                // "0a" and keeps two characters per byte.
                if (Integer.toHexString(0xFF & hash[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & hash[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & hash[i]));
                }
            }
            md5Str = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return md5Str;
    }

    // Hides the WebView zoom buttons; before API 11 by replacing the private zoom controller
    public static void disableZoomControls(WebSettings webSettings, WebView view) {
        int publicSettingUsed = 0;

        // API 11 and above can hide the buttons through the public setting, and the reflection
        // branch is then skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
            publicSettingUsed = 1;
        }

        if (publicSettingUsed == 0) {
            try {
                // Older releases have no public switch. The WebView's private field is replaced
                // with a new controller whose zoom controls are already set to GONE. If the field
                // is missing or access is refused, the exception is printed and the view keeps its
                // default buttons.
                Field field = WebView.class.getDeclaredField("mZoomButtonsController");
                field.setAccessible(true);

                ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
                mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

                try {
                    field.set(view, mZoomButtonsController);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Empties a directory tree depth-first but keeps f itself when f is a directory. Each child is
     * emptied by the recursive call and then deleted. A plain file is simply deleted.
     * writeMarkFile relies on the kept directory when it lists into it afterwards.
     */
    private static void deleteRecursive(File f) {
        if (f.isDirectory()) {
            for (File sub : f.listFiles()) {
                deleteRecursive(sub);
                // For a child that is a file, the recursive call has already deleted it, and this
                // second delete just returns false. For a child directory, this removes it once it
                // is empty.
                sub.delete();
            }
        } else {
            f.delete();
        }
    }

    /**
     * Leaves exactly one empty file, named by value, in the mark's subdirectory, creating the root
     * and the subdirectory as needed. initMarkFile reads this one file back when the preference is
     * empty, and a directory with more or fewer files is treated as having no stored visit.
     */
    private static void writeMarkFile(String markName, String value) {
        String rootPath = GetUserInfo.getSDcardPath() + "/MOGO_AUDIANCE";
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdir();
        }
        String subPath = rootPath + "/" + markName;
        File subDir = new File(subPath);
        if (!subDir.exists()) {
            subDir.mkdir();
            File subfl = new File(subPath + "/" + value);
            try {
                subfl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the old contents first keeps the one-file rule. The following mkdir just
            // returns false, because deleteRecursive keeps the directory itself.
            deleteRecursive(subDir);
            subDir.mkdir();
            File subfl = new File(subPath + "/" + value);
            try {
                subfl.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a toast and starts UpdateService to fetch link. Toast.makeText needs a thread with a
     * Looper, usually the main thread. A null context does nothing at all.
     */
    public static void startDownload(final String link, final String title, Context ctx,
                                     String pkg, String iurl, String rurl, String durl) {
        if (ctx != null) {
            // A null or empty link shows an error toast that names the title, and no service is
            // started.
            if (link == null || link.equals("")) {
                Toast.makeText(ctx, "\"" + title + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, "\"" + title + "\"开始下载", Toast.LENGTH_SHORT).show();
                final Intent intent = new Intent(ctx, UpdateService.class);
                intent.putExtra("mogo_title", title);
                intent.putExtra("mogo_link", link);
                // The four extra fields are attached only if at least one is non-empty. When
                // attached, all four are put, so some may carry null.
                if (!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl)
                        || !TextUtils.isEmpty(rurl) || !TextUtils.isEmpty(pkg)) {
                    intent.putExtra("durl", durl);
                    intent.putExtra("iurl", iurl);
                    intent.putExtra("rurl", rurl);
                    intent.putExtra("pkg", pkg);
                }

                // The Intent names UpdateService explicitly, so only that service receives the
                // title, link and optional extras.
                ctx.startService(intent);
            }
        }
    }

    /**
     * 打开 assets 目录图片文件
     */
    public static InputStream openAsset(Context ctx, String fileName) {
        // Returns null when the asset cannot be opened, after logging the error. Callers must
        // check for null and close a returned stream.
        InputStream stream = null;
        AssetManager asset = ctx.getResources().getAssets();
        try {
            stream = asset.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
        }
        return stream;
    }

    /**
     * True only when response parses as a JSON object that has an "rts" key, whatever its value.
     * Null, malformed text or a JSON array all end in the caught exception and return false.
     */
    public static boolean hasRtsKey(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("rts")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of input's bytes in the platform default charset, always 32
     * characters. Null or empty input returns an empty string, as does a missing MD5 provider.
     */
    public static String convertToHex(String input) {
        try {
            if (!TextUtils.isEmpty(input)) {
                // One fixed 15-character input is not hashed. It is doubled and padded with two
                // more characters, giving 32, the same length as a digest result.
                if(input.equals("000000000000000")){
                    return input+input+"00";
                } else {
                    byte[] buffer = input.getBytes();
                    MessageDigest myMd5 = MessageDigest.getInstance("MD5");
                    byte[] hash = myMd5.digest(buffer);
                    StringBuffer hexString = new StringBuffer();
                    for (int i = 0; i < hash.length; i++) {
                        int value = hash[i];
                        // Adding 256 to a negative byte gives its unsigned value, so byte -1
                        // becomes 255 and prints as "ff". Values below 16 get a leading zero to
                        // stay two characters.
                        if (value < 0)
                            value = value + 256;
                        if (value < 16)
                            hexString.append("0");
                        hexString.append(Integer.toHexString(value));
                    }
                    return hexString.toString();
                }

            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * type and cid are not used. The download starts with the link and title only, and with all
     * four extras null, startDownload attaches none of them.
     */
    public static void downloadAPK(int type, String cid, String link, String title, Context ctx) {
        startDownload(link, title, ctx, null, null, null, null);
    }

    /**
     * Hashes strSrc's default-charset bytes with MD5 and writes each byte as two characters
     * through the local 16-entry table rather than ordinary hex. The result is 32 characters but
     * does not match the output of getMd5 or convertToHex. It returns null if MD5 is unavailable,
     * and a null strSrc throws NullPointerException.
     */
    public static String encrypt(String strSrc) {
        byte[] bytes = strSrc.getBytes();
        char hexDigits[] = {'9', '0', '6', 'e', 'd', 'c', '1', 'b', '3', '8',
                '7', '2', 'a', '5', 'f', '4'};
        String encryptStr = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] hash = md.digest();
            int j = 0;
            // An MD5 digest is always 16 bytes, so the fixed 16-iteration loop fills all 32 slots.
            char hexChars[] = new char[16 * 2];
            for (int i = 0; i < 16; i++) {
                byte b = hash[i];
                // b is widened to a sign-extended int before the shift. The & 0xf mask keeps only
                // the high nibble, so a negative byte still gives an index from 0 to 15. The next
                // line takes the low nibble the same way.
                hexChars[j++] = hexDigits[(b >>> 4) & 0xf];
                hexChars[j++] = hexDigits[b & 0xf];
            }
            encryptStr = new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
        }
        return encryptStr;
    }

    /**
     * Reads the package name from an APK file at path without installing it. Null comes back when
     * the archive cannot be parsed. The GET_ACTIVITIES flag only asks for activity data, which
     * this method does not use.
     */
    public static String getApkPackageName(final Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        return info != null ? info.applicationInfo.packageName : null;
    }

}
