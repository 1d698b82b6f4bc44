package com.selvevik.ad.adview;

import com.selvevik.ad.controller.AdCore;

/**
 * Creates the layout's core on first start and asks it for an ad; a stopped core resumes its
 * rotation.
 */
final class StartAdRunnable implements Runnable {
	private AdLayout layout;

	StartAdRunnable(AdLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		if (layout.adCore == null) {
			layout.adCore = new AdCore(layout);
			// The listener is set before the first rotation, so the first ad's result reaches it.
			layout.adCore.setAdListener(layout.adListener);
			layout.adCore.startRotate(true);
		} else if (layout.adCore.isStop) {
			layout.adCore.startRotate(false);
		}
	}
}
