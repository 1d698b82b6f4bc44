/*
 * Carries one ad's fields: a version string, an int view type, two view URLs with two view params,
 * description, title, content and contents, click type, three click URLs, a click slogan and a
 * beacon. The class does no parsing or validation. Each private field is read and written only
 * through its getter and setter, and every value comes back exactly as stored.
 */
package com.selvevik.ad.model.obj;

public class Ftad {
	private String version;
	/**
	 * The only numeric field; it starts at 0 while every string field starts null, so an unset
	 * view type cannot be told apart from an explicit 0.
	 */
	private int adviewtype;
	private String adviewurl1;
	private String adviewurl2;
	private String adviewparam1;
	private String adviewparam2;
	private String addesc;
	private String adtitle;
	private String adcontent;
	private String adcontents;
	private String adclicktype;
	/**
	 * Three numbered click URL slots, each independent; nothing here requires them to be filled in
	 * order or at all.
	 */
	private String adclickurl1;
	private String adclickurl2;
	private String adclickurl3;
	private String adclickslogan;
	/**
	 * A single string, unlike the array or Vector beacon fields of other holders in this package.
	 */
	private String beacon;
	public String getAdclickslogan()
	{
		return adclickslogan;
	}
	public String getAdclicktype()
	{
		return adclicktype;
	}
	public String getAdclickurl1()
	{
		return adclickurl1;
	}
	public String getAdclickurl2()
	{
		return adclickurl2;
	}
	public String getAdclickurl3()
	{
		return adclickurl3;
	}
	public String getAdcontent()
	{
		return adcontent;
	}
	public String getAdcontents()
	{
		return adcontents;
	}
	public String getAddesc()
	{
		return addesc;
	}
	public String getAdtitle()
	{
		return adtitle;
	}
	public String getAdviewparam1()
	{
		return adviewparam1;
	}
	public String getAdviewparam2()
	{
		return adviewparam2;
	}
	public int getAdviewtype()
	{
		return adviewtype;
	}
	public String getAdviewurl1()
	{
		return adviewurl1;
	}
	public String getAdviewurl2()
	{
		return adviewurl2;
	}
	public String getBeacon()
	{
		return beacon;
	}
	public String getVersion()
	{
		return version;
	}
	public void setAdclickslogan(String adclickslogan)
	{
		this.adclickslogan = adclickslogan;
	}
	public void setAdclicktype(String adclicktype)
	{
		this.adclicktype = adclicktype;
	}
	public void setAdclickurl1(String adclickurl1)
	{
		this.adclickurl1 = adclickurl1;
	}
	public void setAdclickurl2(String adclickurl2)
	{
		this.adclickurl2 = adclickurl2;
	}
	public void setAdclickurl3(String adclickurl3)
	{
		this.adclickurl3 = adclickurl3;
	}
	public void setAdcontent(String adcontent)
	{
		this.adcontent = adcontent;
	}
	public void setAdcontents(String adcontents)
	{
		this.adcontents = adcontents;
	}
	public void setAddesc(String addesc)
	{
		this.addesc = addesc;
	}
	public void setAdtitle(String adtitle)
	{
		this.adtitle = adtitle;
	}
	public void setAdviewparam1(String adviewparam1)
	{
		this.adviewparam1 = adviewparam1;
	}
	public void setAdviewparam2(String adviewparam2)
	{
		this.adviewparam2 = adviewparam2;
	}
	public void setAdviewtype(int adviewtype)
	{
		this.adviewtype = adviewtype;
	}
	public void setAdviewurl1(String adviewurl1)
	{
		this.adviewurl1 = adviewurl1;
	}
	public void setAdviewurl2(String adviewurl2)
	{
		this.adviewurl2 = adviewurl2;
	}
	public void setBeacon(String beacon)
	{
		this.beacon = beacon;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Leaves all fields at their defaults.
	 */
	public Ftad() {
	}
}
