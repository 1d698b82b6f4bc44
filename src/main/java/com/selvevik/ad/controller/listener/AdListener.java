package com.selvevik.ad.controller.listener;

import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;

/**
 * The host app's banner callbacks.
 */
public interface AdListener {
	public void onCloseMogoDialog();

	/**
	 * Called when the close button is touched; true means the host handled it and the banner stays.
	 */
	public boolean onCloseAd();

	/**
	 * The host's AdBannerCustomEventPlatformAdapter subclass for a custom-event platform (types 81-83).
	 */
	public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platformEnum);
}
