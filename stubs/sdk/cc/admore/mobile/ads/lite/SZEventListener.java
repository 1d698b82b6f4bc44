/*
 * Stand-in for an outside ad SDK's JavaScript action bridge, which cannot be had here. It is
 * compiled with the library so that its subclasses compile, and left out of the library jar: a host
 * app that uses those networks brings the real SDK.
 *
 * It binds itself to the WebView it is given, as the JavaScript object "SZAction", and turns the
 * page's calls (SZAction.downloadApp(url, type, errorUrl), SZAction.makeCall(number), ...) into
 * the overridable methods below. completeAction() tells the page that its last action was handled,
 * by calling the page's window.onSZActionComplete() when the page defines it.
 */
package cc.admore.mobile.ads.lite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public abstract class SZEventListener {

	protected final Context context;
	protected final WebView webView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SZEventListener(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Bridge(), "SZAction");
	}

	public void downloadApp(String url, String clickApkType, String errorUrl) {
	}

	public void launchApp(String uri, String backupUrl) {
	}

	public void launchWeiboApp(boolean installed, String url) {
	}

	public void makeCall(String number) {
	}

	public void openExternalBrowser(String url) {
	}

	public void openInnerBrowser(String url) {
	}

	public void sendMail(String to, String subject, String body) {
	}

	public void sendSMS(String number, String body) {
	}

	public void completeAction() {
		handler.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:window.onSZActionComplete&&window.onSZActionComplete()");
			}
		});
	}

	/** The page's calls arrive on a background thread; each action runs on the UI thread. */
	private final class Bridge {

		private void run(Runnable action) {
			handler.post(action);
		}

		@JavascriptInterface
		public void downloadApp(final String url, final String type, final String errorUrl) {
			run(() -> SZEventListener.this.downloadApp(url, type, errorUrl));
		}

		@JavascriptInterface
		public void launchApp(final String uri, final String backupUrl) {
			run(() -> SZEventListener.this.launchApp(uri, backupUrl));
		}

		@JavascriptInterface
		public void launchWeiboApp(final boolean installed, final String url) {
			run(() -> SZEventListener.this.launchWeiboApp(installed, url));
		}

		@JavascriptInterface
		public void makeCall(final String number) {
			run(() -> SZEventListener.this.makeCall(number));
		}

		@JavascriptInterface
		public void openExternalBrowser(final String url) {
			run(() -> SZEventListener.this.openExternalBrowser(url));
		}

		@JavascriptInterface
		public void openInnerBrowser(final String url) {
			run(() -> SZEventListener.this.openInnerBrowser(url));
		}

		@JavascriptInterface
		public void sendMail(final String to, final String subject, final String body) {
			run(() -> SZEventListener.this.sendMail(to, subject, body));
		}

		@JavascriptInterface
		public void sendSMS(final String number, final String body) {
			run(() -> SZEventListener.this.sendSMS(number, body));
		}
	}
}
