package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.model.obj.S2sEntity;
import com.selvevik.ad.mriad.view.AdRMWebView;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The banner of the SDK's own ad API (type 2000), the banner twin of AdItlAdapter, whose request,
 * answer parsing and link opening it uses. An answer that lists networks is shown by asking those
 * networks in turn through a child S2sAdCore; any other answer is shown in a WebView (or a
 * rich-media view when rm is 1). With cc set in the answer, a link counts as a click only when the
 * touch that led to it fell inside the clickable inset, and a close layer lies over the ad.
 */
public class AdS2sAdapter extends AdItlAdapter {

	AdLayout layout;
	Activity context;
	String deviceId;
	String appKey;
	int adWidth;
	int adHeight;
	float touchX;
	float touchY;
	boolean hasTouched;
	String pendingUrl;
	View tipView;
	View floatView;
	ViewGroup adGroup;
	private boolean requesting;
	private S2sAdCore s2sAdCore;

	public AdS2sAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		// The view must be an AdLayout; this adapter serves banners only.
		layout = (AdLayout) adsMogoConfigInterfaceReference.get();
		if (layout == null) {
			return;
		}
		context = activity = (Activity) layout.getActivityReference().get();
		configCenter = layout.getAdConfigCenter();
		if (context == null || configCenter == null) {
			return;
		}
		density = AdScreenCalc.getDensity(context);
		userAgent = new WebView(context).getSettings().getUserAgentString();
		deviceId = GetUserInfo.getDeviceID(context);
		appKey = configCenter.getAppid();
		requesting = true;
		// The timer starts before the request is scheduled, so a request that never answers still
		// ends in a result.
		startTimer(TIMEOUT_TIME);
		// A true return from schedule is treated as failure and reported at once.
		if (layout.getScheduler().schedule(new S2sRequestTask(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	/**
	 * The answer is an ad of its own: it is shown on the UI thread.
	 */
	@Override
	public void notifyReady() {
		// Views are built in startAdapter, so this is posted to the UI thread.
		layout.getHandler().post(new S2sStartTask(this));
	}

	final void notifyResult(boolean success, ViewGroup view) {
		showResult(success, view, adWidth, adHeight);
	}

	/**
	 * A network of the answer showed its ad; it takes its own size.
	 */
	final void notifyResult(boolean success, ViewGroup view, boolean fromNetwork) {
		// This goes through the four-argument form, so impressions are sent. The two-argument form
		// sends none.
		notifyResult(success, view, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * A network of the answer showed its ad at the given size; the answer's impressions go out.
	 */
	final void notifyResult(boolean success, ViewGroup view, int width, int height) {
		showResult(success, view, width, height);
		if (success && s2sEntity.getImp_url() != null) {
			for (String url : s2sEntity.getImp_url()) {
				new S2sReimpThread(this, getRation().isClicked, url).start();
			}
		}
	}

	private void showResult(boolean success, ViewGroup view, int width, int height) {
		// The timer is stopped first, so a later timeout does not report again.
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if (success) {
				adsMogoCoreListener.requestAdSuccess(view, getRation().type, width, height);
			} else {
				adsMogoCoreListener.requestAdFail(view);
			}
			// The listener is cleared, so only the first result reaches the core.
			adsMogoCoreListener = null;
		}
	}

	@Override
	void reportClick() {
		sendClick();
	}

	final void sendClick() {
		// The click goes to the server even when the core is gone.
		AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		new S2sClickThread(this).start();
	}

	final void handleTouchDown() {
		sendClick();
	}

	final void handleMisclick(int x, int y) {
		new S2sTwoClickThread(this, x, y).start();
	}

	@Override
	public void finish() {
		if (s2sAdCore != null) {
			s2sAdCore.release();
		}
	}

	/**
	 * Builds the ad's view from the answer and loads it; the result comes when the page is done.
	 */
	static void startAdapter(AdS2sAdapter adapter) {
		S2sEntity entity = adapter.s2sEntity;
		// The default is 320x50 dp. "300,250" gives 300 and 250, while "300" alone keeps width 300
		// and height 50.
		int width = 320;
		int height = 50;
		try {
			String[] wh = entity.getWh().split(",");
			width = Integer.parseInt(wh[0]);
			height = Integer.parseInt(wh[1]);
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "s2s banner wh:" + entity.getWh());
		}
		adapter.adWidth = AdScreenCalc.convertToScreenPixels(width, adapter.density);
		adapter.adHeight = AdScreenCalc.convertToScreenPixels(height, adapter.density);
		String html = entity.getAd_html();
		if (entity.getRm() == 1) {
			AdRMWebView rmView = new AdRMWebView(adapter.context, new S2sRmViewListener(adapter));
			rmView.setOnTouchListener(new S2sTouchListener(adapter));
			adapter.adGroup = rmView;
			rmView.loadDataWithBaseURL(entity.getAd_url(), TextUtils.isEmpty(entity.getRmHtml()) ? html
					: entity.getRmHtml(), "text/html", "UTF-8", null);
			// A rich-media ad skips the rest, so it gets no close layer.
			return;
		}
		WebView webView = adapter.webView = new WebView(adapter.context);
		webView.setWebViewClient(new S2sBannerWebViewClient(adapter));
		webView.setOnTouchListener(new S2sDownTouchListener(adapter));
		new S2sEventListener(adapter, adapter.context, webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (entity.isCc()) {
			int size = AdScreenCalc.convertToScreenPixels(20, adapter.density);
			TextView closeView = new TextView(adapter.context);
			closeView.setText("X");
			closeView.setTextColor(Color.WHITE);
			closeView.setBackgroundColor(Color.DKGRAY);
			closeView.setOnTouchListener(new S2sCloseTouchListener(adapter));
			// The close square is 20 dp, placed at the top right of the ad: x is adWidth minus its
			// size, y is 0.
			webView.addView(closeView, new AbsoluteLayout.LayoutParams(size, size, adapter.adWidth - size, 0));
			adapter.floatView = adapter.tipView = closeView;
		}
		// ad_url takes precedence over ad_html.
		if (!TextUtils.isEmpty(entity.getAd_url())) {
			adapter.adsmogoJsFlag = 0;
			webView.loadUrl(entity.getAd_url());
		} else if (!TextUtils.isEmpty(html)) {
			String loadAction = String.format(adapter.schemeHostFormat, "adsmogo", "www", "adsmogo") + "?action=load";
			// This counts occurrences of the load action in the html. The -1 limit keeps trailing
			// empties, so two occurrences give 3 pieces and a count of 2. Pattern.quote makes '?'
			// and '.' literal.
			adapter.adsmogoJsFlag = html.split(Pattern.quote(loadAction), -1).length - 1;
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} else {
			adapter.notifyResult(false, null);
		}
	}

	/**
	 * Asks the next network of the answer through the child core; when none is left, or the ad
	 * already showed, the banner fails (only while it is still asking).
	 */
	static void finishAd(AdS2sAdapter adapter) {
		// getNetworks is read before the requesting check, so it must not be null.
		ArrayList<Ration> networks = adapter.s2sEntity.getNetworks();
		if (!adapter.requesting) {
			return;
		}
		if (networks.isEmpty()) {
			adapter.notifyResult(false, null);
			return;
		}
		if (adapter.s2sAdCore == null) {
			adapter.s2sAdCore = new S2sAdCore(adapter, adapter.layout);
		}
		// remove(0) consumes the list, so each network is asked once, in order.
		adapter.s2sAdCore.buildAndRequestAdapter(networks.remove(0));
	}

	static void setRequesting(AdS2sAdapter adapter, boolean requesting) {
		adapter.requesting = requesting;
	}

	/**
	 * A touch on the close layer: counted as a click (the ration's cc says it came through the
	 * layer), opening the link the ad asked for last if there is one.
	 */
	static void closeWithTarget(AdS2sAdapter adapter, String url) {
		if (TextUtils.isEmpty(url)) {
			adapter.sendClick();
		} else {
			adapter.handleClick(url);
		}
	}

	/**
	 * A touch on the ad while the close layer shows: the layer fades out, and the touch is reported
	 * as a misclick at the given point.
	 */
	static void dismissView(AdS2sAdapter adapter, int x, int y) {
		adapter.handleMisclick(x, y);
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(500L);
		animation.setAnimationListener(new S2sHideAnimationListener(adapter));
		// floatView is set only when cc was on.
		adapter.floatView.startAnimation(animation);
	}

	static String getTwoClickFormat(AdS2sAdapter adapter) {
		// The ration's own thirdDomain overrides the default.
		String thirdDomain = TextUtils.isEmpty(adapter.getRation().thirdDomain) ? AdRequestDomain.getThirdDomain()
				: adapter.getRation().thirdDomain;
		// The format takes five values: four path parts and cp.
		return AdRequestDomain.firstClkDomain + AdRequestDomain.getSecondDomain() + thirdDomain
				+ "/tclk/%s/%s/%s/%s?cp=%s";
	}

	/**
	 * The impression URL of the answer, marked with whether the ad was clicked.
	 */
	static String buildReimpUrl(AdS2sAdapter adapter, int clicked, String url) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "clk=" + clicked;
	}
}
