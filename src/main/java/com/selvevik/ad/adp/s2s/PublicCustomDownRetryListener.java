/*
 * Behaves like the plain down listener: a touch-down calls the adapter's click handling and the
 * event is not consumed.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class PublicCustomDownRetryListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomDownRetryListener(PublicCustomAdapter adapter){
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
