/*
 * Reports a click to the adapter on each finger-down event; returning false leaves the touch to
 * the view's own handling.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class PublicCustomTouchListener implements View.OnTouchListener {
	private PublicCustomAdapter adapter;

	PublicCustomTouchListener(PublicCustomAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.handleClick();
		}
		return false;
	}

}
