/*
 * Tests the BeiJingMobileApiAdapter (type 115) and BaiDuApiAdapter (type 44) ad paths as a banner
 * and as an interstitial, plus their answer parsers, against canned answers on the stub server. It
 * reuses NetworkAdaptersTest's server, activity and helpers through the instance t, whose setUp
 * and tearDown it calls around each test. Interstitial tests go through start and then ready: a
 * one-ration config is served, AdInterstitial picks the adapter, the test finishes the adapter's
 * page by hand, waits for ready, then shows the ad and checks the dialog. Each click check goes
 * through countsOneClick, which fires the click twice and expects one report.
 */
package com.selvevik.ad.adp.s2s;

import static com.selvevik.ad.adp.s2s.NetworkAdaptersTest.idle;
import static com.selvevik.ad.adp.s2s.NetworkAdaptersTest.q;
import static com.selvevik.ad.adp.s2s.NetworkAdaptersTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;
import com.selvevik.ad.model.obj.Ration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BeiJingMobile (banner, interstitial) and Baidu's ad API (interstitial), with their parsers. */
@RunWith(RobolectricTestRunner.class)
public class BeiJingBaiduApiTest {
	/**
	 * A plain instance that the runner does not manage, so its setUp and tearDown run only because
	 * this class's own hooks call them.
	 */
	final NetworkAdaptersTest t = new NetworkAdaptersTest();

	@Before
	public void setUp() throws Exception {
		t.setUp();
	}

	@After
	public void tearDown() {
		t.tearDown();
	}

	/**
	 * Records, in order, the callbacks the tests assert on. Both onInterstitialFailed and
	 * onInterstitialSucceed return 600; the other callbacks record nothing.
	 */
	static class Listener implements AdInterstitialListener {
		final List<String> events = new ArrayList<String>();

		public int onInterstitialFailed() { events.add("failed"); return 600; }
		public void onInterstitialReadyed(String name) { events.add("ready " + name); }
		public void onInterstitialStartReady(String name) { }
		public void onInterstitialClickAd(String name) { events.add("click " + name); }
		public boolean onInterstitialClickCloseButtonAd() { return false; }
		public void onInterstitialCloseAd(boolean automatic) { events.add("closed"); }
		public View onInterstitialGetView() { return null; }
		public int onInterstitialSucceed(String name) { events.add("shown " + name); return 600; }
		public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platform) { return null; }
		public void onInterstitialRealClickAd(String name) { }
	}

	/** An interstitial of a one-ration config (more: the ration's further fields). */
	private AdInterstitial start(String appid, int type, String key, String more, Listener listener) {
		for (String tld : new String[] { "com", "org", "mobi", "net" }) {
			// The config is put on all four config domains. The key is JSON-quoted and its double
			// quotes turned to single ones, so one pass of q() makes the whole config valid JSON.
			// For example, {'AppID':'bdid'} becomes "{\"AppID\":\"bdid\"}", then
			// '{\'AppID\':\'bdid\'}', then after q() a JSON string value again.
			t.server.put("cfg.adsmogo." + tld, "/cf/" + appid + "/128/us/", q("{'extra':{},'rations':[{'nid':'n" + type
					+ "','type':" + type + ",'weight':100,'name':'net" + type + "','key':" + org.json.JSONObject.quote(q(key)).replace('"', '\'') + more + "}]}"));
		}
		// Cleared so that the search in ready() sees only adapters this interstitial creates.
		AdAdapter.mogoAdapterList.clear();
		AdInterstitial interstitial = new AdInterstitial(t.activity, appid);
		interstitial.setAdInterstitialListener(listener);
		return interstitial;
	}

	/** Returns the ready ad's page once the renderer finished it. */
	private WebView ready(String appid, int type, String key, String more, Listener listener) throws Exception {
		AdInterstitial interstitial = start(appid, type, key, more, listener);
		AdAdapter adapter = null;
		// Polls for up to 200 idles for an adapter whose ration has the requested type, iterating
		// over an array copy of the shared list.
		for (int i = 0; i < 200 && adapter == null; i++) {
			for (Object a : AdAdapter.mogoAdapterList.toArray()) {
				if (((AdAdapter) a).getRation().type == type) {
					adapter = (AdAdapter) a;
				}
			}
			idle();
		}
		WebView view = webView(adapter);
		// Robolectric's WebView renders nothing, so the page-finished callback is fired by hand to
		// move the adapter on toward ready.
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		// Waits at most 100 idles for the interstitial to report its ad started; if that never
		// happens, the listener assertion after the loop fails.
		for (int i = 0; i < 100 && !interstitial.getInterstitialAdStart(); i++) {
			idle();
		}
		assertTrue(listener.events.contains("ready net" + type));
		interstitial.showInterstitialAD();
		// ShadowDialog.getLatestDialog gives the most recently created dialog, which here must be
		// the interstitial's.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(listener.events.contains("shown net" + type));
		return view;
	}

	@Test
	public void beiJingBanner() throws Exception {
		t.server.put("api.beijingmobile.com", "/ad", q("{'status':'100','ad_type':1,'url':'http://x.example/',"
				+ "'img':'http://img.example/bj.png','display_count':['http://api.beijingmobile.com/show'],"
				+ "'click_count':['http://api.beijingmobile.com/click']}"));
		// The banner helper serves a config with this ration first and a type 35 fallback, and
		// returns the type 115 adapter once the core asks it.
		AdAdapter adapter = t.banner("app115", 115, "bjapp");
		WebView view = t.shows(adapter, 115, "http://img.example/bj.png");
		String uri = t.request("api.beijingmobile.com/ad?");
		assertTrue(uri, uri.startsWith("/ad?key=mogo&plat=3&appid=bjapp&packagename="));
		assertTrue(uri, uri.contains("&operator=4&adspacetype=1&ip="));
		assertTrue(uri, uri.contains("&aw=320&ah=50&timestamp="));
		// The sig parameter is checked only as 32 lower-case hex characters; its value is not
		// checked.
		assertTrue(uri, uri.matches(".*&sig=[0-9a-f]{32}&density=.*"));
		t.request("api.beijingmobile.com/show");
		// A touch on the ad is its click.
		t.countsOneClick(() -> {
			// A raw ACTION_DOWN at (5,5) is the click. The local t here shadows the helper field t
			// inside the lambda.
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		});
		t.request("api.beijingmobile.com/click");
	}

	@Test
	public void beiJingInterstitial() throws Exception {
		// ad_type 3 carries markup in body, and the assertion below expects that markup in the
		// loaded page data.
		t.server.put("api.beijingmobile.com", "/ad", q("{'status':'100','ad_type':3,'body':'<p>bj full</p>','click_count':['http://api.beijingmobile.com/click']}"));
		Listener listener = new Listener();
		WebView view = ready("itl115", 115, "bjapp", "", listener);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("bj full"));
		// The same ad request as the banner, but with adspacetype=2 for the interstitial.
		assertTrue(t.request("api.beijingmobile.com/ad?").contains("&adspacetype=2&ip="));
		t.countsOneClick(() -> {
			long time = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		});
		t.request("api.beijingmobile.com/click");
	}

	@Test
	public void baiduApiInterstitial() throws Exception {
		t.server.put("mobads.baidu.com", "/api", q("{'picurl':'http://img.example/bd.png','curl':'http://x.example/',"
				+ "'monS':'http://mobads.baidu.com/mons','monC':'http://mobads.baidu.com/monc','act':1}"));
		Listener listener = new Listener();
		// A type 44 ration marked s2s takes Baidu's API form.
		WebView view = ready("itl44", 44, "{'AppID':'bdid','AppSEC':'bdsec'}", ",'isS2s':true", listener);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("http://img.example/bd.png"));
		// The ration key's AppID and AppSEC go out as the lowercase appid and appsec query
		// parameters.
		assertTrue(t.request("mobads.baidu.com/api?").startsWith("/api?appid=bdid&appsec=bdsec&imei="));
		t.request("mobads.baidu.com/mons");
		// A click opens the in-app browser, which tells the adapter when its page is up.
		t.countsOneClick(() -> {
			// A true result means the WebView does not load the link itself. Every registered
			// adapter is then told its page is complete.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://x.example/"));
			for (Object adapter : AdAdapterRegistry.getAdapterMap().values()) {
				((AdAdapter) adapter).onPageComplete();
			}
		});
		t.request("mobads.baidu.com/monc");
	}

	/** An unmarked type 44 ration takes Baidu's SDK form: it loads, shows in the SDK's dialog, is dismissed. */
	@Test
	public void baiduSdkInterstitial() throws Exception {
		// The SDK form asks path /ad on the same host, where the API form asks /api.
		t.server.put("mobads.baidu.com", "/ad", q("{'title':'baidu full','url':'http://x.example/'}"));
		Listener listener = new Listener();
		AdInterstitial interstitial = start("sdk44", 44, "{'AppID':'bdid','AppSEC':'bdsec'}", "", listener);
		for (int i = 0; i < 200 && !listener.events.contains("ready net44"); i++) {
			idle();
		}
		assertTrue(t.request("mobads.baidu.com/ad?").contains("&kind=interstitial"));
		interstitial.showInterstitialAD();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		idle();
		// The exact list proves both order and absence: ready, then shown on display, then closed
		// on dismiss, with no click or failure in between.
		assertEquals("[ready net44, shown net44, closed]", listener.events.toString());
	}

	@Test
	public void parsersRejectWhatIsNotAnAd() {
		BeiJingMobileApiAdapter beiJing = new BeiJingMobileApiAdapter(null, new Ration());
		// Input that is not JSON yields null rather than throwing.
		assertNull(beiJing.parseAd("not json"));
		// A status alone, with no ad fields, is rejected.
		assertNull(beiJing.parseAd(q("{'status':'100'}")));
		// Without any status, ad_type 2 with a click list parses and keeps its one click URL.
		assertEquals(1, beiJing.parseAd(q("{'ad_type':2,'click_count':['c']}")).getClick_count().size());

		// BaiDuApiAdapter.parseAd is static. An empty answer, a missing curl, or an empty picurl
		// each give null.
		assertNull(BaiDuApiAdapter.parseAd(""));
		assertNull(BaiDuApiAdapter.parseAd(q("{'picurl':'p'}")));
		assertNull(BaiDuApiAdapter.parseAd(q("{'picurl':'','curl':'c'}")));
		// With both picurl and curl present, act comes back as 1 even though the answer omits it.
		assertEquals(1, BaiDuApiAdapter.parseAd(q("{'picurl':'p','curl':'c'}")).getAct());
	}
}
