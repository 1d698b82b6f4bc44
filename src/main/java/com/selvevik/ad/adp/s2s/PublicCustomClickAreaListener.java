/*
 * Decides on each touch-down whether the touch counts as an ad click. Inset margins come from the
 * custom data's cc string, or default to 32,10,32,10, and are scaled by the adapter's density to
 * mark an inner rectangle. A touch outside that rectangle is only reported as a touch point. A
 * touch inside while the close layout is visible sends a zero point, and any other inner touch
 * records its point in the ration's cc and starts the adapter's click handling.
 */
package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;

final class PublicCustomClickAreaListener implements View.OnTouchListener {
	
	private PublicCustomAdapter adapter;
	
	PublicCustomClickAreaListener(PublicCustomAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		float touchX = 0;
		float touchY = 0;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			int insetLeft = 0;
			int insetTop = 0;
			int insetRight = 0;
			int insetBottom = 0;
			try{
				// cc holds the clickable area insets as "left,top,right,bottom"
				if (adapter.customData != null && !TextUtils.isEmpty(adapter.customData.cc)) {
					String[] insets = adapter.customData.cc.split(",");
					// Fewer than four parts, or a parse failure caught below, falls back to the
					// same defaults, so "5,5" gives 32,10,32,10.
					if (insets.length > 3) {
						insetLeft = Integer.parseInt(insets[0]);
						insetTop = Integer.parseInt(insets[1]);
						insetRight = Integer.parseInt(insets[2]);
						insetBottom = Integer.parseInt(insets[3]);
					}else{
						insetLeft = 32;
						insetTop = 10;
						insetRight = 32;
						insetBottom = 10;
					}
				}else{
					insetLeft = 32;
					insetTop = 10;
					insetRight = 32;
					insetBottom = 10;
				}
			}catch(Exception e){
				L.i("AdsMOGO SDK", "get xy err:" + e);
				insetLeft = 32;
				insetTop = 10;
				insetRight = 32;
				insetBottom = 10;
			}
			// Parsed and default insets both go through this conversion with the adapter's density
			// before they are compared with touch coordinates.
			insetLeft = AdScreenCalc.convertToScreenPixels(insetLeft, adapter.density);
			insetTop = AdScreenCalc.convertToScreenPixels(insetTop, adapter.density);
			insetRight = AdScreenCalc.convertToScreenPixels(insetRight, adapter.density);
			insetBottom = AdScreenCalc.convertToScreenPixels(insetBottom, adapter.density);
			L.i("AdsMOGO SDK", "ad onTouch , touchX:" + touchX + ",touchY:" + touchY
					+ ",left：" + insetLeft + ",top:" + insetTop + ",right:" + insetRight + ",below:" + insetBottom);
			// With a view 640 px wide and insetLeft = insetRight = 64, only touch X values from 64 through 576
			// reach the click branch.
			if(touchX < insetLeft || touchX > view.getWidth() - insetRight || touchY < insetTop || touchY > view.getHeight() - insetBottom){
				adapter.sendTouchPoint((int)touchX, (int)touchY);
				break;
			}else if (adapter.closeLayout != null && adapter.closeLayout.getVisibility() == View.VISIBLE) {
				if(adapter.closeLayout != null){
					adapter.sendTouchPoint(0, 0);
				}
			}else{
				// A touch at 100.7, 40.2 becomes "/0?cp=100,40&", because the int casts truncate
				// the float coordinates toward zero.
				adapter.getRation().cc = "/0?cp=" + (int)touchX + "," + (int)touchY + "&";
				adapter.handleClick();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
