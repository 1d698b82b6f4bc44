/*
 * Central store of pieces for building request URLs: scheme-and-host prefixes, a second-level
 * domain, a list of top-level endings, and path or query templates with %s and %d slots that
 * callers fill using String.format. A host is made of a prefix, a second domain and a third
 * domain, in that order. The static initializer turns on test mode when a marker file exists on
 * external storage; getSecondDomain and getThirdDomains then switch to the test domain and a
 * single ending.
 */
package com.selvevik.ad.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("static-access")
public class AdRequestDomain {
	public static final String firstCfgDomain = "http://cfg.";
	public static final String firstClkDomain = "http://clk.";
	public static final String firstReqDomain = "http://req.";
	public static final String firstImpDomain = "http://imp.";
	public static final String firstCusDomain = "http://cus.";
	public static final String firstBlkDomain = "http://blk.";

	public static final String secondTestDomain = "himogo.";
	public static final String secondDomain = "adsmogo.";
	/**
	 * This shared list is returned as-is outside test mode, so anything added to or removed from
	 * it changes the hosts that every caller picks.
	 */
	public static final ArrayList thirdDomains = new DomainList(new String[] {
			"com", "org", "mobi", "net" });
	
    /**
     * type and appver use %d, so they need integer arguments; passing a String there makes
     * String.format throw. fullVideoEndUrl is the same query with an extra vt value.
     */
    public static final String fullUrl = "appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&appver=%d&country=%s";
    public static final String fullImpUrl = "/exmet.ashx?";
    public static final String fullBlaUrl = "/blank.ashx?";
    public static final String fullReqUrl = "/exrequest.ashx?";
    public static final String fullVideoEndUrl = "appid=%s&nid=%s&type=%d&uuid=%s&client=2&adtype=%s&appver=%d&country=%s&vt=%s";
    public static final String urlAudiance = "/Audiance.ashx?aid=%s&uid=%s&vr=%s&pn=%s&uv=%s&uc=%s&nt=%s&mn=%s&os=%s&dn=%s&si=%s%s&ra=%s&cn=%s&lc=%s&ll=%s&new=%s";
	public static String urlConfig = "/cf/%s/%s/%s/%s";
	public static String urlStat = "/stat/320/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlUpdate = "/avr/%s/%s/%s/%s/%s?ver=%s";

	public static String urlCustom = "/ad/9/320/%s/%s/%s/%s?uuid=%s";

	public static String urlCustomDefined = "/ad/9/320/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlExchange = "/ad/45/320/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlMogo = "/ad/27/320/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlPremium = "/ad/48/320/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlPremiumDefined = "/ad/48/320/%s/%s/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlRecommend = "/ad/54/320/%s/%s/%s/%s/%s/%s/%s?uuid=%s";

	public static String urlRecordData = "/batch.ashx";

	/**
	 * The last two %s slots run straight into uuid= with no ?, so any separator before uuid has to
	 * come from those arguments.
	 */
	public static String urlClick = "/clk/320/%s/%s/%s/%s/%s/%s/%s%suuid=%s";

	public static String urlAction = "/act/320/%s/%s/%s/%s/%s/%s/%s?uuid=%s";
	public static boolean isTestMode = false;
	public static String urlGetIp = "/GetIP.ashx";
	public static String urlCheckApp = "/InstalledApp.ashx?uuid=%s&pn=%s&mac=%s";
	static {
		try {
			if (new File("/sdcard/Mogo/test.mogo").exists()) {
				isTestMode = true;
			} else {
				isTestMode = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getSecondDomain() {
		if (isTestMode) {
			return secondTestDomain;
		} else {
			return secondDomain;
		}
	}

	/**
	 * In test mode the list has one entry, so the result is always that entry.
	 */
	public static String getThirdDomain() {
		return (String) getThirdDomains().get(
				Math.abs(new Random().nextInt()) % getThirdDomains().size());
	}

	/**
	 * Test mode builds a new one-entry list on every call, so changes to it are lost; otherwise
	 * the shared static list is returned.
	 */
	public static ArrayList getThirdDomains() {
		if (isTestMode) {
			return new DomainList(new String[] { "com" });
		} else {
			return thirdDomains;
		}
	}
}
