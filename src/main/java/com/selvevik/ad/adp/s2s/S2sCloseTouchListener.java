/*
 * On touch-down, sets the ration's cc, closes through closeWithTarget with the adapter's
 * pendingUrl, hides the float view and shows the close button. It consumes every touch event.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class S2sCloseTouchListener implements View.OnTouchListener {
	private AdS2sAdapter adapter;

	S2sCloseTouchListener(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.getRation().cc = "/1?";
			AdS2sAdapter.closeWithTarget(adapter, adapter.pendingUrl);
			adapter.floatView.setVisibility(View.GONE);
			adapter.layout.setCloseButtonVisibility(View.VISIBLE);
		}
		return true;
	}
}
