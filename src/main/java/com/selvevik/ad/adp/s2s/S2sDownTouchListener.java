package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch-down point and whether this touch should close.
 */
final class S2sDownTouchListener implements View.OnTouchListener {
	private AdS2sAdapter adapter;

	S2sDownTouchListener(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.touchX = event.getX();
			adapter.touchY = event.getY();
			// A visible float view is dismissed and this touch leads to no click; otherwise hasTouched
			// is set.
			if (adapter.floatView != null && adapter.floatView.getVisibility() == View.VISIBLE) {
				AdS2sAdapter.dismissView(adapter, 0, 0);
				adapter.hasTouched = false;
			} else {
				adapter.hasTouched = true;
			}
		}
		return false;
	}
}
