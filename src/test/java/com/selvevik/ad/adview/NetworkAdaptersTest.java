/*
 * Drives each network adapter end to end under Robolectric. A StubServer serves the config on
 * every config host suffix and each network's answers, and a banner or interstitial is built on a
 * real Activity. The test then drains the main looper until an adapter has loaded its WebView.
 * Helpers play the renderer (page finished) and the user (taps), then check what comes back to the
 * server: the impression report, beacons, tracking and the click. The helpers share the fields and
 * the static AdAdapter.mogoAdapterList, which setUp clears so searches only see this test's
 * adapters.
 */
package com.selvevik.ad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** The ad-network adapters AdChina (21), Adfonic (70), Fractal (50) and LmMob (46) in a banner, LmMob also in an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
	private StubServer server;
	/**
	 * Drives the activity lifecycle: created in setUp, then moved to started, resumed and visible
	 * by banner() after the layout is set, or to resumed by setup() in the interstitial test.
	 */
	private org.robolectric.android.controller.ActivityController<Activity> controller;
	private Activity activity;
	/**
	 * Set only by banner(), so it stays null in the interstitial test and tearDown skips stopping
	 * a core there.
	 */
	private AdLayout layout;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// The adapter list is static and outlives a test, so without clearing it loaded() and
		// adapterOf() could match adapters left by an earlier test.
		AdAdapter.mogoAdapterList.clear();
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (layout != null && layout.adCore != null) {
			// The core is stopped before the server, so its rounds end while the server still
			// answers.
			layout.adCore.stop();
		}
		server.stop();
		// TIMEOUT_TIME is static, so it is reset to 15000 to keep any change from carrying into
		// the next test.
		AdAdapter.TIMEOUT_TIME = 15000;
	}

	/**
	 * Polls up to 600 times, each draining the main looper and then sleeping 25 ms, so about 15 s
	 * in all. The last assert uses every request the server got as its message, so a wait that
	 * fails shows what the code did ask.
	 */
	private void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(server.requests().toString(), condition.getAsBoolean());
	}

	/** Serves the config and shows a banner of it, as a host app does. */
	private void banner(String appid, String rations) {
		// Puts the same config under all four host suffixes so any one the loader tries answers.
		// The path is /cf/<appid>/2/us/, with 2 the banner ad type and us the country.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/cf/" + appid + "/2/us/", "{\"extra\":{\"cycleTime\":1},\"rations\":[" + rations + "]}");
		}
		layout = new AdLayout(activity, appid);
		// The layout is the content view before the lifecycle moves on, so the resume and visible
		// steps reach it.
		activity.setContentView(layout);
		controller.start().resume().visible();
		// Robolectric's window stays GONE: play the window manager's part
		layout.dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
	}

	/**
	 * Builds one JSON ration. Priority is 1 when weight is 0, else 0: ration("f2", 50, 0, "pid2",
	 * 1000) gives weight 0 and priority 1, so it is never the weighted first pick and only serves
	 * as the fallback. The key goes through JSONObject.quote, so a JSON key nests as a string.
	 */
	private static String ration(String nid, int type, int weight, String key, int timeOut) {
		return String.format("{\"nid\":\"%s\",\"type\":%d,\"weight\":%d,\"priority\":%d,\"timeOut\":%d,\"key\":%s}",
				nid, type, weight, weight == 0 ? 1 : 0, timeOut, org.json.JSONObject.quote(key));
	}

	/** The adapter of that class the core asked last, once its ad is loaded in its WebView. */
	private WebView loaded(Class<?> adapterClass, AdAdapter notThis) throws Exception {
		// A one-element array lets the lambda hand its match out.
		AdAdapter[] found = new AdAdapter[1];
		until(() -> {
			// Iterates a snapshot of the static list rather than the list itself.
			for (Object a : AdAdapter.mogoAdapterList.toArray()) {
				// Later matches overwrite earlier ones, so found[0] ends as the last match in list
				// order. A null webView means that adapter has not loaded yet, and notThis skips
				// an adapter already returned.
				if (a.getClass() == adapterClass && a != notThis && webViewOf(a) != null) {
					found[0] = (AdAdapter) a;
				}
			}
			return found[0] != null;
		});
		return webViewOf(found[0]);
	}

	private static WebView webViewOf(Object adapter) {
		try {
			// getDeclaredField looks only at the adapter's own class, so an adapter without its
			// own webView field makes this throw, wrapped as a RuntimeException.
			Field field = adapter.getClass().getDeclaredField("webView");
			field.setAccessible(true);
			return (WebView) field.get(adapter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static AdAdapter adapterOf(WebView webView) throws Exception {
		// Returns the listed adapter that owns this exact WebView instance, or null when none
		// does.
		for (Object a : AdAdapter.mogoAdapterList.toArray()) {
			if (webViewOf(a) == webView) {
				return (AdAdapter) a;
			}
		}
		return null;
	}

	/**
	 * Plays the renderer: the page finished. The ad is then on the banner with the network's
	 * type, and the core reports its impression.
	 */
	private WebViewClient shown(WebView webView, int type) throws Exception {
		// Robolectric's WebView renders nothing, so the page-finished callback is invoked by hand
		// on the adapter's own client.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, null);
		// Waits until both hold: the WebView is attached to the banner, and exactly one
		// /exmet.ashx request has arrived.
		until(() -> webView.getParent() == layout && server.requests("/exmet.ashx").size() == 1);
		assertEquals(type, layout.adCore.getCurrentAdType());
		return client;
	}

	/** Two taps on the ad: each opens the in-app browser on the click url; one click is counted. */
	private void clickedTwice(WebView webView, WebViewClient client, String tapped, String clickUrl) throws Exception {
		// Each tap must be taken by the adapter (true) rather than loaded in the WebView. It must
		// start an activity whose "link" extra is the click url, and that intent is then built as
		// an AdWebView whose page is finished.
		for (int i = 0; i < 2; i++) {
			assertTrue(client.shouldOverrideUrlLoading(webView, tapped));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(clickUrl, intent.getStringExtra("link"));
			AdWebView browser = Robolectric.buildActivity(AdWebView.class, intent).setup().get();
			shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, clickUrl);
		}
		until(() -> server.requests("/clk/320/").size() == 1);
		// Once the first click request is in, the 300 ms wait gives a second one time to arrive,
		// so the assert checks that the second tap is not counted again.
		Thread.sleep(300);
		assertEquals(1, server.requests("/clk/320/").size());
	}

	private static String data(WebView webView) {
		// The HTML the adapter last passed to loadDataWithBaseURL.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fractalPostsItsRequestShowsTheAdAndFailsOverOnBrokenAnswerAndTimeout() throws Exception {
		// Empty adcontents is the broken answer that makes both rations of the first round fail.
		server.put("www.admarket.mobi", "/ftad/apiadreq", "{\"ftad\":{\"adcontents\":{}}}");
		banner("appf", ration("f1", 50, 100, "pid1", 1000) + "," + ration("f2", 50, 0, "pid2", 1000));
		// A broken answer fails over to the next ration; when the round is used up, the blank report.
		until(() -> server.requests("/blank.ashx").size() == 1);
		// Both rations were asked in the first round, pid1 (the weighted pick) before pid2 (the
		// fallback).
		List<StubServer.Request> asked = server.requests("www.admarket.mobi/ftad/apiadreq");
		assertEquals(2, asked.size());
		assertEquals("POST", asked.get(0).method);
		// The body is form-encoded, so the commas in the type lists arrive as %2C.
		assertTrue(asked.get(0).body, asked.get(0).body.startsWith("version=2.0&pid=pid1&adtype=1%2C2%2C3&adclicktype=1%2C2%2C3%2C4&devicename="));
		// The appid is sent as the udid.
		assertTrue(asked.get(1).body.contains("&udid=appf&mac="));
		assertTrue(asked.get(1).body.contains("pid=pid2"));

		// Replaced only after the blank report, so the first round saw only the broken answer.
		server.put("www.admarket.mobi", "/ftad/apiadreq", "{\"ftad\":{\"adcontents\":{\"adcontent\":[{\"adviewparam1\":\"\",\"adviewparam2\":\"\","
				+ "\"adviewurl1\":\"http://www.admarket.mobi/ad.png\",\"adviewurl2\":\"\",\"adclicktype\":\"2\",\"adclickslogan\":\"\","
				+ "\"adclickurl1\":\"http://www.admarket.mobi/c1\",\"adclickurl2\":\"http://www.admarket.mobi/c2\",\"adclickurl3\":\"\","
				+ "\"adviewtype\":3,\"adtitle\":\"t\",\"beacon\":\"http://www.admarket.mobi/beacon\",\"addesc\":\"\"}]}}}");
		// Next round: the first ad's page never finishes, so its timer fails it over to the next.
		WebView first = loaded(FXrXaXcXtXaXlAdapterClass(), null);
		// The first adapter's page holds the image url from the answer.
		assertTrue(data(first).contains("src='http://www.admarket.mobi/ad.png'"));
		// Passing the first adapter as notThis makes loaded wait for a second adapter of the same
		// class. That adapter comes from the failover after the first page never finishes within
		// the ration's 1000 timeOut.
		WebView second = loaded(FXrXaXcXtXaXlAdapterClass(), adapterOf(first));
		// 50 is the ration type the config gave this network.
		WebViewClient client = shown(second, 50);
		until(() -> server.requests("www.admarket.mobi/beacon").size() == 1);
		// The tapped url is unrelated to the ad, yet the browser gets adclickurl2; the answer's
		// adclicktype is "2".
		clickedTwice(second, client, "www.baidu.com", "http://www.admarket.mobi/c2");
	}

	@Test
	public void adfonicAsksForTheSlotAndShowsTheHtmlItGets() throws Exception {
		// An empty body for the "empty" slot is the failing first answer.
		server.put("adfonic.net", "/ad/empty", "");
		server.put("adfonic.net", "/ad/slot2", "<a href='http://adfonic.net/click'><img src='http://adfonic.net/ad.png'></a>");
		banner("appa", ration("a1", 70, 100, "empty", 0) + "," + ration("a2", 70, 0, "slot2", 0));
		// the empty answer fails over to the next ration
		WebView webView = loaded(Class.forName("com.selvevik.ad.adp.s2s.AXdXfXoXnXiXcAdapter"), null);
		// The request path ends with the ration key, and the query carries the user agent,
		// url-encoded from Mozilla/5.0.
		assertEquals(1, server.requests("adfonic.net/ad/empty?h.user-agent=Mozilla%2F5.0").size());
		// The page ends with the answer body exactly as served, so the adapter only adds markup
		// before it.
		assertTrue(data(webView).endsWith("<a href='http://adfonic.net/click'><img src='http://adfonic.net/ad.png'></a>"));
		WebViewClient client = shown(webView, 70);
		clickedTwice(webView, client, "http://adfonic.net/click", "http://adfonic.net/click");
	}

	/** Serves the answer once the round before has failed (its blank report is in). */
	private void nextRound(int blanks, String host, String path, String answer) throws Exception {
		// Swaps the answer only after exactly `blanks` blank reports, so the round before saw the
		// failing answer throughout.
		until(() -> server.requests("/blank.ashx").size() == blanks);
		server.put(host, path, answer);
	}

	@Test
	public void adChinaReadsAnIndentedXmlAnswerAndReportsItsTracking() throws Exception {
		// An answer with no type element fails both rations of the first round.
		server.put("amob.acs86.com", "/a.htm", "<ad><txt>no type</txt></ad>");
		banner("appc", ration("c1", 21, 100, "k1", 0) + "," + ration("c2", 21, 0, "k2", 0));
		// The second answer is indented XML with url-encoded fields. Its itu holds two impression
		// urls joined by |||.
		nextRound(1, "amob.acs86.com", "/a.htm", "<?xml version=\"1.0\"?>\n<ad>\n  <type>img</type>\n"
				+ "  <cu>http%3A%2F%2Famob.acs86.com%2Fclick</cu>\n  <rbu>http%3A%2F%2Famob.acs86.com%2Frb%3Fs%3D</rbu>\n"
				+ "  <itu>http%3A%2F%2Famob.acs86.com%2Fimp1|||http%3A%2F%2Famob.acs86.com%2Fimp2</itu>\n"
				+ "  <ctu>http%3A%2F%2Famob.acs86.com%2Fct</ctu>\n  <img>http%3A%2F%2Famob.acs86.com%2Fad.png</img>\n</ad>\n");
		// k2 is asked once only: as the fallback in the first round, since in the second round the
		// weighted pick c1 succeeds.
		assertEquals(1, server.requests("amob.acs86.com/a.htm?pv=1&sp=k2,0,0,0,0,1,1,10&stt=4&cb=").size());
		WebView webView = loaded(Class.forName("com.selvevik.ad.adp.s2s.AXdXCXhXiXnXaApiAdapter"), null);
		// The urls arrive decoded, and the image is given a fixed 320 by 48 size.
		assertTrue(data(webView).endsWith("<a href='http://amob.acs86.com/click'><img width='320' height='48' src='http://amob.acs86.com/ad.png'></img></a>"));
		WebViewClient client = shown(webView, 21);
		// The rbu url is requested with 2,0,0,0&ma=1.0.0 after it. Both itu urls are hit, and the
		// /imp prefix matches imp1 and imp2.
		until(() -> server.requests("amob.acs86.com/rb?s=2,0,0,0&ma=1.0.0").size() == 1
				&& server.requests("amob.acs86.com/imp").size() == 2);
		clickedTwice(webView, client, "http://amob.acs86.com/click", "http://amob.acs86.com/click");
		// The ctu tracking url is requested on the clicks.
		assertTrue(server.requests("amob.acs86.com/ct").size() > 0);
	}

	@Test
	public void lmMobBannerFailsOnStatusOrTypeAndShowsItsImage() throws Exception {
		// The key is a JSON object of account and unit; ration() quotes it into a string.
		String key = "{\"accountId\":\"acc\",\"adunit\":\"unit\"}";
		// A 500 status fails the first round.
		server.put("adserving.immob.cn", "/squeryad", "{\"statuscode\":500}");
		banner("appl", ration("l1", 46, 100, key, 0) + "," + ration("l2", 46, 0, key, 0));
		// The second round has status 200 but type 9, which fails as well.
		nextRound(1, "adserving.immob.cn", "/squeryad", "{\"statuscode\":200,\"type\":9,\"data\":{\"camp1\":{\"clickurl\":\"x\","
				+ "\"beacon\":{\"beaconnum\":0},\"content\":{}}}}");
		// The third round has type 2, an image and two beacons.
		nextRound(2, "adserving.immob.cn", "/squeryad", "{\"statuscode\":200,\"type\":2,\"data\":{\"camp1\":{"
				+ "\"clickurl\":\"http://adserving.immob.cn/click\",\"beacon\":{\"beaconnum\":2,"
				+ "\"beacon1\":\"http://adserving.immob.cn/b1\",\"beacon2\":\"http://adserving.immob.cn/b2\"},"
				+ "\"content\":{\"imgurl\":\"http://adserving.immob.cn/ad.png\"}}}}");
		WebView webView = loaded(Class.forName("com.selvevik.ad.adp.s2s.LXmXMXoXbAPIAdapter"), null);
		// 5 requests: the two failed rounds each ask both rations (4), and the third round
		// succeeds on its first pick (1). The query is checked in pieces because bundleid and ua
		// vary between runs.
		assertEquals(5, server.requests("adserving.immob.cn/squeryad?accountId=acc&adunit=unit&bundleid=").size());
		assertEquals(5, server.requests("&minprice=0&adformat=2&ua=").size());
		assertEquals(5, server.requests("&height=50&width=320&returnformat=2&pv=2.2s&page=0").size());
		assertTrue(data(webView).contains("<a href='http://adserving.immob.cn/click'><img style='width:100%;height:100%' src='http://adserving.immob.cn/ad.png'>"));
		WebViewClient client = shown(webView, 46);
		// The b prefix matches both beacon urls, b1 and b2.
		until(() -> server.requests("adserving.immob.cn/b").size() == 2);
		clickedTwice(webView, client, "http://adserving.immob.cn/click", "http://adserving.immob.cn/click");
	}

	@Test
	public void lmMobInterstitialIsReadyWhenLoadedAndShownOnDemand() throws Exception {
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			// Interstitial config: ad type 128 in the path and a single ration, so there is no
			// fallback.
			server.put("cfg.adsmogo." + third, "/cf/appi/128/us/", "{\"rations\":["
					+ ration("i1", 46, 100, "{\"accountId\":\"acc\",\"adunit\":\"full\"}", 0) + "]}");
		}
		server.put("adserving.immob.cn", "/squeryad", "{\"statuscode\":200,\"type\":8,\"data\":{\"camp1\":{"
				+ "\"clickurl\":\"http://adserving.immob.cn/click\",\"beacon\":{\"beaconnum\":1,\"beacon1\":\"http://adserving.immob.cn/b1\"},"
				+ "\"content\":{\"iconurl\":\"http://adserving.immob.cn/full.png\"}}}}");
		// Brings the activity to resumed before the interstitial is built on it.
		controller.setup();
		List<String> events = new java.util.ArrayList<String>();
		AdInterstitial interstitial = new AdInterstitial(activity, "appi");
		// A dynamic proxy records each listener call by method name, plus ":" and the first
		// argument when that is a String. It returns 0, false or null by return type, so any
		// listener method can be called safely.
		interstitial.setAdInterstitialListener((AdInterstitialListener) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { AdInterstitialListener.class }, (proxy, method, args) -> {
					events.add(method.getName() + (args != null && args[0] instanceof String ? ":" + args[0] : ""));
					return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
				}));
		WebView webView = loaded(Class.forName("com.selvevik.ad.adp.s2s.LXmXMXoXbAPIAdapter"), null);
		// The interstitial request carries the full screen size and adformat 8, unlike the
		// banner's 320 by 50 and adformat 2.
		int[] screen = com.selvevik.ad.util.AdScreenCalc.getWidthAndHeight(activity);
		assertEquals(1, server.requests("adunit=full&bundleid=").size());
		assertEquals(1, server.requests("&adformat=8&ua=").size());
		assertEquals(1, server.requests("&height=" + screen[1] + "&width=" + screen[0] + "&").size());
		assertTrue(data(webView).contains("src='http://adserving.immob.cn/full.png'"));
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, null);
		// Ready is reported only after the page finishes, with this string as its argument, and
		// the single beacon goes out then too.
		until(() -> events.contains("onInterstitialReadyed:\u8865\u4f59") && server.requests("adserving.immob.cn/b1").size() == 1);
		// Shown on demand only after ready; the impression report follows the show.
		interstitial.showInterstitialAD();
		// Matched on the joined text, since the succeed event may carry an argument.
		until(() -> events.toString().contains("onInterstitialSucceed") && server.requests("/exmet.ashx").size() == 1);
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The WebView is sized to 3/4 of the screen in each direction: a 480 by 800 screen gives
		// 360 by 600.
		assertEquals(screen[0] * 3 / 4, webView.getLayoutParams().width);
		assertEquals(screen[1] * 3 / 4, webView.getLayoutParams().height);
		clickedTwice(webView, client, "http://adserving.immob.cn/click", "http://adserving.immob.cn/click");
	}

	/**
	 * Loads the adapter class by name; the Fractal test uses it twice.
	 */
	private static Class<?> FXrXaXcXtXaXlAdapterClass() throws Exception {
		return Class.forName("com.selvevik.ad.adp.s2s.FXrXaXcXtXaXlAdapter");
	}
}
