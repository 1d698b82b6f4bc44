package com.selvevik.ad.controller.listener;

import com.selvevik.ad.model.obj.Update;

/**
 * Told on the UI thread how an AdAppUpdateRemind check ended.
 */
public interface AdUpdateListener {

	/** A newer version was found and offered to the user. */
	void onUpdateFound(Update update);

	/** No newer version: the service had none, could not be asked, or the check was throttled. */
	void onNoUpdate();
}
