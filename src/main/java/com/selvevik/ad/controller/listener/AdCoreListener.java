package com.selvevik.ad.controller.listener;

import android.view.ViewGroup;

/**
 * What an adapter tells its core: the result of its request and the end of a video.
 */
public interface AdCoreListener {
	public void requestAdFail(ViewGroup adView);

	public void requestAdSuccess(ViewGroup adView, int type);

	public void requestAdSuccess(ViewGroup adView, int type, int width, int height);

	public void playEnd();

	public void ErrorPlayEnd();
}
