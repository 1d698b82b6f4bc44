/*
 * Holds one public mutable static string, PONE_NUM, which starts empty and is shared by any code
 * that reads or sets it.
 */
package com.selvevik.ad.util;

public class AdPone {
	public static String PONE_NUM = "";

	public AdPone() {
	}

}
