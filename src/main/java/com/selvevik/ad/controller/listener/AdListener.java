package com.selvevik.ad.controller.listener;

/**
 * The host app's banner callbacks.
 */
public interface AdListener {
	public void onCloseMogoDialog();

	/**
	 * Called when the close button is touched; true means the host handled it and the banner stays.
	 */
	public boolean onCloseAd();
}
