/*
 * Runs s2s interstitials through AdInterstitial under Robolectric, with StubServer answering the
 * config and ad requests. Each test serves a config and an answer, and start() waits until an
 * AdItlAdapter has built its web view. The test then drives that view's WebViewClient, the show
 * dialog and the browser activity by hand, and checks the Listener counts and the URLs the server
 * saw. Every test uses its own app id, so the paths it asserts on hold only its own requests.
 */
package com.selvevik.ad.adp.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.adview.RmCloseHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;
import com.selvevik.ad.mriad.view.AdRMWebView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StubServer;

/** The s2s interstitial (ration type 2000) in an AdInterstitial, as a host app shows it. */
@RunWith(RobolectricTestRunner.class)
public class AdItlAdapterTest {

	/**
	 * Counts the callbacks the tests assert on; the other callbacks do nothing, and both
	 * int-returning ones answer 600.
	 */
	static class Listener implements AdInterstitialListener {
		int ready, failed, clicks, closed;
		public int onInterstitialFailed() { failed++; return 600; }
		public void onInterstitialReadyed(String name) { ready++; }
		public void onInterstitialStartReady(String name) { }
		public void onInterstitialClickAd(String name) { clicks++; }
		public boolean onInterstitialClickCloseButtonAd() { return false; }
		public void onInterstitialCloseAd(boolean automatic) { closed++; }
		public View onInterstitialGetView() { return null; }
		public int onInterstitialSucceed(String name) { return 600; }
		public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platform) { return null; }
		public void onInterstitialRealClickAd(String name) { }
	}

	/**
	 * Config and ad answers are put under every one of these suffixes, so the result does not
	 * depend on which host the SDK asks.
	 */
	private static final String TLDS[] = { "com", "org", "mobi", "net" };
	private StubServer server;
	private Activity activity;
	private Listener listener = new Listener();
	private AdInterstitial interstitial;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// Static caches outlive a test: a config cached in memory, or an adapter left in
		// mogoAdapterList, would be reused or found by start() instead of this test's own.
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device is on wifi (Robolectric's default network has no type name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		// Stopped after each test; setUp makes a new server for the next one.
		server.stop();
	}

	/** Serves a config of s2s rations with the given keys, and the answer every one of them gets. */
	private void serve(String appid, String answer, String... keys) {
		// Joins one JSON ration per key, comma-separated; keys k1,k2 give rations n-k1 and n-k2,
		// both type 2000 with weight 50 and priority 1.
		StringBuilder rations = new StringBuilder();
		for (String key : keys) {
			rations.append(rations.length() == 0 ? "" : ",").append("{\"nid\":\"n-" + key
					+ "\",\"type\":2000,\"weight\":50,\"priority\":1,\"name\":\"s2s\",\"key\":\"" + key + "\"}");
		}
		for (String tld : TLDS) {
			server.put("cfg.adsmogo." + tld, "/cf/" + appid + "/128/us/", "{\"extra\":{\"ib\":1},\"rations\":[" + rations + "]}");
			// Every ration gets the same answer, so with two keys a broken answer fails both.
			server.put("api2.adsmogo." + tld, "/ad/320/" + appid + "/2000", answer);
		}
	}

	/**
	 * Polls up to 200 times, idling the main looper so posted callbacks run and sleeping 50 ms
	 * between checks, about ten seconds in all; the final check is returned for assertTrue.
	 */
	private static boolean waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return done.call();
	}

	private AdItlAdapter start(String appid) throws Exception {
		interstitial = new AdInterstitial(activity, appid);
		interstitial.setAdInterstitialListener(listener);
		// A one-slot array, since the lambda may only capture effectively final locals.
		final AdItlAdapter[] found = { null };
		assertTrue(waitFor(() -> {
			// Iterates a snapshot of the shared list; an adapter counts only once its web view
			// exists, and if several match the last one wins.
			for (Object a : AdAdapter.mogoAdapterList.toArray()) {
				if (a instanceof AdItlAdapter && ((AdItlAdapter) a).webView != null) {
					found[0] = (AdItlAdapter) a;
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the in-app browser the click started and lets its page finish. */
	private static void finishPage(Intent browser) throws Exception {
		// Robolectric loads no real page, so onPageFinished is called by hand on the browser's web
		// view; in the tests the click report follows this call.
		android.webkit.WebView page = (android.webkit.WebView) field(Robolectric.buildActivity(AdWebView.class, browser).setup().get(), "webView");
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://x/land");
	}

	/**
	 * The %d fills la_type: 0 opens the in-app browser and 1 the outside one, as the tests show.
	 * sid s9 appears in the click report path, and imp_url and clk_url are the pings the tests
	 * count.
	 */
	private static final String HTML_AD = "<MogoADJson><ad_html>&lt;a href='http://x/land'&gt;ad&lt;/a&gt;</ad_html>"
			+ "<la_type>%d</la_type><wh>300,250</wh><sid>s9</sid><imp_url><url>http://api2.adsmogo.com/imp1</url></imp_url>"
			+ "<clk_url><url>http://api2.adsmogo.com/clk1</url></clk_url></MogoADJson>";

	@Test
	public void htmlAdShowsPingsAndCountsItsClickOnce() throws Exception {
		serve("itlhtml", String.format(HTML_AD, 0), "k1");
		AdItlAdapter adapter = start("itlhtml");
		assertEquals(1, server.requests("/ad/320/itlhtml/2000").size());
		// The ad request body carries the ration's key as P01.
		assertTrue(server.requests("/ad/320/itlhtml/2000").get(0).body.contains("P01=k1"));

		WebViewClient client = shadowOf(adapter.webView).getWebViewClient();
		// Finishing the page is what makes the HTML ad ready, and nothing loads it in Robolectric.
		client.onPageFinished(adapter.webView, "about:blank");
		assertEquals(1, listener.ready);
		assertTrue(interstitial.getInterstitialAdStart());

		interstitial.showInterstitialAD();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Same root view: the web view sits inside the dialog's window.
		assertSame(dialog.getWindow().getDecorView(), adapter.webView.getRootView());
		// The imp_url ping is awaited rather than asserted at once, since it may arrive later.
		assertTrue(waitFor(() -> server.requests("/imp1").size() == 1));

		// A click opens the in-app browser with the link, pings clk_url; the browser's page counts it.
		assertTrue(client.shouldOverrideUrlLoading(adapter.webView, "http://x/land"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebView.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://x/land", browser.getStringExtra("link"));
		assertTrue(waitFor(() -> server.requests("/clk1").size() == 1));
		finishPage(browser);
		// The click report path is /clk/320/<appid>/<sid>/2000, here with sid s9.
		assertTrue(waitFor(() -> server.requests("/clk/320/itlhtml/s9/2000").size() == 1));
		assertEquals(1, listener.clicks);

		// A second click: browser and clk_url again, no second click report.
		client.shouldOverrideUrlLoading(adapter.webView, "http://x/land");
		finishPage(shadowOf(activity).getNextStartedActivity());
		assertTrue(waitFor(() -> server.requests("/clk1").size() == 2));
		// A negative check needs time: this gives a second click report, had one been sent, 300 ms
		// to arrive.
		Thread.sleep(300);
		assertEquals(1, server.requests("/clk/320/itlhtml/s9/2000").size());
		assertEquals(1, listener.clicks);
	}

	@Test
	public void outsideLinkOpensTheBrowserAndCounts() throws Exception {
		serve("itlout", String.format(HTML_AD, 1), "k1");
		AdItlAdapter adapter = start("itlout");
		WebViewClient client = shadowOf(adapter.webView).getWebViewClient();
		client.onPageFinished(adapter.webView, "about:blank");
		interstitial.showInterstitialAD();
		// With la_type 1 the link goes out in an ACTION_VIEW intent, and the click is reported
		// without any page finishing.
		client.shouldOverrideUrlLoading(adapter.webView, "http://x/land");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://x/land", view.getDataString());
		assertTrue(waitFor(() -> server.requests("/clk/320/itlout/s9/2000").size() == 1));
		assertEquals(1, listener.clicks);
	}

	@Test
	public void loadCallbacksMakeTheAdReadyNotClicks() throws Exception {
		serve("itljs", "<MogoADJson><ad_html>&lt;img onload=\"location='adsmogo://www.adsmogo.example?action=load'\"&gt;</ad_html>"
				+ "<wh>300,250</wh></MogoADJson>", "k1");
		AdItlAdapter adapter = start("itljs");
		WebViewClient client = shadowOf(adapter.webView).getWebViewClient();
		client.onPageFinished(adapter.webView, "about:blank");
		assertEquals(0, listener.ready);
		client.shouldOverrideUrlLoading(adapter.webView, "adsmogo://www.adsmogo.example?action=load");
		assertEquals(1, listener.ready);
		// The load callback opens no activity and is not counted as a click.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void richMediaShowsInItsCloseDialogAndCloses() throws Exception {
		for (String tld : TLDS) {
			// The rich-media page that the answer's ad_url points to.
			server.put("api2.adsmogo." + tld, "/rm/page.html", "<script src=\"mraid.js\"></script><p>rich</p>");
		}
		serve("itlrm", "<MogoADJson><rm>1</rm><ad_url>http://api2.adsmogo.com/rm/page.html</ad_url><wh>320,480</wh>"
				+ "<sid>s9</sid><imp_url><url>http://api2.adsmogo.com/imp1</url></imp_url></MogoADJson>", "k1");
		AdItlAdapter adapter = start("itlrm");
		// rm 1 with a page that could be fetched gives an AdRMWebView.
		assertTrue(adapter.webView instanceof AdRMWebView);
		shadowOf(adapter.webView).getWebViewClient().onPageFinished(adapter.webView, "http://api2.adsmogo.com/rm/page.html");
		assertEquals(1, listener.ready);

		interstitial.showInterstitialAD();
		// Kept before closing, to check that a second close is ignored.
		RmCloseHelper helper = adapter.rmCloseHelper;
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(dialog.getWindow().getDecorView(), adapter.webView.getRootView());
		assertTrue(waitFor(() -> server.requests("/imp1").size() == 1));

		// A touch on the rich media is the click.
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is enough for the click callback.
		adapter.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, listener.clicks);

		// The close button (the ad does not draw its own).
		ViewGroup layout = (ViewGroup) adapter.webView.getParent();
		// Child 1 of the web view's parent is the close button the SDK adds; closing hides the
		// dialog and calls onInterstitialCloseAd once.
		layout.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, listener.closed);
		// Closing again through the helper gives no second close callback.
		helper.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, listener.closed);
	}

	@Test
	public void answerWithoutItsRichPageOrSizeNeverCrashes() throws Exception {
		// The rich-media page cannot be fetched: a plain view loads ad_url itself.
		serve("itlrmgone", "<MogoADJson><rm>1</rm><ad_url>http://api2.adsmogo.com/rm/gone.html</ad_url></MogoADJson>", "k1");
		AdItlAdapter adapter = start("itlrmgone");
		assertFalse(adapter.webView instanceof AdRMWebView);
		assertEquals("http://api2.adsmogo.com/rm/gone.html", shadowOf(adapter.webView).getLastLoadedUrl());

		// An ad with no size is ready, but cannot be laid out: showing it fails instead.
		AdAdapter.mogoAdapterList.clear();
		// The same HTML ad with its wh element removed.
		serve("itlnowh", String.format(HTML_AD, 0).replace("<wh>300,250</wh>", ""), "k1");
		adapter = start("itlnowh");
		shadowOf(adapter.webView).getWebViewClient().onPageFinished(adapter.webView, "about:blank");
		assertEquals(1, listener.ready);
		interstitial.showInterstitialAD();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void videoBecomesReadyPlaysAndItsEndReachesTheCore() throws Exception {
		// Served as the video file that the answer's ad_res url names.
		server.put("api2.adsmogo.com", "/v.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		serve("itlvideo", "<MogoADJson><sid>s9</sid><ad_res><type>8</type><closable>1</closable><ext>mp4</ext>"
				+ "<url>http://api2.adsmogo.com/v.mp4</url></ad_res></MogoADJson>", "k1");
		interstitial = new AdInterstitial(activity, "itlvideo");
		interstitial.setAdInterstitialListener(listener);
		// This ad becomes ready without any web view being driven, so the test waits on the
		// listener instead of calling start().
		assertTrue(waitFor(() -> listener.ready == 1));
		interstitial.showInterstitialAD();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebView.class.getName(), intent.getComponent().getClassName());
		AdWebView page = Robolectric.buildActivity(AdWebView.class, intent).setup().get();
		VideoView video = (VideoView) field(page, "videoView");
		// The close at 12500 ms of a 15000 ms video is reported to /exmet.ashx with vt=12, which
		// is 12500 ms in whole seconds, and reaches the listener as one close.
		shadowOf(video).setDuration(15000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(12500);
		((View) field(page, "closeButton")).performClick();
		assertTrue(waitFor(() -> server.requests("vt=12").size() == 1));
		assertTrue(server.requests("vt=12").get(0).uri.startsWith("/exmet.ashx"));
		assertEquals(1, listener.closed);
	}

	@Test
	public void brokenOrEmptyAnswerFailsOverToTheNextRation() throws Exception {
		// rm x cannot be read, so each ration fails in turn: k1 and k2 are each asked once, then
		// onInterstitialFailed comes once.
		serve("itlbroken", "<MogoADJson><rm>x</rm></MogoADJson>", "k1", "k2");
		interstitial = new AdInterstitial(activity, "itlbroken");
		interstitial.setAdInterstitialListener(listener);
		assertTrue(waitFor(() -> listener.failed == 1));
		assertEquals(2, server.requests("/ad/320/itlbroken/2000").size());
		String bodies = server.requests("/ad/320/itlbroken/2000").toString();
		assertTrue(bodies.contains("P01=k1") && bodies.contains("P01=k2"));
		assertEquals(0, listener.ready);

		// An empty answer fails too; the same listener is reused, so its failed count goes from 1
		// to 2.
		serve("itlempty", "", "k1");
		new AdInterstitial(activity, "itlempty").setAdInterstitialListener(listener);
		assertTrue(waitFor(() -> listener.failed == 2));
	}
}
