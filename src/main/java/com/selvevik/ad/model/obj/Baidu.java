/*
 * Holds one ad's type, picture URL, click address, appName, show and click report addresses, an
 * int act and clklogurl. Every field is private and passes unchanged through its getter and
 * setter; the strings start null and act starts at 0.
 */
package com.selvevik.ad.model.obj;

public class Baidu
{
  //百度广告
  private String type;//广告类型
  private String picurl;//广告图片URL
  private String curl;//广告点击地址
  private String appName;
  private String monS;//广告展示上报地址
  private String monC;//广告点击上报地址
  private int act;//行为
  private String clklogurl;
  

	/**
	 * Empty constructor; fields are filled afterwards through the setters.
	 */
	public Baidu() {
   }
	
	public int getAct()
	{
		return act;
	}


	public String getAppName()
	{
		return appName;
	}


	public String getClklogurl()
	{
		return clklogurl;
	}


	public String getCurl()
	{
		return curl;
	}


	public String getMonC()
	{
		return monC;
	}


	public String getMonS()
	{
		return monS;
	}


	public String getPicurl()
	{
		return picurl;
	}


	public String getType()
	{
		return type;
	}


	public void setAct(int act)
	{
		this.act = act;
	}


	public void setAppName(String appName)
	{
		this.appName = appName;
	}


	public void setClklogurl(String clklogurl)
	{
		this.clklogurl = clklogurl;
	}


	public void setCurl(String curl)
	{
		this.curl = curl;
	}


	public void setMonC(String monC)
	{
		this.monC = monC;
	}


	public void setMonS(String monS)
	{
		this.monS = monS;
	}


	public void setPicurl(String picurl)
	{
		this.picurl = picurl;
	}


	public void setType(String type)
	{
		this.type = type;
	}
	 
   
}
