package com.selvevik.ad.model;

/**
 * The adapters of one ad network for each kind of view. A type of -1 means the kind is not
 * offered; 0 SDK adapter, 1 API adapter, 2 both, 3 the host's custom event.
 */
public class PlatformInfo {

	public int bannerType = -1;
	/**
	 * Adapter names default to empty rather than null.
	 */
	public String bannerApiAdapter = "";
	public String bannerSdkAdapter = "";

	public int interstitialType = -1;
	public String interstitialApiAdapter = "";
	public String interstitialSdkAdapter = "";
	public int interstitialOption;

	public int videoType = -1;
	public String videoApiAdapter = "";
	public String videoSdkAdapter = "";
	public int videoOption;

	public int splashType = -1;
	public String splashApiAdapter = "";
	public String splashSdkAdapter = "";
}
