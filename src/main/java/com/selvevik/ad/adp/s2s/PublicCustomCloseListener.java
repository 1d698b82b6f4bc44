/*
 * A touch-down on the close area records "/1?" in the ration's cc, runs the adapter's click
 * handling, then hides the close layout and shows the close button; every event is consumed.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class PublicCustomCloseListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomCloseListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			adapter.getRation().cc = "/1?";
			adapter.handleClick();
			adapter.closeLayout.setVisibility(View.GONE);
			adapter.configInterface.setCloseButtonVisibility(View.VISIBLE);
		}
		return true;
	}
}
