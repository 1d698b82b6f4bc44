/*
 * Picks a banner width and height, as strings, from a screen width; the constructor sets
 * screenWidth to 320, so it always takes the first branch and yields 320 by 48.
 */
package com.selvevik.ad.adp.s2s;

final class AdSizeSelector {
	private String width = "320";
	private String height = "48";
	private int screenWidth = -1;

	public AdSizeSelector() {
		this.screenWidth = 320;
		if (screenWidth < 468) {
			width = "320";
			height = "48";
		} else if (screenWidth < 728) {
			width = "468";
			height = "60";
		} else if (screenWidth >= 728) {
			width = "728";
			height = "90";
		}
	}

	public final String getWidth() {
		return width;
	}

	public final String getHeight() {
		return height;
	}
}
