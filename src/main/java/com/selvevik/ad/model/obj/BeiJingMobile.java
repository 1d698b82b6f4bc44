/*
 * Holds one ad's ids, texts, image and icon addresses, click settings and two count lists. Scalar
 * fields pass unchanged through getters and setters. ad_type has two accessor pairs that share the
 * field, and the two lists are created with the object and changed in place rather than replaced.
 */
package com.selvevik.ad.model.obj;

import java.util.ArrayList;

public class BeiJingMobile {

	private int ad_type; // 1:banner 2:全屏
	private int aid; // 广告ID
	private String sessionid; // 请求唯一标识
	private String iconurl; // 标志，icon
	private String backgroundcolor; // 背景颜色
	private String adtext; // 滚动文本
	private String img; // 广告图片
	private int click_type; // 0:打开默认浏览器 1:用网卡上网打开浏览器 2:发送短信 3:拨打电话 4:下载apk
	private String appname; // 应用名称
	private String url; // 点击链接地址.电话号码，短信，网页
	private String sms_tel; // 电话号码
	private String sms_text; // 短信内容
	private String body; // 广告描述
	/**
	 * Starts as an empty list and has no setter, so callers add entries to the list returned by
	 * getDisplay_count; this field is never reassigned, so the same list serves the whole life of
	 * the object.
	 */
	private ArrayList display_count = new ArrayList();

	/**
	 * Same pattern as display_count: an initially empty list changed through getClick_count.
	 */
	private ArrayList click_count = new ArrayList();

	public int getAd_type() {
		return ad_type;
	}

	public String getAdtext() {
		return adtext;
	}

	public int getAid() {
		return aid;
	}

	public String getAppname() {
		return appname;
	}

	public String getBackgroundcolor() {
		return backgroundcolor;
	}

	public String getBody() {
		return body;
	}

	public ArrayList getClick_count() {
		return click_count;
	}

	public int getClick_type() {
		return click_type;
	}

	public ArrayList getDisplay_count() {
		return display_count;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getImg() {
		return img;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getSms_tel() {
		return sms_tel;
	}

	public String getSms_text() {
		return sms_text;
	}

	/**
	 * Alias of getAd_type that reads the same field.
	 */
	public int getType() {
		return ad_type;
	}

	public String getUrl() {
		return url;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public void setAdtext(String adtext) {
		this.adtext = adtext;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setClick_type(int click_type) {
		this.click_type = click_type;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setSms_tel(String sms_tel) {
		this.sms_tel = sms_tel;
	}

	public void setSms_text(String sms_text) {
		this.sms_text = sms_text;
	}

	/**
	 * Alias of setAd_type; both write ad_type, so the last call wins.
	 */
	public void setType(int adType) {
		ad_type = adType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
