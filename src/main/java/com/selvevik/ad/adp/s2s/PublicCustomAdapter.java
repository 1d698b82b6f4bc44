/*
 * Fetches one house ad as JSON from the ad server and turns it into a banner, interstitial, video
 * or cached splash, reporting the outcome to the host core. handle builds the request URL and
 * starts the timeout. requestAd then runs on the host scheduler, parses the answer with
 * parseCustom, and either hands a splash to the image task or posts showAd to the main thread.
 * showAd wraps HTML or an image in a WebView, while loadVideo puts a VideoView into the host's
 * view and keeps a file copy for later shows. Results go through notifyResult, which stops the
 * timer and drops the core listener after use; clicks enter through handleClick and are counted by
 * sendClickCount.
 */
package com.selvevik.ad.adp.s2s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.adview.RmCloseHelper;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.AdNetWorkHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.count.ClickCounter;
import com.selvevik.ad.controller.service.CountService;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.model.obj.PublicCustom;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.mriad.view.AdRMWebView;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.AdUtilTool;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * House ads (types 9 custom, 27 mogo, 45 exchange, 48 premium, 54 recommend): asks the cus. server
 * for one ad, a JSON object under PublicCustom's field names, and shows it as an image or HTML
 * page (banner 2, defined 16, interstitial 128), a video (8), or stores it for the cached splash
 * (32).
 */
public class PublicCustomAdapter extends AdAdapter {
	Activity activity;
	AdConfigCenter configCenter;
	AdConfigInterface configInterface;
	PublicCustom customData;
	double density;
	View closeLayout;
	WebView htmlWebView;
	RmCloseHelper fullScreenController;
	String clickUrlFormat;
	boolean firstLoad;
	VideoView videoView;
	TextView videoCoverView;
	Handler uiHandler;
	/**
	 * Volatile, so a write on one thread is seen by other threads without locking.
	 */
	volatile boolean videoStarted;
	volatile boolean videoEnded;
	/**
	 * Cache file of the current video, named by the MD5 of its URL so the same URL always maps to
	 * the same file.
	 */
	String localVideoPath;

	private String domain;
	/**
	 * Guards the clickUrls pings so they go out once per adapter, however many clicks follow.
	 */
	private boolean clickReported = false;
	private ShowFullScreenDialog fullScreenDialog;
	/**
	 * Bound to the main looper, so work posted from the scheduler thread runs on the UI thread
	 * where views may be built.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PublicCustomAdapter(AdConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override
	public void handle() {
		// The host is held weakly; when it, the activity or the config center is gone, handle
		// returns without starting the timer and without reporting.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		activity = activityReference == null ? null : activityReference.get();
		configCenter = configInterface.getAdConfigCenter();
		if (activity == null || configCenter == null) {
			return;
		}
		density = AdScreenCalc.getDensity(activity);
		// The ration's own thirdDomain, when set, replaces the default third domain.
		domain = AdRequestDomain.getSecondDomain()
				+ (TextUtils.isEmpty(getRation().thirdDomain) ? AdRequestDomain.getThirdDomain() : getRation().thirdDomain);
		clickUrlFormat = AdRequestDomain.firstClkDomain + domain + "/tclk/%s/%s/%s/%s?cp=%s";
		final String url = getRequestUrl();
		// The timer starts before the request is queued; notifyResult stops it on every report.
		startTimer(TIMEOUT_TIME);
		// A missing scheduler, or a true result from schedule, reports failure at once instead of
		// waiting for the timer.
		boolean refused = configInterface.getScheduler() == null
				|| configInterface.getScheduler().schedule(new Runnable() {
					@Override
					public void run() {
						requestAd(url);
					}
				}, 0, TimeUnit.SECONDS);
		if (refused) {
			notifyResult(false, null);
		}
	}

	/**
	 * The path is the type's template; its slots take, in order, as many as it has of: appid, nid,
	 * ad type, country, package, screen width, screen height, density, Android API level; then the
	 * uuid.
	 */
	private String getRequestUrl() {
		// The defined ad type only changes the template for custom and premium ads.
		boolean defined = configCenter.getAdType() == AdTargeting.GETINFO_DEFINED_AD;
		String path;
		switch (getRation().type) {
		case NETWORK_TYPE_CUSTOM:
			path = defined ? AdRequestDomain.urlCustomDefined : AdRequestDomain.urlCustom;
			break;
		case NETWORK_TYPE_EXCHANGE:
			path = AdRequestDomain.urlExchange;
			break;
		case NETWORK_TYPE_PREMIUMAD:
			path = defined ? AdRequestDomain.urlPremiumDefined : AdRequestDomain.urlPremium;
			break;
		case NETWORK_TYPE_RECOMMENDAD:
			path = AdRequestDomain.urlRecommend;
			break;
		// Mogo and any type not listed above share the mogo template.
		default:
			path = AdRequestDomain.urlMogo;
		}
		int[] screen = AdScreenCalc.getWidthAndHeight(activity);
		Object[] values = { configCenter.getAppid(), getRation().nid, configCenter.getAdType(),
				configCenter.getCountryCode(), GetUserInfo.getPackageName(activity), screen[0], screen[1], density,
				Build.VERSION.SDK_INT };
		// Splitting with limit -1 keeps the trailing empty piece, so the piece count is the number
		// of %s plus one, and subtracting one more leaves the last slot for the uuid. For example,
		// "/ad/%s/%s?u=%s" splits into 4 pieces, giving 2 slots: appid and nid are filled, and the
		// uuid goes last.
		int slots = path.split("%s", -1).length - 2;
		Object[] args = new Object[slots + 1];
		System.arraycopy(values, 0, args, 0, slots);
		args[slots] = GetUserInfo.getDeviceID(activity);
		return AdRequestDomain.firstCusDomain + domain + String.format(path, args);
	}

	/** Runs on the scheduler: fetch, parse, then build the ad on the UI thread. */
	private void requestAd(String url) {
		try {
			// Any network or JSON error is turned into a null ad, and so into a failure below.
			customData = parseCustom(new AdNetWorkHelper().getContentByGetType(url));
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "PublicCustom answer err:" + e);
			customData = null;
		}
		// An ad needs at least one of an image link, inline text or a resource URL; with none of
		// them there is nothing to show.
		if (customData == null || (TextUtils.isEmpty(customData.imageLink) && TextUtils.isEmpty(customData.adText)
				&& TextUtils.isEmpty(customData.ad_res_url))) {
			notifyResult(false, null);
		} else if (configCenter.getAdType() == AdTargeting.GETINFO_SPLASH_AD) {
			// A splash builds no view here; its image is fetched by the image task on the
			// scheduler rather than on the UI thread.
			configInterface.getScheduler().schedule(new PublicCustomImageTask(this), 0, TimeUnit.SECONDS);
		} else {
			// The views in showAd must be created on the main thread, so the work moves there from
			// the scheduler thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showAd();
				}
			});
		}
	}

	static PublicCustom parseCustom(String json) throws Exception {
		JSONObject object = new JSONObject(json);
		PublicCustom custom = new PublicCustom();
		// getFields covers public fields only. A field whose key is absent keeps its default, so
		// missing values never throw.
		for (Field field : PublicCustom.class.getFields()) {
			String name = field.getName();
			// A value of the wrong JSON type, such as text for an int field, throws, and requestAd
			// treats that as a failure.
			if (!object.has(name)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class) {
				field.setInt(custom, object.getInt(name));
			} else if (type == boolean.class) {
				field.setBoolean(custom, object.getBoolean(name));
			} else if (type == String.class) {
				field.set(custom, object.getString(name));
			} else {
				// Any field that is not int, boolean or String is read as a JSON array of strings
				// into a raw ArrayList; a non-array value throws.
				JSONArray array = object.getJSONArray(name);
				ArrayList list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				field.set(custom, list);
			}
		}
		// When there is no explicit string form, the raw array text is kept. For example, impUrls
		// ["a","b"] yields impUrlStrings ["a","b"] as one string, which downloadBitmap later
		// stores for the splash; an explicit impUrlStrings key wins.
		if (custom.impUrlStrings == null && object.has("impUrls")) {
			custom.impUrlStrings = object.getJSONArray("impUrls").toString();
		}
		if (custom.clickUrlStrings == null && object.has("clickUrls")) {
			custom.clickUrlStrings = object.getJSONArray("clickUrls").toString();
		}
		return custom;
	}

	/** UI thread. */
	private void showAd() {
		// When the activity is gone, nothing is built and nothing is reported from here.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A video ad takes its own path and never builds the WebView.
		if (configCenter.getAdType() == AdTargeting.GETINFO_VIDEO_AD) {
			loadVideo();
			return;
		}
		// A rich-media ad gets AdRMWebView with its listener; any other ad gets a plain WebView
		// with this adapter's client.
		if (customData.isRm) {
			htmlWebView = new AdRMWebView(activity, new PublicCustomRmListener(this));
		} else {
			htmlWebView = new WebView(activity);
			htmlWebView.setWebViewClient(new PublicCustomWebViewClient(this, (byte) 0));
		}
		htmlWebView.getSettings().setJavaScriptEnabled(true);
		htmlWebView.setHorizontalScrollBarEnabled(false);
		htmlWebView.setVerticalScrollBarEnabled(false);
		// The touch listener on the whole view is what turns taps into clicks.
		htmlWebView.setOnTouchListener(new PublicCustomClickAreaListener(this));
		if (customData.isRm || customData.type == CUSTOM_TYPE_HTML) {
			// Inline HTML in adText wins over loading ad_res_url.
			if (!TextUtils.isEmpty(customData.adText)) {
				htmlWebView.loadDataWithBaseURL(null, customData.adText, "text/html", "UTF-8", null);
			} else {
				htmlWebView.loadUrl(customData.ad_res_url);
			}
		} else {
			// The image is stretched to fill the view. An icon ad instead shows the icon at full
			// height on the left, followed by the text.
			String image = "<img src=\"" + customData.imageLink + "\" width=\"100%\" height=\"100%\"/>";
			if (customData.type == CUSTOM_TYPE_ICON) {
				image = "<img src=\"" + customData.iconLink + "\" height=\"100%\" align=\"left\"/>" + customData.adText;
			}
			htmlWebView.loadDataWithBaseURL(null, "<html><body style=\"margin:0;padding:0\">" + image + "</body></html>",
					"text/html", "UTF-8", null);
			// Only the image and icon path posts the start task.
			mainHandler.post(new PublicCustomStartTask(this));
		}
		// A close button is added only when the ad is not full screen and ad_res_closable is
		// exactly 1.
		if (configCenter.getAdType() != AdTargeting.GETINFO_FULLSCREEN_AD && customData.ad_res_closable == 1) {
			TextView close = new TextView(activity);
			close.setText("关闭");
			close.setTextColor(Color.WHITE);
			close.setBackgroundColor(0x99000000);
			close.setOnTouchListener(new PublicCustomCloseListener(this));
			// WebView is an AbsoluteLayout, so these params pin the button at the top-left corner,
			// 0,0.
			htmlWebView.addView(close, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
			closeLayout = close;
			if (customData.ach > 0) {
				// An alpha change from 1 to 1 leaves the look unchanged; the animation only serves
				// as a delay of ach seconds, for example 5 gives 5000 ms, after which its listener
				// acts.
				Animation animation = new AlphaAnimation(1f, 1f);
				animation.setDuration(customData.ach * 1000L);
				animation.setAnimationListener(new PublicCustomAnimationListener(this));
				close.startAnimation(animation);
			}
		}
	}

	/** UI thread: the video goes into the host's view and becomes ready once prepared. */
	private void loadVideo() {
		ViewGroup container = configCenter.getView();
		// With no host view or no video URL, failure is reported at once.
		if (container == null || TextUtils.isEmpty(customData.ad_res_url)) {
			notifyResult(false, null);
			return;
		}
		// Stays true until startVideo runs.
		firstLoad = true;
		uiHandler = new PublicCustomCountdownHandler(this);
		videoView = new VideoView(activity);
		videoCoverView = new TextView(activity);
		videoCoverView.setTextColor(Color.WHITE);
		videoCoverView.setVisibility(View.GONE);
		videoView.setOnPreparedListener(new PublicCustomVideoPreparedListener(this));
		videoView.setOnCompletionListener(new PublicCustomVideoCompletionListener(this));
		videoView.setOnErrorListener(new PublicCustomVideoErrorListener(this));
		videoView.setOnTouchListener(new PublicCustomVideoClickListener(this));
		// A copy kept by an earlier show plays from the file; otherwise it streams while one is kept.
		localVideoPath = activity.getCacheDir() + "/" + AdUtilTool.getMd5(customData.ad_res_url);
		// The file exists only after a complete download, because downloadFile renames it into
		// place last.
		if (new File(localVideoPath).exists()) {
			videoView.setVideoPath(localVideoPath);
		} else {
			videoView.setVideoURI(Uri.parse(customData.ad_res_url));
			configInterface.getScheduler().schedule(
					new PublicCustomVideoDownloadTask(this, customData.ad_res_url, localVideoPath), 0, TimeUnit.SECONDS);
		}
		// The video fills the container, and the cover text sits above it, hidden until a listener
		// shows it.
		container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(videoCoverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Stores url at path; false when it could not. */
	static boolean downloadFile(String url, String path) {
		// Data is written to a .part file and renamed only at the end, so the final path never
		// holds a half download.
		File part = new File(path + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// TIMEOUT_TIME is used in milliseconds for the connect and for each read.
			conn.setConnectTimeout(TIMEOUT_TIME);
			conn.setReadTimeout(TIMEOUT_TIME);
			// Any status other than 200 returns false before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return part.renameTo(new File(path));
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "PublicCustom download err:" + e);
			// On any error, the partial file is removed so the next attempt starts clean.
			part.delete();
			return false;
		}
	}

	/**
	 * The splash form: keeps the image and the values the cached splash (adview.SplashAd) reads
	 * under the name cacheKey, for the next start.
	 */
	void downloadBitmap(String url, String cacheKey) {
		// The image goes into the app's data directory, named by the MD5 of cacheKey.
		boolean saved = downloadFile(url,
				"/data/data/" + GetUserInfo.getPackageName(activity) + "/" + AdUtilTool.getMd5(cacheKey));
		// Values are stored only alongside a saved image. commit writes them before the result is
		// reported.
		if (saved) {
			SharedPreferences.Editor editor = activity.getSharedPreferences(cacheKey, Context.MODE_PRIVATE).edit();
			editor.putString("ade", customData.ade);
			editor.putString("link", customData.link);
			editor.putString("nid", getRation().nid);
			editor.putInt("type", getRation().type);
			editor.putString("country", configCenter.getCountryCode());
			editor.putString("adt", customData.adt);
			editor.putString("iurl", customData.impUrlStrings);
			editor.putString("curl", customData.clickUrlStrings);
			editor.commit();
		}
		// The outcome is reported whether or not the save worked.
		notifyResult(saved, null);
	}

	private int[] getAdSize() {
		try {
			// ad_size is "width,height", for example "300,250", and each number is converted with
			// the density. Any failure, such as a null value, one number or non-digits, falls back
			// below.
			String[] wh = customData.ad_size.split(",");
			return new int[] { AdScreenCalc.convertToScreenPixels(Integer.parseInt(wh[0].trim()), density),
					AdScreenCalc.convertToScreenPixels(Integer.parseInt(wh[1].trim()), density) };
		} catch (Exception e) {
			if (configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
				int[] screen = AdScreenCalc.getWidthAndHeight(activity);
				// A full-screen ad takes three quarters of the screen, for example 1080x1920 gives
				// 810x1440.
				return new int[] { screen[0] * 3 / 4, screen[1] * 3 / 4 };
			}
			// Any other ad falls back to 320x50 converted with the density.
			return new int[] { AdScreenCalc.convertToScreenPixels(320, density),
					AdScreenCalc.convertToScreenPixels(50, density) };
		}
	}

	/**
	 * A click opens customData.link as launchType says (0 the browser, else the in-app AdWebView,
	 * which counts it when the page comes up); linkType 2 downloads it. A ration cc of "/1?" is a
	 * close: only reported.
	 */
	void handleClick() {
		if (activity == null || customData == null) {
			return;
		}
		// A ration cc of "/1?" marks a close. A copy of the ration is reported, and cc is cleared
		// on the live ration so later clicks take the normal path.
		if ("/1?".equals(getRation().cc)) {
			final Ration ration = getRation().clone();
			getRation().cc = "";
			new Thread(new Runnable() {
				@Override
				public void run() {
					ClickCounter.countClick(configInterface, ration);
				}
			}).start();
			return;
		}
		if (customData.linkType == 2) {
			if (configInterface.getDownloadIsShowDialog()) {
				// The dialog is in Chinese when the country code is cn, and in English otherwise.
				boolean cn = "cn".equalsIgnoreCase(configCenter.getCountryCode());
				new AlertDialog.Builder(activity).setTitle(cn ? "提示" : "Message")
						.setMessage(cn ? "确定要下载吗?" : "Are you sure you want to download?")
						.setPositiveButton(cn ? "确认" : "OK", new PublicCustomDownloadListener(this))
						.setNegativeButton(cn ? "取消" : "Cancel", new PublicCustomCancelListener()).show();
			} else {
				// Without a dialog, the download listener is called directly as if OK were
				// pressed, with a null dialog.
				new PublicCustomDownloadListener(this).onClick(null, DialogInterface.BUTTON_POSITIVE);
			}
			return;
		}
		// When the in-app view opens, counting waits for onPageComplete. A launchType of 0, or a
		// false result from openAdWebView, falls through to the browser.
		if (customData.launchType != 0 && AdAdapterRegistry.openAdWebView(activity, this, customData.link)) {
			return;
		}
		try {
			// The click is counted only after startActivity returns; if no app can open the link,
			// the error is logged and nothing is counted.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customData.link)));
			sendClickCount();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "PublicCustom open link err:" + e);
		}
	}

	/** Counts the click with the core (the report carries the ration's cc) and pings clickUrls once. */
	void sendClickCount() {
		// Both cores are held weakly; the click is counted with whichever is still alive, or with
		// both.
		AdCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		AdInterstitialCore interstitialCore = adsMogoInterstitialCoreReference == null ? null
				: adsMogoInterstitialCoreReference.get();
		if (interstitialCore != null) {
			interstitialCore.countClick(getRation());
		}
		// Core counting happens on every call, but the clickUrls ping happens only on the first.
		if (!clickReported && customData != null) {
			clickReported = true;
			new S2sLoadUrlThread(customData.clickUrls).start();
		}
	}

	void sendTouchPoint(int x, int y) {
		new PublicCustomClickTrackThread(this, x, y).start();
	}

	void startCountService(int type) {
		L.d("AdsMOGO SDK", "PublicCustom count service, type:" + type);
		Intent intent = new Intent(activity, CountService.class);
		intent.putExtra("pkg", customData.cpapkg);
		intent.putExtra("iurl", customData.cpaiurl);
		intent.putExtra("rurl", customData.cparurl);
		activity.startService(intent);
	}

	/** Tells the server this device has taken the app, so it is not offered again. */
	void checkRepeatApp() {
		// The URL carries the device ID, the ad's package pn and the MAC-based ID. The request
		// runs on its own thread, and only its status is logged.
		final String url = AdRequestDomain.firstCusDomain + domain + String.format(AdRequestDomain.urlCheckApp,
				GetUserInfo.getDeviceID(activity), customData.pn, GetUserInfo.getIDByMAC(activity));
		new Thread(new Runnable() {
			@Override
			public void run() {
				L.i("AdsMOGO SDK", "check app:" + url + " StatusCode:" + new AdNetWorkHelper().getStatusCodeByGetType(url));
			}
		}).start();
	}

	void notifyReady() {
		// The ready listener is called once and then dropped, and only while the activity is
		// alive.
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()) {
			setReadyed(true);
			if (adsMogoReadyCoreListener != null) {
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(getRation().name) ? "补余" : getRation().name);
			}
			adsMogoReadyCoreListener = null;
		}
	}

	void notifyResult(boolean isSuccess, ViewGroup view) {
		shoutdownTimer();
		// A finished activity or a used listener means nothing is reported, though the timer is
		// still stopped.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			int adType = configCenter.getAdType();
			// A splash pings its impressions when SplashAd shows it.
			if (adType != AdTargeting.GETINFO_SPLASH_AD) {
				new S2sLoadUrlThread(customData.impUrls).start();
			}
			// Banner and defined ads also report their pixel size from getAdSize.
			if (adType == AdTargeting.GETINFO_PHONE_BANNER_AD || adType == AdTargeting.GETINFO_DEFINED_AD) {
				int[] size = getAdSize();
				adsMogoCoreListener.requestAdSuccess(view, getRation().type, size[0], size[1]);
			} else {
				adsMogoCoreListener.requestAdSuccess(view, getRation().type);
			}
		}
		// The listener is dropped, so a timeout after a success, or any second report, does
		// nothing.
		adsMogoCoreListener = null;
	}

	/** The video ended: the core is told of the end and of the close. */
	void notifyInterstitialClosed() {
		// The play-end listener is called at most once.
		if (adsMogoCorePlayEndListener != null) {
			adsMogoCorePlayEndListener.playEnd();
			adsMogoCorePlayEndListener = null;
		}
		sendMogoCloseed();
	}

	void setVideoActive(boolean active) {
		videoStarted = active;
		videoEnded = !active;
		// Stopping removes any pending message 1 from the countdown handler.
		if (!active && uiHandler != null) {
			uiHandler.removeMessages(1);
		}
	}

	void setVideoCover(TextView cover) {
		videoCoverView = cover;
	}

	void setVideoPaused(boolean paused) {
		if (paused) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	/** Starting runs the countdown (ProgressPollThread) for as long as it stays started. */
	void setVideoStarted(boolean started) {
		videoStarted = started;
		if (started) {
			videoEnded = false;
			// Each start launches a new poll thread.
			new ProgressPollThread(this).start();
		}
	}

	@Override
	public void startVideo() {
		super.startVideo();
		if (videoView != null) {
			// A video reports success when playback starts, not when it is prepared.
			firstLoad = false;
			videoView.start();
			setVideoStarted(true);
			notifyResult(true, null);
		}
	}

	@Override
	public void PauseVideo() {
		if (videoView != null) {
			setVideoPaused(true);
		}
	}

	@Override
	public void ResumeVideo() {
		if (videoView != null) {
			setVideoPaused(false);
		}
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// This needs the view built by showAd; without it, nothing is shown and nothing is
		// reported.
		if (activity == null || activity.isFinishing() || htmlWebView == null) {
			return;
		}
		if (customData.isRm) {
			fullScreenController = new RmCloseHelper(activity);
			fullScreenController.setAdapter(this);
			// The cast holds because isRm ads are built as AdRMWebView. The helper draws its close
			// button only when the ad does not use its own.
			fullScreenController.setContent(htmlWebView, !((AdRMWebView) htmlWebView).getUseCustomClose());
			fullScreenController.show();
		} else {
			// A non-rich-media ad is shown in a dialog sized by getAdSize.
			int[] size = getAdSize();
			fullScreenDialog = new ShowFullScreenDialog(activity);
			fullScreenDialog.setAdAdapter(this);
			fullScreenDialog.showFullAdDialog(htmlWebView, true, size[0], size[1]);
		}
		// Success is reported only after the ad is on screen.
		notifyResult(true, null);
	}

	@Override
	public void closeInterstitialAD() {
		if (fullScreenDialog != null) {
			fullScreenDialog.closeDialog();
		}
		if (fullScreenController != null) {
			fullScreenController.close();
		}
	}

	@Override
	public boolean onClickCloseButton() {
		AdInterstitialCore core = adsMogoInterstitialCoreReference == null ? null : adsMogoInterstitialCoreReference.get();
		// Returns false when there is no live interstitial core.
		return core != null && core.onClickCloseButton();
	}

	@Override
	public void sendMogoCloseed() {
		// The closed listener is called at most once; sendMogoAutomaticCloseed shares it, so only
		// the first of the two reports is delivered.
		shoutdownTimer();
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			adsMogoInterstitialCloseedListener = null;
		}
	}

	@Override
	public void sendMogoAutomaticCloseed() {
		shoutdownTimer();
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
			adsMogoInterstitialCloseedListener = null;
		}
	}

	@Override
	public void onPageComplete() {
		// Reached once the in-app page loads, which is when an in-app click gets counted.
		sendClickCount();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "PublicCustom time out");
		notifyResult(false, null);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		// Only clears the started flag; the views stay in place.
		videoStarted = false;
	}
}
