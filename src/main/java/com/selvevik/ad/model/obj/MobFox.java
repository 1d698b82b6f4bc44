/*
 * Holds four string fields for one ad (its type, an HTML string, a click type and a click URL),
 * each null until set and returned exactly as stored by its getter.
 */
package com.selvevik.ad.model.obj;

public class MobFox {
	private String type;
	private String htmlString;
	private String clicktype;
	private String clickurl;
	public String getClicktype()
	{
		return clicktype;
	}
	public String getClickurl()
	{
		return clickurl;
	}
	public String getHtmlString()
	{
		return htmlString;
	}
	public String getType()
	{
		return type;
	}
	public void setClicktype(String clicktype)
	{
		this.clicktype = clicktype;
	}
	public void setClickurl(String clickurl)
	{
		this.clickurl = clickurl;
	}
	public void setHtmlString(String htmlString)
	{
		this.htmlString = htmlString;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public MobFox() {
	}
}
