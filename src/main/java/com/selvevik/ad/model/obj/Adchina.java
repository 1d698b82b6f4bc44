/*
 * Holds one ad's string fields (type, click target, click report address, text, image URL, rbu and
 * itu), each private and reached only through its getter and setter. Nothing is defaulted or
 * checked, so any field never set reads as null.
 */
package com.selvevik.ad.model.obj;

public class Adchina {
	private String type; // 广告类型
	private String cu; // 广告点击到达地址
	private String rbu;
	private String itu;
	private String ctu; // 点击上报地址
	private String txt; // 广告文字内容
	private String img; // 广告图片URL

	public String getCtu() {
		return ctu;
	}

	public String getCu() {
		return cu;
	}

	public String getImg() {
		return img;
	}

	public String getItu() {
		return itu;
	}

	public String getRbu() {
		return rbu;
	}

	public String getTxt() {
		return txt;
	}

	public String getType() {
		return type;
	}

	public void setCtu(String ctu) {
		this.ctu = ctu;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setItu(String itu) {
		this.itu = itu;
	}

	public void setRbu(String rbu) {
		this.rbu = rbu;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Adchina() {
	}

}
