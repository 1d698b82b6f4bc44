/*
 * Forwards touch-down events to adapter.handleTouchDown. Returning false leaves every event
 * unconsumed, so the view's own touch handling still runs.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class S2sTouchListener implements View.OnTouchListener {
	
	private AdS2sAdapter adapter;
	
	S2sTouchListener(final AdS2sAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.handleTouchDown();
		}
		return false;
	}

}
