/*
 * Describes a custom ad slot by width and height, set at construction, together with the ViewGroup
 * that shows it and a type code.
 */
package com.selvevik.ad.model.obj;

import android.view.ViewGroup;

public class AdsModel {

	private int width; // 自定义广告大小：宽
	private int height; // 自定义广告大小：高
	private ViewGroup adView; // 自定义广告View
	private int type; // 自定义广告类型

	/**
	 * Only the size is fixed here; adView stays null and type stays 0 until their setters run.
	 */
	public AdsModel(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}

	public ViewGroup getAdView() {
		return adView;
	}

	public int getHeight() {
		return height;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public void setAdView(ViewGroup adView) {
		this.adView = adView;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
