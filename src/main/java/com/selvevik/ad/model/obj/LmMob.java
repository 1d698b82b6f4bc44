/*
 * Holds one ad's cid, int type, click URL, description text, image URL, returned status code, ad
 * total and a Vector of beacon entries, each reached through a plain getter and setter.
 */
package com.selvevik.ad.model.obj;

import java.util.Vector;

public class LmMob {

	private String cid; // 广告ID
	private int type; // 广告类型
	private String clickurl; // 点击地址
	private String txt; // 广告描述
	private String imgurl; // 图片地址
	private int statuscode; // 返回状态码
	private int adtotal; // 广告总量
	/**
	 * Null until setBeacon runs. The setter keeps the caller's Vector and the getter returns that
	 * same object, so edits through either reference are shared.
	 */
	private Vector beacon;

	public int getAdtotal() {
		return adtotal;
	}

	public Vector getBeacon() {
		return beacon;
	}

	public String getCid() {
		return cid;
	}

	public String getClickurl() {
		return clickurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getStatuscode() {
		return statuscode;
	}

	public String getTxt() {
		return txt;
	}

	public int getType() {
		return type;
	}

	public void setAdtotal(int adtotal) {
		this.adtotal = adtotal;
	}

	public void setBeacon(Vector beacon) {
		this.beacon = beacon;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setType(int type) {
		this.type = type;
	}

	public LmMob() {
	}

}
