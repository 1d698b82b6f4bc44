package com.selvevik.ad.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selvevik.ad.adapter.AdAdapter;

/**
 * Shows a rich-media ad view full screen in a dialog, with a close button unless the ad draws its
 * own. A close (button, BACK or the ad's own) cancels the dialog, and the cancel reports the close
 * to the adapter.
 */
public class RmCloseHelper {
	AdAdapter listener;
	boolean showing = false;
	int keyCount = 0;
	// 1 while a close is under way, so a second close does not cancel twice
	private int closeState = 0;
	private Activity activity;
	private Dialog dialog;

	public RmCloseHelper(Activity activity) {
		this.activity = activity;
	}

	public void setAdapter(AdAdapter adapter) {
		listener = adapter;
	}

	/**
	 * Call this before show(). Each call builds a new dialog and moves the web view out of any
	 * parent it had.
	 */
	public void setContent(WebView webView, boolean useCrossBtn) {
		dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		FrameLayout layout = new FrameLayout(activity);
		// A view can have only one parent; addView throws if it still has one.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (useCrossBtn) {
			Button closeButton = new Button(activity);
			closeButton.setText("Close");
			closeButton.setTextColor(Color.WHITE);
			closeButton.setBackgroundColor(Color.DKGRAY);
			closeButton.setOnClickListener(new CloseButtonListener(this));
			layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new DialogKeyListener(this));
		// Every close ends in cancel, so this listener is the one place a close gets reported.
		dialog.setOnCancelListener(new DialogCancelListener(this));
	}

	public void show() {
		// showing keeps the same dialog from being shown twice.
		if (dialog != null && !showing) {
			dialog.show();
			showing = true;
		}
	}

	public void close() {
		// Does nothing before setContent and show, or while a close is already under way.
		if (dialog != null && showing && closeState == 0) {
			closeState = 1;
			dialog.cancel();
		}
	}

	static void setShowing(RmCloseHelper helper, boolean showing) {
		helper.showing = showing;
	}

	static void setKeyState(RmCloseHelper helper, int keyCount) {
		helper.keyCount = keyCount;
	}

	static void setCloseState(RmCloseHelper helper, int closeState) {
		helper.closeState = closeState;
	}
}
