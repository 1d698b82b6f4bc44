/*
 * Reports a click to the adapter on each finger-down event and returns false so the touched view
 * still handles the whole gesture.
 */
package com.selvevik.ad.adp.s2s;

import android.view.MotionEvent;
import android.view.View;

final class BeiJingTouchListener implements View.OnTouchListener {
	private BeiJingMobileApiAdapter adapter;

	BeiJingTouchListener(BeiJingMobileApiAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		// "按住"事件发生后执行代码的区域
		case MotionEvent.ACTION_DOWN:
			this.adapter.handleClick();
			break;
		}
		return false;
	}
}
