/*
 * Plain holder for one ad's text fields: title and subtitle, icon and pic, adid, fee type and
 * code, display method, click type and content, reqid and background. Every field is a private
 * String that starts null and is reached only through its getter and setter. There are no checks
 * or conversions, so values come back exactly as stored.
 */
package com.selvevik.ad.model.obj;

public class Aduu {
	/* 标题 */
	private String text;
	/* 副标题 */
	private String subtext;
	/* 广告图标 */
	private String icon;
	private String pic;
	private String adid;
	private String feetype;
	/* 收费代码 */
	private String feecode;
	/* 展示方式 */
	private String showtype;
	/* 点击类型 */
	private String clicktype;
	/* 点击内容 */
	private String clickcontent;
	private String reqid;
	/* 背景 */
	private String bg;
	public String getAdid() {
		return adid;
	}
	public String getBg() {
		return bg;
	}
	public String getClickcontent() {
		return clickcontent;
	}
	public String getClicktype() {
		return clicktype;
	}
	public String getFeecode() {
		return feecode;
	}
	public String getFeetype() {
		return feetype;
	}
	public String getIcon() {
		return icon;
	}
	public String getPic() {
		return pic;
	}
	public String getReqid() {
		return reqid;
	}
	public String getShowtype() {
		return showtype;
	}
	public String getSubtext() {
		return subtext;
	}
	public String getText() {
		return text;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	public void setClickcontent(String clickcontent) {
		this.clickcontent = clickcontent;
	}
	public void setClicktype(String clicktype) {
		this.clicktype = clicktype;
	}
	public void setFeecode(String feecode) {
		this.feecode = feecode;
	}
	public void setFeetype(String feetype) {
		this.feetype = feetype;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setReqid(String reqid) {
		this.reqid = reqid;
	}
	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
	public void setSubtext(String subtext) {
		this.subtext = subtext;
	}
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * Builds an empty instance; callers fill it field by field through the setters.
	 */
	public Aduu() {
	}

}
