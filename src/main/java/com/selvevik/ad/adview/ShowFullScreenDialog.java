/*
 * Builds and shows a dialog holding an ad WebView, with an optional close button, and sends every
 * close through close, which cancels the dialog once. The cancel listener then tells the adapter
 * whether the close was automatic. showFullAdDialog must run before startThread or closeDialog,
 * because both act only on a showing dialog. The adapter is read when the callbacks fire, so
 * setAdAdapter can come later.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.selvevik.ad.adapter.AdAdapter;

/**
 * Shows an interstitial's WebView in a dialog over the activity, with a close button the
 * adapter's core may veto. Every close (button, BACK when ib is 1, closeDialog, or the close delay
 * of startThread) cancels the dialog, and the cancel tells the adapter.
 */
public class ShowFullScreenDialog {
	private Activity activity;
	private boolean fullScreen;
	private int closeDelay;
	/**
	 * When 1, the dialog is cancelable, so BACK cancels it; any other value makes BACK do nothing
	 * to it.
	 */
	private int ib;
	private AdAdapter adapter;
	private Dialog dialog;
	/**
	 * Set by close and cleared in onCancel, so a second close while a cancel is under way does
	 * nothing.
	 */
	private boolean closing = false;
	/**
	 * Set by the last close call and read in onCancel to choose which close report the adapter
	 * sends.
	 */
	private boolean automatic = false;

	public ShowFullScreenDialog(Activity activity) {
		this(activity, false, 0, 1);
	}

	public ShowFullScreenDialog(Activity activity, boolean fullScreen, int closeDelay, int ib) {
		this.activity = activity;
		this.fullScreen = fullScreen;
		this.closeDelay = closeDelay;
		this.ib = ib;
	}

	public void setAdAdapter(AdAdapter adapter) {
		this.adapter = adapter;
	}

	public void showFullAdDialog(WebView webView, boolean useCrossBtn) {
		showFullAdDialog(webView, useCrossBtn, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
	}

	public void showFullAdDialog(WebView webView, boolean useCrossBtn, int width, int height) {
		showFullAdDialog(webView, useCrossBtn, width, height, 0, 0);
	}

	/** The ad at width x height, centred. */
	public void showFullAdDialog(WebView webView, boolean useCrossBtn, int width, int height, boolean centered) {
		showFullAdDialog(webView, useCrossBtn, width, height, 0, 0);
	}

	/** The ad at width x height, centred and moved by the offsets a cropped full-screen ad needs. */
	public void showFullAdDialog(WebView webView, boolean useCrossBtn, int width, int height, int offsetX,
			int offsetY) {
		// With no activity, a finishing activity or no WebView, nothing is built and the dialog
		// field keeps its earlier value.
		if (activity == null || activity.isFinishing() || webView == null) {
			return;
		}
		dialog = new Dialog(activity, fullScreen ? android.R.style.Theme_NoTitleBar_Fullscreen
				: android.R.style.Theme_Translucent_NoTitleBar);
		FrameLayout layout = new FrameLayout(activity);
		// A view can have only one parent, so the WebView leaves any earlier container before it
		// goes into this layout.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		// Negative left and top margins paired with positive right and bottom ones move the
		// centred WebView toward the top left; offsets of 0 leave it exactly centred.
		params.setMargins(-offsetX, -offsetY, offsetX, offsetY);
		layout.addView(webView, params);
		if (useCrossBtn) {
			Button closeButton = new Button(activity);
			closeButton.setText("Close");
			closeButton.setTextColor(Color.WHITE);
			closeButton.setBackgroundColor(Color.DKGRAY);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A true answer from the adapter vetoes the close, and the dialog stays up.
					if (adapter != null && adapter.onClickCloseButton()) {
						return;
					}
					close(false);
				}
			});
			layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		dialog.setContentView(layout);
		dialog.setCancelable(ib == 1);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				closing = false;
				if (adapter != null) {
					if (automatic) {
						adapter.sendMogoAutomaticCloseed();
					} else {
						adapter.sendMogoCloseed();
					}
				}
			}
		});
		dialog.show();
	}

	/** Closes the dialog by itself after the close delay. */
	public void startThread() {
		// Runs on the main looper after closeDelay ms; if the dialog is already gone or closing by
		// then, close does nothing.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				close(true);
			}
		}, closeDelay);
	}

	public void closeDialog() {
		close(false);
	}

	private void close(boolean automatic) {
		if (dialog != null && dialog.isShowing() && !closing) {
			closing = true;
			this.automatic = automatic;
			dialog.cancel();
		}
	}
}
