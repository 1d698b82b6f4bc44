/*
 * Covers AdLayout banners under Robolectric, with every network answer coming from a StubServer
 * keyed by host and path. Each test serves a banner config (ad type 2) whose rations select either
 * the API adapter (type 66) or a host-supplied platform (type 83), shows the layout, and asserts
 * on recorded requests, the layout's children and listener calls. finishApiPage does a renderer's
 * part: it finds APIAdapter WebViews through the static adapter list and fires onPageFinished on
 * them. setUp clears the static config cache and adapter list and reports a connected wifi network
 * before any layout is built.
 */
package com.selvevik.ad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdBannerCustomEventPlatformAdapter;
import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;
import com.selvevik.ad.adp.s2s.APIAdapter;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.listener.AdListener;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StubServer;

/** A banner as a host shows it: new AdLayout(activity, appId) in an Activity, served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
	/**
	 * The API answer is an image ad (ad_type 1) with link_type 0; the tests that need an ad serve
	 * it at /ad.mh on the API host.
	 */
	static final String AD = "{\"sid\":\"s1\",\"ad_type\":1,\"ad_img\":\"http://img.example/a.png\","
			+ "\"link_url\":\"http://adv.example/landing\",\"link_type\":0}";

	StubServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device is on wifi (Robolectric's default network has no type name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		// newInstance takes no type name, so the field is written by reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// The wifi network becomes the active network seen through the activity's
		// ConnectivityManager.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Puts the banner on screen; Robolectric's window stays GONE until the window manager's part is played. */
	void show(View layout) {
		activity.setContentView(layout);
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
	}

	void serveConfig(String appId, String rations) {
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			// cycleTime 1 starts a new round every second, which is what the rotation test waits
			// for; closeAdOn 1 goes with the close button that the close test waits for.
			server.put("cfg.adsmogo." + third, "/cf/" + appId + "/2/us/",
					"{\"extra\":{\"cycleTime\":1,\"closeAdOn\":1,\"transition\":5},\"rations\":[" + rations + "]}");
		}
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		// Same polling as the house-ad tests: up to 200 rounds of 25 ms looper time plus 25 ms
		// sleep.
		assertTrue("timed out", condition.call());
	}

	/** The index-th API adapter's page, as the renderer would finish loading it. */
	static WebView finishApiPage(int index) throws Exception {
		// Waits until at least index + 1 API pages exist, so index 1 means the page of the second
		// round.
		await(() -> apiPages().size() > index);
		WebView webView = apiPages().get(index);
		// Robolectric renders nothing, so onPageFinished is fired by hand; the following idle runs
		// whatever that posts to the main looper before the page is returned.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
		shadowOf(Looper.getMainLooper()).idle();
		return webView;
	}

	/**
	 * Collects the webView field of each APIAdapter in list order, skipping other adapter types
	 * and adapters whose page is still null; the loop walks the array copy that toArray returns
	 * rather than the live list.
	 */
	static List<WebView> apiPages() {
		List<WebView> pages = new ArrayList<WebView>();
		for (Object adapter : AdAdapter.mogoAdapterList.toArray()) {
			// ReflectionHelpers reads the field by name, so renaming webView in APIAdapter breaks
			// this lookup.
			WebView page = adapter instanceof APIAdapter ? ReflectionHelpers.getField(adapter, "webView") : null;
			if (page != null) {
				pages.add(page);
			}
		}
		return pages;
	}

	@Test
	public void apiAdShowsIsCountedAndRotates() throws Exception {
		// A single API ration with weight 100, so every round picks it.
		serveConfig("app1", "{\"nid\":\"n66\",\"type\":66,\"weight\":100,\"name\":\"API\"}");
		server.put("api.adsmogo.net", "/ad.mh", AD);
		AdLayout layout = new AdLayout(activity, "app1");
		show(layout);

		WebView webView = finishApiPage(0);
		assertEquals(layout, webView.getParent());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("http://img.example/a.png"));
		// One impression request and one Event.mh?type=1 event follow the page finish, and the req
		// host is asked once.
		await(() -> server.requests("imp.adsmogo.").size() == 1 && server.requests("Event.mh?type=1").size() == 1);
		assertEquals(1, server.requests("req.adsmogo.").size());
		// The impression request names the ration's nid and type.
		assertTrue(server.requests("imp.adsmogo.").get(0).uri.contains("nid=n66&type=66"));

		// A click opens the in-app browser with the link and the registry key; it counts once.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://adv.example/landing");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://adv.example/landing", intent.getStringExtra("link"));
		// AdWebView would take the adapter from the registry by the sendClickSingleton key; the
		// test removes it and calls onPageComplete twice itself.
		AdAdapter clicked = (AdAdapter) AdAdapterRegistry.getAdapterMap().remove(intent.getStringExtra("sendClickSingleton"));
		clicked.onPageComplete();
		clicked.onPageComplete();
		// Two onPageComplete calls give one clk request and one Event.mh?type=2 event for this
		// app.
		await(() -> server.requests("clk.adsmogo.").size() == 1 && server.requests("Event.mh?type=2&appid=app1&").size() == 1);

		// cycleTime (1 s) later the next round asks again; the new ad slides in over the old one.
		WebView next = finishApiPage(1);
		// /ad.mh has now been asked twice, once per round.
		assertEquals(2, server.requests("/ad.mh").size());
		assertEquals(layout, next.getParent());
		// The old WebView leaves the layout once the new one has come in.
		await(() -> webView.getParent() == null);
		await(() -> server.requests("imp.adsmogo.").size() == 2);
		// 300 ms later the rotation has brought no second click report.
		Thread.sleep(300);
		assertEquals(1, server.requests("clk.adsmogo.").size());

		// clearThread ends the rotation.
		layout.clearThread();
		// More than a full cycle (1.5 s against 1 s) passes with no new /ad.mh request after
		// clearThread.
		int asked = server.requests("/ad.mh").size();
		Thread.sleep(1500);
		assertEquals(asked, server.requests("/ad.mh").size());
	}

	@Test
	public void failingRationsFallThroughToBlankReportAndRetry() throws Exception {
		// The first round: the API ration fails (no ad served), the next has no adapter here.
		serveConfig("app2", "{\"nid\":\"n66\",\"type\":66,\"weight\":100,\"priority\":1},"
				+ "{\"nid\":\"n0\",\"type\":12345,\"weight\":0,\"priority\":2}");
		AdLayout layout = new AdLayout(activity, "app2");
		show(layout);
		// One blk request follows the failed round, and it names the first ration, n66 of type 66.
		await(() -> server.requests("blk.adsmogo.").size() == 1);
		assertTrue(server.requests("blk.adsmogo.").get(0).uri.contains("nid=n66&type=66"));
		// Nothing was added to the layout.
		assertEquals(0, layout.getChildCount());

		// A cycle later the round starts again, and now the ad comes.
		server.put("api.adsmogo.net", "/ad.mh", AD);
		// With the ad served from now on, a later round creates the first API page that
		// finishApiPage(0) finds, and it lands in the layout.
		WebView webView = finishApiPage(0);
		assertEquals(layout, webView.getParent());
		layout.clearThread();
	}

	@Test
	public void closeButtonHidesBannerUnlessHostVetoes() throws Exception {
		serveConfig("app3", "{\"nid\":\"n66\",\"type\":66,\"weight\":100}");
		server.put("api.adsmogo.net", "/ad.mh", AD);
		AdLayout layout = new AdLayout(activity, "app3");
		show(layout);
		// The sized form asks for its own ad type (16).
		new AdLayout(activity, "app4", 320, 50, false);
		// The sized constructor asks for ad type 16 in its config path; this layout is built only
		// for that request and is never shown.
		await(() -> server.requests("/cf/app4/16/us/").size() == 1);
		// A one-element array lets the anonymous listener read a value the test changes between
		// presses.
		final boolean[] veto = { true };
		final ArrayList<String> calls = new ArrayList<String>();
		layout.setAdListener(new AdListener() {
			public void onCloseMogoDialog() {
			}

			public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platformEnum) {
				return null;
			}

			// Returning true keeps the banner; returning false lets it close.
			public boolean onCloseAd() {
				calls.add("close");
				return veto[0];
			}
		});
		finishApiPage(0);
		// The button must be laid out (width above 0) before its on-screen position is usable.
		await(() -> layout.closeButton != null && layout.closeButton.getWidth() > 0);
		Rect button = new Rect();
		Rect banner = new Rect();
		layout.closeButton.getGlobalVisibleRect(button);
		layout.getGlobalVisibleRect(banner);
		// onInterceptTouchEvent reads coordinates relative to the layout, so the point is the
		// button's centre minus the banner's left and top.
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, button.centerX() - banner.left, button.centerY() - banner.top, 0);
		layout.onInterceptTouchEvent(down);
		// The first press asks the listener, which vetoes, and the banner stays visible.
		assertEquals(1, calls.size());
		assertEquals(View.VISIBLE, layout.getVisibility());
		veto[0] = false;
		// Without a veto the same press hides the banner and sets adCore.isStop.
		layout.onInterceptTouchEvent(down);
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(2, calls.size());
		assertTrue(layout.adCore.isStop);
		layout.clearThread();
	}

	/** The host's banner platform: its view is its ad. */
	public static class HostBanner extends AdBannerCustomEventPlatformAdapter {
		/**
		 * The config and the ration are passed on unchanged to the base adapter.
		 */
		public HostBanner(AdConfigInterface configInterface, Ration ration) {
			super(configInterface, ration);
		}

		/**
		 * Adds a LinearLayout as the ad and reports success at once, with no network request of
		 * its own.
		 */
		public void startRequestBannerAd() {
			addAdView(new LinearLayout(getAdActivity()));
			notifyAdsmogoAdRequestAdSuccess();
		}

		/**
		 * Nothing is cached, so there is nothing to clear.
		 */
		public void onFinishClearCache() {
		}
	}

	/**
	 * Builds and shows a layout whose listener maps AdCustomEventPlatform_3 to HostBanner and
	 * every other platform to null, and never vetoes a close.
	 */
	AdLayout hostBannerLayout(String appId) {
		AdLayout layout = new AdLayout(activity, appId);
		layout.setAdListener(new AdListener() {
			public void onCloseMogoDialog() {
			}

			public boolean onCloseAd() {
				return false;
			}

			public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platformEnum) {
				return platformEnum == AdCustomEventPlatformEnum.AdCustomEventPlatform_3 ? HostBanner.class : null;
			}
		});
		show(layout);
		return layout;
	}

	@Test
	public void hostCustomEventPlatformServesTheBanner() throws Exception {
		// The type 83 ration's key is a JSON string holding APPID-1, which the adapter exposes
		// through getAPPID_1.
		serveConfig("app5", "{\"nid\":\"n83\",\"type\":83,\"weight\":100,\"key\":\"{\\\"APPID-1\\\":\\\"x\\\"}\"}");
		AdLayout layout = hostBannerLayout("app5");
		await(() -> server.requests("imp.adsmogo.").size() == 1);
		// The host's LinearLayout is the banner's first child, and one impression was sent for it.
		assertTrue(layout.getChildAt(0) instanceof LinearLayout);
		assertEquals("x", ((HostBanner) AdAdapter.mogoAdapterList.get(0)).getAPPID_1());
		layout.clearThread();
	}

	@Test
	public void refreshedConfigReachesTheRunningBanner() throws Exception {
		// Shared tail of each ration: type 83, weight 50 and the APPID-1 key; only the nid
		// differs.
		String host = ",\"type\":83,\"weight\":50,\"key\":\"{\\\"APPID-1\\\":\\\"x\\\"}\"}";
		serveConfig("app6", "{\"nid\":\"svc-1\"" + host + ",{\"nid\":\"svc-2\"" + host);
		AdLayout layout = hostBannerLayout("app6");
		await(() -> server.requests("imp.adsmogo.").size() == 1);
		// The served config now holds a single ration, new-1; refreshBanner makes the running
		// layout fetch it again.
		serveConfig("app6", "{\"nid\":\"new-1\"" + host);
		layout.refreshBanner();
		// From its next round on the banner shows t2's ration only.
		await(() -> server.requests("exmet.ashx?appid=app6&nid=new-1").size() == 2);
		// The running layout's config list holds only the new ration.
		assertEquals(1, layout.configCenter.adsMogoConfigDataList.size());
		layout.clearThread();
	}
}
