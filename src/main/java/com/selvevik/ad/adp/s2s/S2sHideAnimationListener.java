/*
 * When the hide animation ends, sets the float view to GONE and shows the layout's close button.
 * This is the same end state as S2sCloseTouchListener; start and repeat do nothing.
 */
package com.selvevik.ad.adp.s2s;

import android.view.View;
import android.view.animation.Animation;

final class S2sHideAnimationListener implements Animation.AnimationListener {
	private AdS2sAdapter adapter;

	S2sHideAnimationListener(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		adapter.floatView.setVisibility(View.GONE);
		adapter.layout.setCloseButtonVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}
}
