/*
 * Stand-in for the Baidu ad SDK's banner callbacks (com.baidu.mobads.AdViewListener), which cannot
 * be had here (see AdService). The video callbacks are never called by the stand-in.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdClick(JSONObject info);

	void onAdFailed(String reason);

	void onAdReady(AdView view);

	void onAdShow(JSONObject info);

	void onAdSwitch();

	void onVideoClickAd();

	void onVideoClickClose();

	void onVideoClickReplay();

	void onVideoError();

	void onVideoFinish();

	void onVideoStart();
}
