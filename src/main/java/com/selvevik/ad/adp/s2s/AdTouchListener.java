package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch-down on the rich-media view counts as a click on the ad.
 */
final class AdTouchListener implements View.OnTouchListener {

	private AdItlAdapter adapter;

	AdTouchListener(AdItlAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only the down of a gesture counts, so one touch reports one click however many moves
		// follow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.reportClick();
		}
		// Returns false so the view still gets the event.
		return false;
	}
}
