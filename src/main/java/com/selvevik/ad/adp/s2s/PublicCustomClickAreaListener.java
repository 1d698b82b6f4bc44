package com.selvevik.ad.adp.s2s;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.L;

/**
 * Touches inside the inset rectangle count as an ad click. Touches in the border strips only send
 * the touch point.
 */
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
			int loL = 0;
			int loT = 0;
			int loR = 0;
			int loB = 0;
			try{
				// cc holds the clickable area insets as "left,top,right,bottom"
				if (adapter.customData != null && !TextUtils.isEmpty(adapter.customData.cc)) {
					String[] vLoLt = adapter.customData.cc.split(",");
					// At least four comma-separated values are needed. Otherwise, or on a parse
					// error, the defaults 32,10,32,10 are used.
					if (vLoLt.length > 3) {
						loL = Integer.parseInt(vLoLt[0]);
						loT = Integer.parseInt(vLoLt[1]);
						loR = Integer.parseInt(vLoLt[2]);
						loB = Integer.parseInt(vLoLt[3]);
					}else{
						loL = 32;
						loT = 10;
						loR = 32;
						loB = 10;
					}
				}else{
					loL = 32;
					loT = 10;
					loR = 32;
					loB = 10;
				}
			}catch(Exception e){
				L.i("AdsMOGO SDK", "get xy err:" + e);
				loL = 32;
				loT = 10;
				loR = 32;
				loB = 10;
			}
			// Insets are converted with the adapter density. For example, at density 2.0, 32 would
			// become 64 pixels.
			loL = AdScreenCalc.convertToScreenPixels(loL, adapter.density);
			loT = AdScreenCalc.convertToScreenPixels(loT, adapter.density);
			loR = AdScreenCalc.convertToScreenPixels(loR, adapter.density);
			loB = AdScreenCalc.convertToScreenPixels(loB, adapter.density);
			L.i("AdsMOGO SDK", "ad onTouch , touchX:" + touchX + ",touchY:" + touchY
					+ ",left：" + loL + ",top:" + loT + ",right:" + loR + ",below:" + loB);
			// With a view 640 px wide and loL = loR = 64, only touch X values from 64 through 576
			// reach the click branch.
			if(touchX < loL || touchX > view.getWidth() - loR || touchY < loT || touchY > view.getHeight() - loB){
				adapter.sendTouchPoint((int)touchX, (int)touchY);
				break;
			}else if (adapter.closeLayout != null && adapter.closeLayout.getVisibility() == View.VISIBLE) {
				if(adapter.closeLayout != null){
					adapter.sendTouchPoint(0, 0);
				}
			}else{
				// The touch point is recorded in the ration's cc as "/0?cp=x,y&" before
				// handleClick reads it.
				adapter.getRation().cc = "/0?cp=" + (int)touchX + "," + (int)touchY + "&";
				adapter.handleClick();
			}
			break;
		}
		// Returns false so the view still receives the event.
		return false;
	}
}
