/*
 * Calls the adapter's click handling on each touch-down and leaves the event unconsumed so other
 * handling of the touch still runs.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class PublicCustomDownListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomDownListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			adapter.handleClick();
		}
		return false;
	}
}
