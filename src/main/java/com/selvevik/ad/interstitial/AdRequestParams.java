/*
 * Holds the values for one status report. sendRequest fills it, and AdTrackingReporter reads it
 * inside RequestSendTask; request type 1 is used when an ad is requested or shown, 2 after a
 * success or the end of playback, and 3 when no ration is left.
 */
package com.selvevik.ad.interstitial;

import android.content.Context;

import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.GetUserInfo;

public final class AdRequestParams {
	private int adType;
	private Ration ration;
	private String appId;
	private String configData;
	private String deviceId;
	private int width;

	private int requestType;

	/**
	 * Used by clone; it leaves the device id and width unset until clone copies them.
	 */
	public AdRequestParams() {
	}

	/**
	 * Reads the device id from the given context; width is fixed at 320 and has no getter here.
	 */
	public AdRequestParams(Context context) {
		this.deviceId = GetUserInfo.getDeviceID(context);
		this.width = 320;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setRation(Ration ration) {
		this.ration = ration;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getConfigData() {
		return configData;
	}

	public final void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public final void setConfigData(String configData) {
		this.configData = configData;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	/**
	 * Copies the ration reference rather than the Ration itself, so the clone shares that object
	 * with this instance.
	 */
	@Override
	public final Object clone() {
		AdRequestParams clonedParams = new AdRequestParams();
		clonedParams.adType = adType;
		clonedParams.appId = appId;
		clonedParams.configData = configData;
		clonedParams.deviceId = deviceId;
		clonedParams.width = width;
		clonedParams.ration = ration;
		clonedParams.requestType = requestType;
		return clonedParams;
	}

	public final int getAdType() {
		return adType;
	}

	public final Ration getRation() {
		return ration;
	}

	public final int getRequestType() {
		return requestType;
	}
}
