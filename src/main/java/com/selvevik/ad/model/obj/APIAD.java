/*
 * Holds one ad's sid, type, text, image, link and apk values as public fields with matching
 * getters and setters, so values can be set either way. Strings start empty and ints start at 0,
 * so unset values read as "" or 0 rather than null.
 */
package com.selvevik.ad.model.obj;

public class APIAD {
	public String sid = "";
	public int adType = 0; // ad类型
	public String adText = ""; // 文字内容
	public String adImg = ""; // 图片地址
	public int linkType = 0; // 点击类型
	public String linkUrl = ""; // 点击地址
	public String apk = "";// 客户端下载地址
	
	
	public String getAdImg() {
		return adImg;
	}

	public String getAdText() {
		return adText;
	}

	public int getAdType() {
		return adType;
	}

	public String getApk() {
		return apk;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getSid() {
		return sid;
	}


	public void setAdImg(String adImg) {
		this.adImg = adImg;
	}

	public void setAdText(String adText) {
		this.adText = adText;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	

	/**
	 * Leaves every field at its declared default.
	 */
	public APIAD() {
	}
}
