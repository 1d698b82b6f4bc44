package com.selvevik.ad.mriad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Rich-media (MRAID) ad view. The page's bridge script talks to it by loading
 * mraid://command?params URLs (useCustomClose, expand, resize, close, open); other links are
 * requests the ad makes and open in the browser. Lifecycle events go to the AdRmViewListener.
 */
public class AdRMWebView extends WebView {

	public interface AdRmViewListener {
		void handleRequest(String request);

		void onAdFailure();

		void onAdStart();

		void onAdStop();

		void onAdSucceed();

		boolean onDefaultClose();

		boolean onExpand();

		boolean onExpandClose();

		boolean onResize();

		boolean onResizeClose();
	}

	private AdRmViewListener listener;
	/**
	 * Only the useCustomClose command sets this; the host reads it through getUseCustomClose to
	 * decide whether to draw its own close button.
	 */
	private boolean useCustomClose = false;
	/**
	 * The first onPageFinished or onReceivedError sets this, and whichever comes first is the only
	 * outcome reported.
	 */
	private boolean loaded = false;
	// 0 default, 1 expanded, 2 resized
	private int state = 0;

	public AdRMWebView(Context context, AdRmViewListener listener) {
		super(context);
		this.listener = listener;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new RmWebViewClient());
	}

	public boolean getUseCustomClose() {
		return useCustomClose;
	}

	private void handleCommand(Uri uri) {
		String command = uri.getHost();
		if ("useCustomClose".equals(command)) {
			// Any value other than exactly "true", including a missing parameter, turns custom
			// close off.
			useCustomClose = "true".equals(uri.getQueryParameter("useCustomClose"));
		} else if ("expand".equals(command)) {
			// The state is set before the listener runs, so a close arriving from inside onExpand
			// is already treated as an expanded close.
			state = 1;
			listener.onAdStop();
			listener.onExpand();
		} else if ("resize".equals(command)) {
			state = 2;
			listener.onAdStop();
			listener.onResize();
		} else if ("close".equals(command)) {
			// In the default state a close is offered to the host first; only when onDefaultClose
			// returns false does the view hide itself.
			if (state == 0) {
				if (!listener.onDefaultClose()) {
					setVisibility(View.GONE);
				}
			} else {
				if (state == 1) {
					listener.onExpandClose();
				} else {
					listener.onResizeClose();
				}
				// Leaving expanded or resized always goes back to default and calls onAdStart,
				// matching the onAdStop sent on entry.
				state = 0;
				listener.onAdStart();
			}
		} else if ("open".equals(command)) {
			open(uri.getQueryParameter("url"));
		}
	}

	private void open(String url) {
		// The listener hears the request before the browser starts; a null url or no app to handle
		// it lands in the catch, so no error reaches the page.
		listener.handleRequest(url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch (Exception e) {
		}
	}

	private class RmWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (!loaded) {
				loaded = true;
				listener.onAdSucceed();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (!loaded) {
				loaded = true;
				listener.onAdFailure();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mraid://")) {
				handleCommand(Uri.parse(url));
			} else {
				open(url);
			}
			// Returning true for every URL keeps the WebView on the ad page; links never load
			// inside it.
			return true;
		}
	}
}
