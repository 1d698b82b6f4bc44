package com.selvevik.ad.adp.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** The s2s banner (type 2000) in an AdLayout, with the ad API answering through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdS2sAdapterTest {
	StubServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// These caches are static and outlive a test in the same JVM. Without clearing, a previous
		// test's config or adapter would be found first.
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric's default network has no type name, which no device gives.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A banner config with one type 2000 ration, and the ad API's answer, on every third domain. */
	void serve(String appId, String answer, String... pathsAndBodies) {
		// Whichever domain suffix the SDK asks, it gets the same config and answer.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/cf/" + appId + "/2/us/",
					"{\"extra\":{\"cycleTime\":60,\"transition\":0},\"rations\":[{\"nid\":\"n1\",\"type\":2000,\"weight\":100}]}");
			server.put("api2.adsmogo." + third, "/ad/320/" + appId + "/2000", "<MogoADJson>" + answer + "</MogoADJson>");
			// The array is read in pairs: even index a host prefix completed by the suffix, odd
			// index a path answering "ok". An odd length throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pathsAndBodies.length; i += 2) {
				server.put(pathsAndBodies[i] + third, pathsAndBodies[i + 1], "ok");
			}
		}
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Each round gives the main looper 20 ms of its time and real threads 25 ms of sleep. That
		// is at most 200 rounds, about 5 s of wall time, for HTTP threads and posted tasks to
		// meet.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(25);
		}
		// Checked once more after the loop, so running out of rounds fails instead of passing.
		assertTrue("timed out", condition.call());
	}

	/** Shows the layout; Robolectric's window never reports itself visible, so the test says it. */
	AdLayout show(String appId) {
		AdLayout layout = new AdLayout(activity, appId);
		activity.setContentView(layout);
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		return layout;
	}

	static AdS2sAdapter adapter() throws Exception {
		await(() -> !AdAdapter.mogoAdapterList.isEmpty());
		// Index 0 is the first adapter made, the s2s one; children are added after it.
		return (AdS2sAdapter) AdAdapter.mogoAdapterList.get(0);
	}

	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent. Its x and y are what the reports carry as cp=x,y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	int count(String part) {
		return server.requests(part).size();
	}

	@Test
	public void htmlAnswerShowsPingsAndTakesClicksInsideTheInsetOnly() throws Exception {
		serve("s2s1", "<status>1</status><ad_html>&lt;a href='http://adv.example/s2s'&gt;ad&lt;/a&gt;</ad_html>"
				+ "<la_type>1</la_type><wh>320,50</wh><sid>sid1</sid><type>2000</type><cc>cc</cc>"
				+ "<imp_url><url>http://imp.adsmogo.com/s2simp</url></imp_url>"
				+ "<clk_url><url>http://clk.adsmogo.com/s2sclk</url></clk_url>");
		AdLayout layout = show("s2s1");
		final AdS2sAdapter adapter = adapter();
		await(() -> adapter.webView != null);
		final WebView webView = adapter.webView;
		assertEquals("<a href='http://adv.example/s2s'>ad</a>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertTrue(server.requests("/ad/320/s2s1/2000").get(0).body.contains("P01=&P02=0"));
		// No impression goes out before the page has finished.
		assertEquals(0, count("/s2simp"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Robolectric's WebView never finishes a page by itself. Only after this call is the view
		// attached and the impression sent.
		client.onPageFinished(webView, "about:blank");
		await(() -> webView.getParent() == layout && count("/s2simp") == 1);

		// A touch on the ad while the close layer shows: a misclick at (0,0), and no click.
		touch(webView, 100, 25);
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://adv.example/s2s"));
		await(() -> count("/tclk/320/s2s1/2000/n1?cp=0,0") == 1);
		// getNextStartedActivity consumes the intent it returns; null means nothing was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The close layer: counted as a click with /1? (opening the link the ad asked for), then it goes.
		touch(adapter.floatView, 1, 1);
		assertEquals(View.GONE, adapter.floatView.getVisibility());
		assertEquals("http://adv.example/s2s", shadowOf(activity).getNextStartedActivity().getDataString());
		await(() -> count("/1?uuid=") == 1 && count("/clk/320/s2s1/sid1/2000") == 1);

		// Outside the default inset (32,10,32,10 dp): the misclick report only.
		touch(webView, 10, 25);
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://adv.example/s2s"));
		await(() -> count("/tclk/320/s2s1/2000/n1?cp=10,25") == 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Inside: the link opens and the click goes through S2sClickThread and clk_url.
		touch(webView, 100, 25);
		client.shouldOverrideUrlLoading(webView, "http://adv.example/s2s");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://adv.example/s2s", intent.getDataString());
		// Two clicks now, not one: the close layer's click was counted as well.
		await(() -> count("/clk/320/s2s1/sid1/2000") == 2 && count("/s2sclk") == 2);
		// cc keeps the last click's report suffix: /0? for a click inside the inset, /1? for the
		// close layer, then the touch position.
		assertEquals("/0?cp=100,25&", adapter.getRation().cc);

		// A page action through the JS bridge runs and counts as a click.
		Object bridge = shadowOf(webView).getJavascriptInterface("SZAction");
		Method makeCall = bridge.getClass().getMethod("makeCall", String.class);
		// setAccessible lets invoke reach the method when its declaring class is not public.
		makeCall.setAccessible(true);
		makeCall.invoke(bridge, "5550100");
		// Anything the bridge posts to the main looper runs before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.DIAL", intent.getAction());
		assertEquals("tel:5550100", intent.getDataString());
		await(() -> count("/clk/320/s2s1/sid1/2000") == 3);
		// Ends the layout's work so it does not run on into the next test.
		layout.clearThread();
	}

	@Test
	public void networksRotateThroughTheChildCoreAndAChildShowsWithItsTypePlus2000() throws Exception {
		// The first network has no adapter in this library; the second (a house ad, type 9) answers.
		serve("s2s2", "<status>1</status><sid>sid2</sid><type>2000</type>"
				+ "<imp_url><url>http://imp.adsmogo.com/s2simp2</url></imp_url>"
				+ "<networks><nw type=\"2001\"><k>none</k></nw><nw type=\"2009\"><k>house</k></nw></networks>");
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cus.adsmogo." + third, "/ad/9/320/s2s2//2/us",
					"{\"type\":1,\"imageLink\":\"http://img.example/h.png\",\"link\":\"http://adv.example/house\"}");
		}
		AdLayout layout = show("s2s2");
		final AdS2sAdapter adapter = adapter();
		await(() -> AdAdapter.mogoAdapterList.size() > 1);
		// The child is second in the static list, after the s2s adapter itself.
		final PublicCustomAdapter child = (PublicCustomAdapter) AdAdapter.mogoAdapterList.get(1);
		// The first network (2001, type 1) has no adapter, so the child found is the house one,
		// keyed by its k text.
		assertEquals("house", child.getRation().key);
		await(() -> child.htmlWebView != null && child.htmlWebView.getParent() == layout);
		// 2009 is the house ad's 9 plus 2000.
		assertEquals(2009, adapter.getRation().type);
		// The answer's impressions go out once, whichever form the child's success takes.
		await(() -> count("/exmet.ashx?appid=s2s2&nid=n1&type=2009") == 1 && count("/s2simp2") == 1);
		layout.clearThread();
	}
}
