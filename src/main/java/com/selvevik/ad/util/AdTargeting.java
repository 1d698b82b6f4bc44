/*
 * Stores ad targeting data in static fields shared across the process: app and company name,
 * gender, birth date and its text form, postal code, keywords both as text and as a set, and a
 * telephone number, alongside ad-type constants. Setters write the fields directly and getters
 * return them. The static block calls resetData when the class loads, so gender starts as UNKNOWN.
 * The birth date can be set directly, from an age, or from a yyyyMMdd string, and getAge works out
 * whole years from it. resetData leaves countryCode and the default image id as they are.
 */
package com.selvevik.ad.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class AdTargeting {
	public static final int APad_BIG_BANNER_AD = 2;
	public static final int APad_RECTANGLE_AD = 4;
	public static final int APad_SKYSCRAPER_AD = 5;
	public static final int APad_SMALL_BANNER_AD = 3;
	public static final int FULLSCREEN_AD = 6;
	/**
	 * The GETINFO_ values are distinct powers of two, so they can be combined into one mask, for
	 * example 32 | 8 = 40. Some of them match other constants here (2 is also APad_BIG_BANNER_AD),
	 * so the two groups must not be mixed.
	 */
	public static final int GETINFO_DEFINED_AD = 16;
	public static final int GETINFO_FULLSCREEN_AD = 128;
	public static final int GETINFO_PHONE_BANNER_AD = 2;
	public static final int GETINFO_SPLASH_AD = 32;
	public static final int GETINFO_VIDEO_AD = 8;
	public static final int PHONE_BANNER_AD = 1;
	public static final int DEFIND_AD = 10;
	public static final int VIDEO_AD = 11;
	public static final int SPLASH_AD = 12;
	public static String countryCode = "";
	private static String appName;
	private static String companyName;
	private static Gender gender;
	private static GregorianCalendar birthDate;
	private static String birthday;
	private static String postalCode;
	private static String keywords;
	private static Set keywordSet;

	private static String telephoneNumber;

	private static int adchinaDefaultImage;

	/**
	 * Creates the set on the first add; HashSet drops duplicates, and after resetData or
	 * setKeywordSet(null) the next add starts a new, empty set.
	 */
	public static void addKeyword(String keyword) {
		if (keywordSet == null)
			keywordSet = new HashSet();
		keywordSet.add(keyword);
	}

	public static int getAdchinaDefaultImage() {
		return adchinaDefaultImage;
	}

	/**
	 * Counts calendar years only: a birth date in the last month of the previous year gives 1 even
	 * if less than a year has passed. Returns -1 when no birth date is set.
	 */
	public static int getAge() {
		if (birthDate != null)
			return Calendar.getInstance().get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
		return -1;
	}

	public static String getAppName() {
		return appName;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static String getBirthday() {
		return birthday;
	}

	public static String getCompanyName() {
		return companyName;
	}

	public static Gender getGender() {
		return gender;
	}

	public static Set getKeywordSet() {
		return keywordSet;
	}

	public static String getKeywords() {
		return keywords;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static String getTelephoneNumber() {
		return telephoneNumber;
	}

	public static void resetData() {
		appName = null;
		companyName = null;
		gender = Gender.UNKNOWN;
		birthDate = null;
		birthday = null;
		postalCode = null;
		keywords = null;
		keywordSet = null;
		telephoneNumber = null;
	}

	public static void setAdchinaDefaultImage(int image) {
		adchinaDefaultImage = image;
	}

	/**
	 * Stores the first day of the year that is age years before the current one, so getAge returns
	 * age again within the same year; age 30 gives the current year minus 30.
	 */
	public static void setAge(int age) {
		birthDate = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR)
				- age, Calendar.JANUARY, 1);
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static void setBirthDate(GregorianCalendar date) {
		birthDate = date;
	}

	// Expects the birthday as yyyyMMdd
	public static void setBirthday(String value) {
		birthday = value;
		// Text shorter than eight characters throws StringIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException; birthday has already been stored when either
		// happens.
		int year = Integer.parseInt(value.substring(0, 4));
		int month = Integer.parseInt(value.substring(4, 6));
		int day = Integer.parseInt(value.substring(6, 8));
		// Starts from the current time, so the time of day is kept. Calendar months start at 0,
		// hence month - 1: the text 03 becomes index 2, which is March.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		setBirthDate(calendar);
	}

	public static void setCompanyName(String name) {
		companyName = name;
	}

	/**
	 * null is turned into UNKNOWN, so once the class has loaded getGender never returns null.
	 */
	public static void setGender(Gender value) {
		if (value == null)
			value = Gender.UNKNOWN;
		gender = value;
	}

	public static void setKeywordSet(Set set) {
		keywordSet = set;
	}

	public static void setKeywords(String value) {
		keywords = value;
	}

	public static void setPostalCode(String code) {
		postalCode = code;
	}

	public static void setTelephoneNumber(String number) {
		telephoneNumber = number;
	}

	/**
	 * Ignores its argument and changes no field.
	 */
	public static void setTestMode(boolean testMode) {
		L.w("AdsMOGO SDK", "Please set testMode in Website");
	}

	static {
		// Runs resetData when the class loads, so gender starts as UNKNOWN rather than null.
		resetData();
	}
}
