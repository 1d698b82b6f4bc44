/*
 * Runs each network adapter inside a real AdLayout banner against canned answers from a
 * StubServer. It checks the request the adapter sends, that its ad reaches the layout under its
 * type, and that two clicks are reported once. Tests go through start or banner, which serve a
 * two-ration config and build the layout, then poll with idle() until the core's pending adapter,
 * a WebView or a server request appears. Private AdCore state (adCore, pendingKey, adapterMap) is
 * read by reflection through field. BeiJingBaiduApiTest reuses this class's instance members and
 * helpers, so setUp must run before any of them.
 */
package com.selvevik.ad.adp.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mobads.AdView;
import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.model.obj.MobFox;
import com.selvevik.ad.model.obj.Ration;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** The network adapters as a banner (AdLayout) runs them, from a config the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {

	/**
	 * A type 35 ration key in single-quote form; q() turns it into JSON.
	 */
	static final String SMAATO_KEY = "{'AdSpaceId':'space1','PublisherId':'pub1'}";

	StubServer server;
	AdLayout layout;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		// The config cache is cleared so that a config cached by an earlier test is not reused.
		server = new StubServer();
		AdConfigCenter.ramConfigCache.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// Empties the registry that inAppClick walks, so a later test never notifies adapters left
		// over from this one.
		AdAdapterRegistry.getAdapterMap().clear();
	}

	static String q(String s) {
		// Lets JSON be written with single quotes, so {'a':'b'} becomes {"a":"b"}. Any apostrophe
		// in the content is turned into a double quote as well.
		return s.replace('\'', '"');
	}

	/**
	 * Starts a banner whose config has the network's ration first and a fallback (Smaato, or for
	 * Smaato Mojiva) after it; returns once the core has asked the network's adapter.
	 */
	AdAdapter banner(String appid, int type, String key) throws Exception {
		start(appid, type, key);
		// Polls for up to 200 idles, at least 5 s of real sleep, before giving up with an
		// AssertionError.
		for (int i = 0; i < 200; i++) {
			AdAdapter adapter = pending();
			if (adapter != null) {
				return adapter;
			}
			idle();
		}
		throw new AssertionError("no adapter asked");
	}

	void start(String appid, int type, String key) {
		// Type 35 falls back to a type 91 ration keyed zone9, and any other type falls back to
		// type 35 with SMAATO_KEY. Both fallbacks have weight 0 and priority 2, against the tested
		// ration's weight 100 and priority 1.
		String fallback = type == 35 ? "{'nid':'f','type':91,'weight':0,'priority':2,'key':'zone9'}"
				: "{'nid':'f','type':35,'weight':0,'priority':2,'key':" + JSONObject.quote(q(SMAATO_KEY)).replace('"', '\'') + "}";
		// The key is JSON-quoted and re-single-quoted so that the outer q() yields a JSON string
		// value. For example, zone1 becomes 'zone1' and then "zone1", and SMAATO_KEY becomes an
		// escaped string rather than a nested object.
		String config = q("{'extra':{'cycleTime':600,'transition':0},'rations':[{'nid':'n" + type + "','type':" + type
				+ ",'weight':100,'priority':1,'key':" + JSONObject.quote(q(key)).replace('"', '\'') + "}," + fallback + "]}");
		for (String tld : new String[] { "com", "org", "mobi", "net" }) {
			// The same config is put on all four domains, so whichever one the config lookup tries
			// will answer.
			server.put("cfg.adsmogo." + tld, "/cf/" + appid + "/2/us/", config);
		}
		// Each call builds a fresh layout and replaces the activity's content view, so each
		// failover case's banner detaches the one before it.
		layout = new AdLayout(activity, appid);
		activity.setContentView(layout);
		// The window is shown (Robolectric leaves it GONE here).
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
	}

	AdCore core() throws Exception {
		return (AdCore) field(layout, "adCore");
	}

	@SuppressWarnings("unchecked")
	AdAdapter pending() throws Exception {
		AdCore core = core();
		// pendingKey names the adapter the core is waiting on. adapterMap holds weak references,
		// so the result can also be null if the adapter has been collected.
		String key = core == null ? null : (String) field(core, "pendingKey");
		WeakReference<AdAdapter> ref = key == null ? null
				: ((Map<String, WeakReference<AdAdapter>>) field(core, "adapterMap")).get(key);
		return ref == null ? null : ref.get();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the superclass chain because getDeclaredFields lists only a class's own fields.
		// The first match, the one nearest the concrete class, wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(o);
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void idle() throws InterruptedException {
		// idleFor runs main-looper tasks due within 25 ms of virtual time, and the real sleep
		// gives background request threads time to progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		Thread.sleep(25);
	}

	/** The adapter's WebView, once the answer is in it. */
	static WebView webView(AdAdapter adapter) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Returns the first WebView-typed, non-null field declared directly on the adapter's
			// class, polling until one is set. Unlike field(), it does not search superclasses.
			for (Field f : adapter.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				Object value = f.get(adapter);
				if (value instanceof WebView) {
					return (WebView) value;
				}
			}
			idle();
		}
		throw new AssertionError("nothing shown");
	}

	/** Plays the renderer: the page is finished; then the core shows it with the network's type. */
	WebView shows(AdAdapter adapter, int type, String answerPart) throws Exception {
		WebView view = webView(adapter);
		// The loaded HTML must contain the answer's marker text before the page is finished by
		// hand.
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains(answerPart));
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		shown(type, view);
		return view;
	}

	void shown(int type, View view) throws Exception {
		// Waits up to 100 idles for the core's current type to equal the network's; a timeout ends
		// in the assertion.
		for (int i = 0; i < 100 && core().getCurrentAdType() != type; i++) {
			idle();
		}
		assertEquals(type, core().getCurrentAdType());
		View v = view;
		// Climbs the parent chain: v ends at layout only if the view is inside it, and at null
		// otherwise.
		while (v != null && v != layout) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		assertEquals(layout, v);
	}

	/** Clicks twice; the click server hears of it once. */
	void countsOneClick(Runnable click) throws Exception {
		click.run();
		click.run();
		// Waits for the first /clk/ request, then sleeps 200 ms so that a second, late report
		// would also be counted.
		for (int i = 0; i < 100 && server.requests("/clk/").isEmpty(); i++) {
			idle();
		}
		Thread.sleep(200);
		assertEquals(1, server.requests("/clk/").size());
	}

	/** A link opened in the in-app browser, which tells the adapter when its page is up. */
	private Runnable inAppClick(WebView view) {
		return () -> {
			// True means the adapter handles the link instead of the WebView. onPageComplete then
			// goes to every registered adapter, not only this one.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://target.example/"));
			for (Object adapter : AdAdapterRegistry.getAdapterMap().values()) {
				((AdAdapter) adapter).onPageComplete();
			}
		};
	}

	String request(String part) throws Exception {
		// Waits for a request whose URI contains part, asserts there is exactly one, and returns
		// its URI for query-string checks.
		for (int i = 0; i < 100 && server.requests(part).isEmpty(); i++) {
			idle();
		}
		assertEquals(1, server.requests(part).size());
		return server.requests(part).get(0).uri;
	}

	@Test
	public void smaato() throws Exception {
		server.put("soma.smaato.net", "/oapi/reqAd.jsp", "<a href='http://x.example/'>smaato ad</a>");
		AdAdapter adapter = banner("app35", 35, SMAATO_KEY);
		// The adapter class for type 35 carries this exact simple name.
		assertEquals("SXmXaXaXtXoAdapter", adapter.getClass().getSimpleName());
		WebView view = shows(adapter, 35, "smaato ad");
		String uri = request("/oapi/reqAd.jsp");
		assertTrue(uri, uri.contains("adspace=space1&pub=pub1&devip="));
		assertTrue(uri, uri.contains("&device=Mozilla"));
		countsOneClick(inAppClick(view));
	}

	@Test
	public void mojiva() throws Exception {
		server.put("ads.mojiva.com", "/ad", "<a href='http://x.example/'>mojiva ad</a>");
		AdAdapter adapter = banner("app91", 91, "zone1");
		WebView view = shows(adapter, 91, "mojiva ad");
		String uri = request("ads.mojiva.com/ad?");
		assertTrue(uri, uri.startsWith("/ad?zone=zone1&ip="));
		assertTrue(uri, uri.contains("&size_x=320&size_y=50&count=1&timeout=15000"));
		countsOneClick(inAppClick(view));
	}

	@Test
	public void mobFox() throws Exception {
		server.put("my.mobfox.com", "/request.php",
				"<response type='textAd'><htmlString><![CDATA[<a href='http://x.example/'>mobfox ad</a>]]></htmlString></response>");
		AdAdapter adapter = banner("app90", 90, "{'publisherId':'pubF','requestURL':''}");
		WebView view = shows(adapter, 90, "mobfox ad");
		String uri = request("/request.php");
		assertTrue(uri, uri.contains("s=pubF&sid=app90&i="));
		assertTrue(uri, uri.contains("&m=live&o_andadvid=0&o_imei="));
		assertTrue(uri, uri.contains("&v=2.0&adspace.width=320&adspace.height=50"));
		countsOneClick(inAppClick(view));
	}

	@Test
	public void anMob() throws Exception {
		server.put("api.admore.cc", "/ad", q("{'status':'0','sid':'s1','adid':'a1','html':'<p>anmob ad</p>'}"));
		AdAdapter adapter = banner("app39", 39, "key39");
		WebView view = shows(adapter, 39, "anmob ad");
		assertTrue(request("api.admore.cc/ad?").startsWith("/ad?appkey=key39&imei="));
		// The show report is a second request on the same host, built from the answer's sid and
		// adid.
		assertEquals("/showlog?sid=s1&adid=a1&ext=", request("api.admore.cc/showlog"));
		// The page's actions come through the SZAction bridge.
		Object bridge = shadowOf(view).getJavascriptInterface("SZAction");
		// getMethod finds public methods only, and setAccessible lets the invoke go through even
		// if the bridge's class is not public.
		Method open = bridge.getClass().getMethod("openExternalBrowser", String.class);
		open.setAccessible(true);
		countsOneClick(() -> {
			try {
				open.invoke(bridge, "http://x.example/");
				idle();
			} catch (Exception e) {
				// Wraps the checked exceptions from invoke and idle, since Runnable.run cannot
				// throw them.
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void baiduSdkBanner() throws Exception {
		server.put("mobads.baidu.com", "/ad", q("{'title':'baidu ad','url':'http://x.example/'}"));
		start("app44", 44, "{'AppID':'bdid','AppSEC':'bdsec'}");
		AdView ad = null;
		// The type 44 SDK form shows an AdView rather than a WebView, so the layout tree is
		// searched for it after each idle.
		for (int i = 0; ad == null && i < 100; i++) {
			ad = find(layout);
			idle();
		}
		assertNotNull(ad);
		shown(44, ad);
		assertEquals("baidu ad", ad.getText().toString());
		assertTrue(request("mobads.baidu.com/ad?").startsWith("/ad?appsid=bdid&appsec=bdsec&chid="));
		AdView banner = ad;
		// performClick on the SDK view is the click, and it too must be reported once.
		countsOneClick(banner::performClick);
	}

	/**
	 * Depth-first search that returns the first AdView in child order, or null if there is none.
	 */
	private static AdView find(View view) {
		if (view instanceof AdView) {
			return (AdView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AdView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** An empty, invalid or late answer ends in the next ration of the config (its network is asked). */
	@Test
	public void failsOverOnEmptyInvalidAnswerOrTimeout() throws Exception {
		// Each row gives network type, ration key, host, path and the answer served there. The
		// last two rows are both type 44 with an empty answer, one of them with empty ids.
		String[][] cases = {
				// network, key, host, path, answer
				{ "35", SMAATO_KEY, "soma.smaato.net", "/oapi/reqAd.jsp", "<a href='x'>no network name</a>" },
				{ "91", "zone1", "ads.mojiva.com", "/ad", "<!-- invalid params -->" },
				{ "90", "{'publisherId':'p','requestURL':''}", "my.mobfox.com", "/request.php", "<response type='noAd'/>" },
				{ "39", "k", "api.admore.cc", "/ad", "{'status':'1'}" },
				{ "115", "a", "api.beijingmobile.com", "/ad", "{'status':'101','ad_type':1}" },
				{ "44", "{'AppID':'i','AppSEC':'s'}", "mobads.baidu.com", "/ad", "" },
				{ "44", "{'AppID':'','AppSEC':''}", "mobads.baidu.com", "/ad", "" },
		};
		for (int n = 0; n < cases.length; n++) {
			String[] c = cases[n];
			server.put(c[2], c[3], q(c[4]));
			// Failover shows up as a request to the fallback network: the zone9 request when type
			// 35 is tested, the space1 request otherwise.
			String fallback = c[0].equals("35") ? "ads.mojiva.com/ad?zone=zone9" : "/oapi/reqAd.jsp?adspace=space1";
			// Counted before the start, because earlier cases also hit the same fallback host.
			int before = server.requests(fallback).size();
			// Each case gets a new appid, and with it its own config path and cache entry.
			start("fail" + n, Integer.parseInt(c[0]), c[1]);
			for (int i = 0; i < 200 && server.requests(fallback).size() == before; i++) {
				idle();
			}
			assertEquals(c[0] + " fails over", before + 1, server.requests(fallback).size());
		}
		// A late answer: the adapter's timer ends the request.
		server.put("ads.mojiva.com", "/ad", "<p>late</p>");
		int before = server.requests("/oapi/reqAd.jsp").size();
		// Waits until the type 91 adapter has the answer in its WebView; the page is never
		// finished, so only the timer can end the request.
		webView(banner("late", 91, "zone1"));
		// requestTimeOut is called directly in place of the adapter's timer firing.
		pending().requestTimeOut();
		for (int i = 0; i < 200 && server.requests("/oapi/reqAd.jsp").size() == before; i++) {
			idle();
		}
		assertEquals(before + 1, server.requests("/oapi/reqAd.jsp").size());
	}

	@Test
	public void parsersRejectWhatIsNotAnAd() {
		// Null input, unparsable XML and a response without a type attribute each give null.
		assertNull(MobFoxBannerApiAdapter.parseMobFoxXml(null));
		assertNull(MobFoxBannerApiAdapter.parseMobFoxXml("not xml <"));
		assertNull(MobFoxBannerApiAdapter.parseMobFoxXml("<response><htmlString>x</htmlString></response>"));
		MobFox ad = MobFoxBannerApiAdapter.parseMobFoxXml(
				"<response type='textAd'><htmlString>h</htmlString><clickurl>u</clickurl></response>");
		assertEquals("textAd", ad.getType());
		assertEquals("h", ad.getHtmlString());

		// For null input, or a status 0 answer without html, parseResponse returns an object with
		// status -1 rather than null. When html is present, status 0 is kept.
		assertEquals("-1", AnMobAPIAdapter.parseResponse(null).status);
		assertEquals("-1", AnMobAPIAdapter.parseResponse(q("{'status':'0'}")).status);
		assertEquals("0", AnMobAPIAdapter.parseResponse(q("{'status':'0','html':'<p/>'}")).status);

	}
}
