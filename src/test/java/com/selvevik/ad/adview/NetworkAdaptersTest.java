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
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;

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

/** The ad-network adapters AdChina (21), Adfonic (70), Fractal (50) and LmMob (46) in a banner. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
	private StubServer server;
	private org.robolectric.android.controller.ActivityController<Activity> controller;
	private Activity activity;
	private AdLayout layout;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		if (layout != null && layout.adCore != null) {
			layout.adCore.stop();
		}
		server.stop();
		AdAdapter.TIMEOUT_TIME = 15000;
	}

	private void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(server.requests().toString(), condition.getAsBoolean());
	}

	/** Serves the config and shows a banner of it, as a host app does. */
	private void banner(String appid, String rations) {
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/cf/" + appid + "/2/us/", "{\"extra\":{\"cycleTime\":1},\"rations\":[" + rations + "]}");
		}
		layout = new AdLayout(activity, appid);
		activity.setContentView(layout);
		controller.start().resume().visible();
		// Robolectric's window stays GONE: play the window manager's part
		layout.dispatchWindowVisibilityChanged(android.view.View.VISIBLE);
	}

	private static String ration(String nid, int type, int weight, String key, int timeOut) {
		return String.format("{\"nid\":\"%s\",\"type\":%d,\"weight\":%d,\"priority\":%d,\"timeOut\":%d,\"key\":%s}",
				nid, type, weight, weight == 0 ? 1 : 0, timeOut, org.json.JSONObject.quote(key));
	}

	/** The adapter of that class the core asked last, once its ad is loaded in its WebView. */
	private WebView loaded(Class<?> adapterClass, AdAdapter notThis) throws Exception {
		AdAdapter[] found = new AdAdapter[1];
		until(() -> {
			for (Object a : AdAdapter.mogoAdapterList.toArray()) {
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
			Field field = adapter.getClass().getDeclaredField("webView");
			field.setAccessible(true);
			return (WebView) field.get(adapter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static AdAdapter adapterOf(WebView webView) throws Exception {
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
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, null);
		until(() -> webView.getParent() == layout && server.requests("/exmet.ashx").size() == 1);
		assertEquals(type, layout.adCore.getCurrentAdType());
		return client;
	}

	/** Two taps on the ad: each opens the in-app browser on the click url; one click is counted. */
	private void clickedTwice(WebView webView, WebViewClient client, String tapped, String clickUrl) throws Exception {
		for (int i = 0; i < 2; i++) {
			assertTrue(client.shouldOverrideUrlLoading(webView, tapped));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(clickUrl, intent.getStringExtra("link"));
			AdWebView browser = Robolectric.buildActivity(AdWebView.class, intent).setup().get();
			shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, clickUrl);
		}
		until(() -> server.requests("/clk/320/").size() == 1);
		Thread.sleep(300);
		assertEquals(1, server.requests("/clk/320/").size());
	}

	private static String data(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void fractalPostsItsRequestShowsTheAdAndFailsOverOnBrokenAnswerAndTimeout() throws Exception {
		server.put("www.admarket.mobi", "/ftad/apiadreq", "{\"ftad\":{\"adcontents\":{}}}");
		banner("appf", ration("f1", 50, 100, "pid1", 1000) + "," + ration("f2", 50, 0, "pid2", 1000));
		// A broken answer fails over to the next ration; when the round is used up, the blank report.
		until(() -> server.requests("/blank.ashx").size() == 1);
		List<StubServer.Request> asked = server.requests("www.admarket.mobi/ftad/apiadreq");
		assertEquals(2, asked.size());
		assertEquals("POST", asked.get(0).method);
		assertTrue(asked.get(0).body, asked.get(0).body.startsWith("version=2.0&pid=pid1&adtype=1%2C2%2C3&adclicktype=1%2C2%2C3%2C4&devicename="));
		assertTrue(asked.get(1).body.contains("&udid=appf&mac="));
		assertTrue(asked.get(1).body.contains("pid=pid2"));

		server.put("www.admarket.mobi", "/ftad/apiadreq", "{\"ftad\":{\"adcontents\":{\"adcontent\":[{\"adviewparam1\":\"\",\"adviewparam2\":\"\","
				+ "\"adviewurl1\":\"http://www.admarket.mobi/ad.png\",\"adviewurl2\":\"\",\"adclicktype\":\"2\",\"adclickslogan\":\"\","
				+ "\"adclickurl1\":\"http://www.admarket.mobi/c1\",\"adclickurl2\":\"http://www.admarket.mobi/c2\",\"adclickurl3\":\"\","
				+ "\"adviewtype\":3,\"adtitle\":\"t\",\"beacon\":\"http://www.admarket.mobi/beacon\",\"addesc\":\"\"}]}}}");
		// Next round: the first ad's page never finishes, so its timer fails it over to the next.
		WebView first = loaded(FXrXaXcXtXaXlAdapterClass(), null);
		assertTrue(data(first).contains("src='http://www.admarket.mobi/ad.png'"));
		WebView second = loaded(FXrXaXcXtXaXlAdapterClass(), adapterOf(first));
		WebViewClient client = shown(second, 50);
		until(() -> server.requests("www.admarket.mobi/beacon").size() == 1);
		clickedTwice(second, client, "www.baidu.com", "http://www.admarket.mobi/c2");
	}

	@Test
	public void adfonicAsksForTheSlotAndShowsTheHtmlItGets() throws Exception {
		server.put("adfonic.net", "/ad/empty", "");
		server.put("adfonic.net", "/ad/slot2", "<a href='http://adfonic.net/click'><img src='http://adfonic.net/ad.png'></a>");
		banner("appa", ration("a1", 70, 100, "empty", 0) + "," + ration("a2", 70, 0, "slot2", 0));
		// the empty answer fails over to the next ration
		WebView webView = loaded(Class.forName("com.selvevik.ad.adp.s2s.AXdXfXoXnXiXcAdapter"), null);
		assertEquals(1, server.requests("adfonic.net/ad/empty?h.user-agent=Mozilla%2F5.0").size());
		assertTrue(data(webView).endsWith("<a href='http://adfonic.net/click'><img src='http://adfonic.net/ad.png'></a>"));
		WebViewClient client = shown(webView, 70);
		clickedTwice(webView, client, "http://adfonic.net/click", "http://adfonic.net/click");
	}

	private static Class<?> FXrXaXcXtXaXlAdapterClass() throws Exception {
		return Class.forName("com.selvevik.ad.adp.s2s.FXrXaXcXtXaXlAdapter");
	}
}
