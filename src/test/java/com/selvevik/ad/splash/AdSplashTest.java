/*
 * Exercises AdSplash inside a FrameLayout against a local StubServer. serve() places, on all four
 * domains, a splash config with one type 9 ration, the house splash JSON and an 8×8 PNG; ad()
 * builds that JSON with an end day (ade) and a show time in seconds (adt). The listener records
 * succeed, failed and close. The tests check that the image shows and is reported, that its time
 * ends the splash, that a click opens AdWebView and stops the time, that expired, missing or
 * absent splashes fail at once, and that a slow image is given up after about 3 s.
 */
package com.selvevik.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.AdUtilTool;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** A splash in a host's container: config type 32, a house splash (type 9), its end, click and expiry. */
@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {
	StubServer server;
	Activity activity;
	FrameLayout container;
	/** Where the cached splash image goes (the app's data directory). */
	static final String IMAGES = "/data/data/com.selvevik.ad/";
	final List<String> events = new ArrayList<String>();
	final AdSplashListener listener = new AdSplashListener() {
		public void onSplashSucceed() { events.add("succeed"); }
		public void onSplashFailed() { events.add("failed"); }
		public void onSplashClose() { events.add("close"); }
	};

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		// The image cache directory must exist before a splash writes to it.
		new File(IMAGES).mkdirs();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
	}

	@After
	public void tearDown() {
		server.stop();
		for (int i = 1; i <= 3; i++) {
			// Deletes only splash1 to splash3; each file is named by the MD5 of "splash" + i +
			// "MOGO", the same name the expiry test checks for.
			new File(IMAGES + AdUtilTool.getMd5("splash" + i + "MOGO")).delete();
		}
	}

	static String day(int offset) {
		// Formats now plus offset days as yyMMdd: day(1) is tomorrow, day(0) is today, which the
		// expiry test treats as already ended; the 86400000L literal keeps the product in long
		// arithmetic.
		return new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** The splash config (one type 9 ration) and, when ad is not null, the house splash and its image. */
	void serve(String appId, String ad) throws Exception {
		// A real 8×8 PNG, so the splash gets an image it can decode.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/cf/" + appId + "/32/us/0",
					"{\"extra\":{},\"rations\":[{\"nid\":\"s1\",\"type\":9,\"weight\":100}]}");
			if (ad != null) {
				// The house splash sits at /ad/9/320/<appId>/s1/32/us: the ration type 9, the nid
				// s1 and the config's 32 appear in the path.
				server.put("cus.adsmogo." + third, "/ad/9/320/" + appId + "/s1/32/us", ad);
			}
			// The image is served even when ad is null.
			server.put("cus.adsmogo." + third, "/splash.png", png.toByteArray());
		}
	}

	static String ad(String ade, int adt) {
		// impUrls points at /simp, so the test can count impressions on the server.
		return "{\"type\":1,\"imageLink\":\"http://cus.adsmogo.com/splash.png\",\"link\":\"http://adv.example/s\","
				+ "\"impUrls\":[\"http://imp.adsmogo.com/simp\"],\"ade\":\"" + ade + "\",\"adt\":\"" + adt + "\"}";
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	@Test
	public void houseSplashShowsReportsAndEndsAfterItsTime() throws Exception {
		serve("splash1", ad(day(1), 3));
		new AdSplash(activity, "splash1", container, listener);
		await(() -> container.getChildCount() == 1 && events.contains("succeed"));
		// Recorded once the splash is up, to time the one-second check below.
		long shown = System.currentTimeMillis();
		assertTrue(container.getChildAt(0) instanceof ImageView);
		await(() -> server.requests("/exmet.ashx?appid=splash1&nid=s1&type=9&").size() == 1);
		// The show report for this splash carries adtype=12.
		assertTrue(server.requests("/exmet.ashx?").get(0).uri.contains("adtype=12"));

		// adt is 3 s: still on after one second, then over.
		Thread.sleep(Math.max(0, 1000 - (System.currentTimeMillis() - shown)));
		// Idles the looper after about 1 s, so any timer due by then fires; with adt 3 none
		// should.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[succeed]", events.toString());
		await(() -> events.contains("close"));
		assertEquals("[succeed, close]", events.toString());
		// Its impressions went out once, when it showed.
		assertEquals(1, server.requests("/simp").size());
	}

	@Test
	public void clickOpensTheSplashPageCountsOnceAndBackCloses() throws Exception {
		serve("splash2", ad(day(1), 2));
		new AdSplash(activity, "splash2", container, listener);
		await(() -> container.getChildCount() == 1);
		container.getChildAt(0).performClick();
		// A second click should still send only one click report, checked below.
		container.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isSplash", false));
		assertEquals("http://adv.example/s", intent.getStringExtra("link"));
		await(() -> server.requests("/clk/320/splash2/s1/9/12/").size() == 1);

		// The click stopped the splash's time; the page's BACK ends it.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.requests("/clk/320/splash2/").size());
		assertEquals("[succeed]", events.toString());
		AdWebView page = Robolectric.buildActivity(AdWebView.class, intent).setup().get();
		// BACK on the opened page sends the close the listener was still waiting for.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[succeed, close]", events.toString());
	}

	@Test
	public void expiredMissingOrNoSplashEndsAtOnce() throws Exception {
		// Ends today: expired, although its image is kept.
		serve("splash3", ad(day(0), 5));
		new AdSplash(activity, "splash3", container, listener);
		await(() -> events.contains("failed"));
		assertEquals(0, container.getChildCount());
		assertTrue(new File(IMAGES + AdUtilTool.getMd5("splash3MOGO")).exists());
		// An expired splash sends no impressions.
		assertEquals(0, server.requests("/simp").size());

		// The house server has nothing and nothing is cached.
		events.clear();
		serve("splash4", null);
		new AdSplash(activity, "splash4", container, listener);
		await(() -> events.contains("failed"));
		// The house ad was asked for once before the splash failed.
		assertEquals(1, server.requests("/ad/9/320/splash4/").size());

		// No config at all.
		events.clear();
		// Nothing is served for splash5, so its config request gets a 404.
		new AdSplash(activity, "splash5", container, listener);
		await(() -> events.contains("failed"));
		assertEquals("[failed]", events.toString());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void houseAdGetsThreeSeconds() throws Exception {
		// The house splash's image comes after 8 s: the splash gives up after 3 s (not the
		// adapter's own 15 s), and with nothing cached it is over.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request waits 8 s and then answers 404, far longer than the 3 s the splash allows.
		slow.createContext("/", exchange -> {
			try {
				Thread.sleep(8000);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		slow.start();
		try {
			// The image link uses the cus host name with the slow server's port.
			serve("splash6", "{\"type\":1,\"imageLink\":\"http://cus.adsmogo.com:" + slow.getAddress().getPort()
					+ "/s.png\",\"ade\":\"" + day(1) + "\",\"adt\":\"2\"}");
			new AdSplash(activity, "splash6", container, listener);
			await(() -> server.requests("/ad/9/320/splash6/").size() == 1);
			// Timing starts once the house ad request has been seen.
			long asked = System.currentTimeMillis();
			await(() -> events.contains("failed"));
			long took = System.currentTimeMillis() - asked;
			// 1.5 s to 6.5 s leaves room around the 3 s limit and stays well below both 8 s and 15
			// s.
			assertTrue("took " + took, took > 1500 && took < 6500);
		} finally {
			// stop(0) closes the server at once, even while a handler is still sleeping.
			slow.stop(0);
		}
	}
}
