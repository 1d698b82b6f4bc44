/*
 * Holds one ad's fields: seven strings and two String arrays, showbeaconurl and beaconurl. Each
 * field is private and has one getter and one setter that pass values through unchanged, so an
 * unset field reads as null.
 */
package com.selvevik.ad.model.obj;

public class Axdxwxo {

	private String adid;
	private String adtype;
	private String actiontype;
	private String adurl;
	/**
	 * The setters store the caller's array reference and the getters return it as is, so changes
	 * made to the array through any holder of that reference are seen here too.
	 */
	private String[] showbeaconurl;
	private String[] beaconurl;
	private String chargeurl;
	private String adclickinfo;
	private String adother;

	public String getActiontype() {
		return actiontype;
	}

	public String getAdclickinfo() {
		return adclickinfo;
	}

	public String getAdid() {
		return adid;
	}

	public String getAdother() {
		return adother;
	}

	public String getAdtype() {
		return adtype;
	}

	public String getAdurl() {
		return adurl;
	}

	public String[] getBeaconurl() {
		return beaconurl;
	}

	public String getChargeurl() {
		return chargeurl;
	}

	public String[] getShowbeaconurl() {
		return showbeaconurl;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public void setAdclickinfo(String adclickinfo) {
		this.adclickinfo = adclickinfo;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setAdother(String adother) {
		this.adother = adother;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public void setBeaconurl(String[] beaconurl) {
		this.beaconurl = beaconurl;
	}

	public void setChargeurl(String chargeurl) {
		this.chargeurl = chargeurl;
	}

	public void setShowbeaconurl(String[] showbeaconurl) {
		this.showbeaconurl = showbeaconurl;
	}
}
