/*
 * Flat public record of one custom ad's resources, links, texts, imp and click URL fields and
 * flags, with no accessors; callers read and assign the fields directly. impUrls, clickUrls and
 * imageUrlList are raw collections that stay null until assigned.
 */
package com.selvevik.ad.model.obj;

import java.util.ArrayList;
import java.util.List;

public class PublicCustom {

	public String ad_res_url;
	public String ad_res_clkUrl;
	public int ad_res_type = 0; // 资源类别 0 - 图片 1 - gif 2 - html
	public int ad_res_closable = 0; // 是否可以关闭 0 - 不能 1 - 能
	public String ad_res_ext; // 广告资源扩展地址
	public String pn;
	public String appName;
	public String adText;
	public int linkType;
	public String link;
	public String ad_size;
	public int type; // 2文字 1图片
	public int launchType; // 0浏览器 1 Webview 2推出中界面 3自定义
	public String imageLink;
	public String imageLink1;
	public String impUrlStrings;
	public String clickUrlStrings;
	public ArrayList impUrls;
	public ArrayList clickUrls;
	public String iconLink;
	public String appDes;
	public String cc;
	/**
	 * isCc and isRm start false explicitly; every other field without an initializer takes the
	 * Java default of null, 0 or false.
	 */
	public boolean isCc = false;
	public boolean isRm = false;
	public List imageUrlList;
	public String cid;
	public String ade; // 是否允许下载
	public boolean isExtend; // 是否开启拓展
	public String adt; // 0不拓展，1开启
	public int ach;
	public int al;

	public String cpadurl;
	public String cparurl;
	public String cpaiurl;
	public String cpapkg;
}
