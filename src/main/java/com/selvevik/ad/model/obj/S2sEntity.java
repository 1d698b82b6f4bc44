/*
 * Holds one answer of the SDK's own ad API as a plain bean. Each field has a getter and a setter
 * that store and return the value as given, with no checks or copies. Until a setter runs, int
 * fields read 0 and strings and lists read null, so callers must handle missing values. The class
 * is Serializable, and isCc is the one accessor that derives a value instead of returning a field.
 */
package com.selvevik.ad.model.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One answer of the SDK's own ad API (the <MogoADJson> document).
 */
public class S2sEntity implements Serializable {

	/**
	 * A fixed id keeps streams written before a compatible field change readable, instead of
	 * letting Java compute a new id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A default of 0 cannot be told apart from an answer that really sent 0.
	 */
	private int status;
	private String ad_url;
	private String ad_html;
	private int la_type;
	private String wh;
	private int rm;
	private String sid;
	private String adid;
	private int adSize;
	private int ach;
	/**
	 * The tracking URL lists are stored as given and returned without a copy, so a caller that
	 * changes the list changes this entity too.
	 */
	private ArrayList<String> imp_url;
	private ArrayList<String> clk_url;
	/**
	 * These four fields share their names with the extras that UpdateService and CountService read
	 * for download, install and run reports.
	 */
	private String durl;
	private String iurl;
	private String rurl;
	private String pkg;
	private int videoType;
	private int type;
	private int videoClosable;
	private String videoClkUrl;
	private String videoExt;
	private String videoUrl;
	private String ssid;
	/**
	 * The ad networks this answer lists, as Ration objects like those in a config; null when the
	 * answer set none.
	 */
	private ArrayList<Ration> networks;
	private String rmHtml;
	/** The banner's clickable inset, "left,top,right,bottom" in dp, or "cc" for the default one. */
	private String cc;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_html() {
		return ad_html;
	}

	public void setAd_html(String ad_html) {
		this.ad_html = ad_html;
	}

	public int getLa_type() {
		return la_type;
	}

	public void setLa_type(int la_type) {
		this.la_type = la_type;
	}

	public String getWh() {
		return wh;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}

	public int getRm() {
		return rm;
	}

	public void setRm(int rm) {
		this.rm = rm;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public int getAdSize() {
		return adSize;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public int getAch() {
		return ach;
	}

	public void setAch(int ach) {
		this.ach = ach;
	}

	public ArrayList<String> getImp_url() {
		return imp_url;
	}

	public void setImp_url(ArrayList<String> imp_url) {
		this.imp_url = imp_url;
	}

	public ArrayList<String> getClk_url() {
		return clk_url;
	}

	public void setClk_url(ArrayList<String> clk_url) {
		this.clk_url = clk_url;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getRurl() {
		return rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideoClosable() {
		return videoClosable;
	}

	public void setVideoClosable(int videoClosable) {
		this.videoClosable = videoClosable;
	}

	public String getVideoClkUrl() {
		return videoClkUrl;
	}

	public void setVideoClkUrl(String videoClkUrl) {
		this.videoClkUrl = videoClkUrl;
	}

	public String getVideoExt() {
		return videoExt;
	}

	public void setVideoExt(String videoExt) {
		this.videoExt = videoExt;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public ArrayList<Ration> getNetworks() {
		return networks;
	}

	public void setNetworks(ArrayList<Ration> networks) {
		this.networks = networks;
	}

	public String getRmHtml() {
		return rmHtml;
	}

	public void setRmHtml(String rmHtml) {
		this.rmHtml = rmHtml;
	}

	/**
	 * Any non-empty value counts, including the literal "cc" default marker; null and "" give
	 * false, so callers check this before parsing a custom inset.
	 */
	public boolean isCc() {
		return cc != null && cc.length() > 0;
	}

	/**
	 * Returns the raw string, which can be null; isCc is the check for whether one was set.
	 */
	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}
}
