/*
 * Counts a click through the adapter on each touch-down, and returns false so the view's own
 * handling of the touch continues.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class PublicCustomDismissListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomDismissListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			adapter.sendClickCount();
		}
		return false;
	}
}
