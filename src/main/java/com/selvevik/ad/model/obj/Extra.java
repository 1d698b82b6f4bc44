/*
 * Public, directly written control settings. Each declared value is the default an instance
 * carries until something assigns it, for example cycleTime 30, transition 6, locationOn and
 * improveClick 1, and closeAdOn 0.
 */
package com.selvevik.ad.model.obj;

/**
 * 存放一些控制信息
 * 
 */
public class Extra {

	public int locationOn = 1;// 是否允许获取用户经纬度 0：不允许 1：允许。

	public String bgColor = "000000";// 广告区域颜色

	public String textColor = "FFFFFF";// 文字颜色

	public int cycleTime = 30;// 切换时间

	public int transition = 6;// 动画模式

	public int improveClick = 1;// 是否扩大点击范围;

	public String timestamp = "";

	public int version = 0;

	public String packageName = "";

	public int SDKversion = 0;

	public int adFirst = 0;

	public int closeAdOn = 0;// 允许关闭广告

	public String rate = "";

	public boolean cl = true;

	public int ach = 0;

	public int transitionResult = 0;

	public int ib = 1;
}
