/*
 * When the close-area animation ends, the adapter's close layout is hidden and the config
 * interface's close button is shown; start and repeat do nothing.
 */
package com.selvevik.ad.adp.s2s;

import android.view.View;
import android.view.animation.Animation;

final class PublicCustomAnimationListener implements Animation.AnimationListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomAnimationListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		adapter.closeLayout.setVisibility(View.GONE);
		adapter.configInterface.setCloseButtonVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
