package com.selvevik.ad.model.obj;

/**
 * An update offered by the update service.
 */
public class Update {

	public String packageName;

	public int versionCode;

	public String description;

	public String download_url;

	public String version;

	public String date;

	public int ut;

	public String appName;
}
