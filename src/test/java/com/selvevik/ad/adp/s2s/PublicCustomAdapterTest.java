/*
 * Drives house ads of ration type 9 from config to report under Robolectric. Each test registers a
 * config and an ad answer on a StubServer, builds what a host would build (an AdLayout, an
 * AdInterstitial, or a video container), waits for AdAdapter.mogoAdapterList to fill, and pulls
 * the PublicCustomAdapter out of it to inspect its WebView, close layer or video view. Progress is
 * observed only through the requests the server recorded, the intents the activity started and the
 * listener names collected in events. setUp clears the static config cache and adapter list, so
 * adapter(0) returns the adapter of the running test.
 */
package com.selvevik.ad.adp.s2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.service.CountService;
import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;
import com.selvevik.ad.interstitial.AdVideoListener;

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
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StubServer;

/** House ads (PublicCustomAdapter) in a banner, an interstitial and a video, as a host shows them. */
@RunWith(RobolectricTestRunner.class)
public class PublicCustomAdapterTest {
	/**
	 * Created fresh for each test in setUp and stopped in tearDown.
	 */
	StubServer server;
	/**
	 * Static copy of server, so the static await can print the server's recorded requests when a
	 * wait times out; setUp reassigns it before every test.
	 */
	static StubServer current;
	Activity activity;
	/**
	 * Listener callbacks append their names here; tests wait on contains, and one test checks that
	 * it is still empty before a page finishes.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Both references point at the new server, so a timeout message shows only this test's
		// requests.
		current = server = new StubServer();
		// The config cache and the adapter list are static and outlive a test; without clearing
		// them, adapter(0) could return an earlier test's adapter, or a cached config could skip
		// the config request.
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		// setup() takes the Activity through create, start and resume, so views can be attached to
		// its window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** One config (type 9 rations) and one answer per path, on every third domain. */
	void serve(String appId, int adType, String rations, String... pathsAndAnswers) {
		// Every path is registered under all four domain endings, so a request to any of them
		// finds an answer.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			// The config path is /cf/<appId>/<adType>/us/; cycleTime 60 puts the next rotation
			// round a minute away, well past any wait in these tests.
			server.put("cfg.adsmogo." + third, "/cf/" + appId + "/" + adType + "/us/",
					"{\"extra\":{\"cycleTime\":60,\"transition\":0},\"rations\":[" + rations + "]}");
			// pathsAndAnswers alternates path and body; with an odd count the last path would
			// throw ArrayIndexOutOfBoundsException at i + 1.
			for (int i = 0; i < pathsAndAnswers.length; i += 2) {
				server.put("cus.adsmogo." + third, pathsAndAnswers[i], pathsAndAnswers[i + 1]);
			}
		}
	}

	/** Robolectric's window stays GONE until the window manager's part is played. */
	void show(View view) {
		activity.setContentView(view);
		// dispatchAppVisibility(true) marks the window visible, so views in it can report
		// isShown().
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
	}

	/**
	 * Polls up to 200 times, each time advancing the main looper by 25 ms and sleeping 25 ms of
	 * real time so request threads can progress, which is at most about 5 s of each. A last check
	 * after the loop asserts, so a condition that first holds after the final idle still passes.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		assertTrue("timed out " + current.requests(), condition.call());
	}

	/**
	 * Waits until the list holds more than index adapters, then casts that entry; a
	 * ClassCastException here means an adapter of another type took the slot.
	 */
	static PublicCustomAdapter adapter(final int index) throws Exception {
		await(() -> AdAdapter.mogoAdapterList.size() > index);
		return (PublicCustomAdapter) AdAdapter.mogoAdapterList.get(index);
	}

	/** A press at (x, y) on the view laid out at width x height (the renderer's layout pass). */
	static void touch(View view, int width, int height, float x, float y) {
		// Robolectric runs no real layout, so the bounds are set directly; without them the view
		// would be 0 x 0 to any check that uses its width and height.
		view.setLeft(0);
		view.setTop(0);
		view.setRight(width);
		view.setBottom(height);
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP; the assertions below show the adapter acts on the
		// down event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * A substring match over the recorded requests, so "/0?cp=" counts every click report whatever
	 * its point, and a host name such as "blk.adsmogo." counts every request to that host.
	 */
	int count(String part) {
		return server.requests(part).size();
	}

	@Test
	public void bannerImageAdClickAreaCloseLayerAndTouchPoints() throws Exception {
		// Ad type 2 is the banner config. The answer is an image ad (type 1) with a cc click area
		// inset 20,10,20,10 dp, a closable close layer, and one impression and one click tracker.
		// At Robolectric's default density one dp is one pixel, so x = 15 lies in the left strip
		// and x = 100 lies inside.
		serve("house1", 2, "{\"nid\":\"h1\",\"type\":9,\"weight\":100}", "/ad/9/320/house1/h1/2/us",
				"{\"type\":1,\"imageLink\":\"http://img.example/h.png\",\"link\":\"http://adv.example/house\","
						+ "\"launchType\":0,\"cid\":\"c9\",\"cc\":\"20,10,20,10\",\"ad_res_closable\":1,"
						+ "\"impUrls\":[\"http://imp.adsmogo.com/houseimp\"],\"clickUrls\":[\"http://clk.adsmogo.com/houseclk\"]}");
		AdLayout layout = new AdLayout(activity, "house1");
		show(layout);
		final PublicCustomAdapter adapter = adapter(0);
		// The image ad is attached without any page-finished call; the HTML test below has to fire
		// onPageFinished first.
		await(() -> adapter.htmlWebView != null && adapter.htmlWebView.getParent() == layout);
		// The image ad is rendered as generated HTML that references imageLink.
		assertTrue(shadowOf(adapter.htmlWebView).getLastLoadDataWithBaseURL().data.contains("http://img.example/h.png"));
		// Showing sends the exmet report for this app and ration and fetches the ad's own
		// impression URL, once each.
		await(() -> count("/exmet.ashx?appid=house1&nid=h1&type=9") == 1 && count("/houseimp") == 1);

		// While the close layer shows, a touch inside the click area is only a touch point (0,0).
		touch(adapter.htmlWebView, 320, 50, 100, 25);
		await(() -> count("/tclk/320/house1/9/c9?cp=0,0") == 1);
		// The close layer: reported with /1?, then the layout's own close button takes over.
		touch(adapter.closeLayout, 40, 20, 1, 1);
		// Touching the close layer hides it, so later touches reach the click area.
		assertEquals(View.GONE, adapter.closeLayout.getVisibility());
		// The close-layer touch is reported as a /1? request carrying a uuid; the click report
		// further down uses /0?.
		await(() -> count("/1?uuid=") == 1);
		// No activity has started, so the close-layer touch is not a click.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A touch in the border strip (cc insets 20,10,20,10 dp) sends the point; no click.
		touch(adapter.htmlWebView, 320, 50, 15, 25);
		// Now that the close layer is gone, the border press reports its real point, 15,25.
		await(() -> count("/tclk/320/house1/9/c9?cp=15,25") == 1);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Inside: launchType 0 opens the browser; two clicks count once.
		touch(adapter.htmlWebView, 320, 50, 100, 25);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://adv.example/house", intent.getDataString());
		// A second press at x = 101 right after the first is not reported, so the click report and
		// the click tracker each stay at one.
		touch(adapter.htmlWebView, 320, 50, 101, 25);
		// The click report carries the first press's point, 100,25.
		await(() -> count("/0?cp=100,25&uuid=") == 1 && count("/houseclk") == 1);
		// 300 ms of real time lets a late duplicate arrive before the counts are checked again.
		Thread.sleep(300);
		assertEquals(1, count("/0?cp="));
		assertEquals(1, count("/houseclk"));
		// clearThread stops the layout's rotation so it does not run on into the next test.
		layout.clearThread();
	}

	@Test
	public void bannerHtmlAdDownloadAsksThenStartsServices() throws Exception {
		// Type 6 is an HTML ad; linkType 2 with an .apk link makes a click a download, and cpapkg
		// with cpaiurl supply the package and install URL that CountService receives.
		serve("house2", 2, "{\"nid\":\"h2\",\"type\":9,\"weight\":100}", "/ad/9/320/house2/h2/2/us",
				"{\"type\":6,\"adText\":\"<html><body>house</body></html>\",\"linkType\":2,"
						+ "\"link\":\"http://dl.example/game.apk\",\"appName\":\"Game\",\"pn\":\"com.game\","
						+ "\"cpapkg\":\"com.game\",\"cpaiurl\":\"http://imp.adsmogo.com/installed\"}");
		AdLayout layout = new AdLayout(activity, "house2");
		// With downloadIsShowDialog set, a click first asks in an AlertDialog, and nothing starts
		// until the positive button is pressed.
		layout.downloadIsShowDialog = true;
		show(layout);
		final PublicCustomAdapter adapter = adapter(0);
		await(() -> adapter.htmlWebView != null);
		assertEquals("<html><body>house</body></html>", shadowOf(adapter.htmlWebView).getLastLoadDataWithBaseURL().data);
		// Unlike the image ad, the HTML WebView is not attached until its page finishes;
		// onPageFinished is fired by hand because Robolectric renders nothing.
		assertNull(adapter.htmlWebView.getParent());
		shadowOf(adapter.htmlWebView).getWebViewClient().onPageFinished(adapter.htmlWebView, "about:blank");
		await(() -> adapter.htmlWebView.getParent() == layout);
		await(() -> count("/exmet.ashx?appid=house2&nid=h2&type=9") == 1);

		// No close layer: the default insets 32,10,32,10 dp hold, and (160,25) is a click.
		touch(adapter.htmlWebView, 320, 50, 160, 25);
		// The dialog is showing and no service has started yet.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedService());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle drains the main looper, so work posted by the button click runs before the started
		// services are read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService returns services in start order: UpdateService with the download
		// link first, then CountService with the package and the install URL.
		Intent update = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://dl.example/game.apk", update.getStringExtra("mogo_link"));
		Intent countIntent = shadowOf(activity).getNextStartedService();
		assertEquals(CountService.class.getName(), countIntent.getComponent().getClassName());
		assertEquals("com.game", countIntent.getStringExtra("pkg"));
		assertEquals("http://imp.adsmogo.com/installed", countIntent.getStringExtra("iurl"));
		// The click report keeps the point 160,25, and InstalledApp.ashx is requested with pn set
		// to the package.
		await(() -> count("/0?cp=160,25&uuid=") == 1 && count("/InstalledApp.ashx") == 1);
		assertTrue(server.requests("/InstalledApp.ashx").get(0).uri.contains("pn=com.game"));
		layout.clearThread();
	}

	@Test
	public void brokenOrEmptyAnswersFailOverToTheBlankReport() throws Exception {
		// Two rations of equal weight with priorities 1 and 2. "bad" answers with HTML that is not
		// JSON and "none" answers with an empty object, so both fail.
		serve("house3", 2, "{\"nid\":\"bad\",\"type\":9,\"weight\":50,\"priority\":1},"
				+ "{\"nid\":\"none\",\"type\":9,\"weight\":50,\"priority\":2}",
				"/ad/9/320/house3/bad/2/us", "<html>not an ad</html>", "/ad/9/320/house3/none/2/us", "{}");
		AdLayout layout = new AdLayout(activity, "house3");
		show(layout);
		// One request to the blk host comes after both rations have failed in this round.
		await(() -> count("blk.adsmogo.") == 1);
		// Each ration's ad path was asked exactly once before the blank report.
		assertEquals(1, count("/ad/9/320/house3/bad/"));
		assertEquals(1, count("/ad/9/320/house3/none/"));
		// No ad view was added to the layout.
		assertEquals(0, layout.getChildCount());
		layout.clearThread();
	}

	/**
	 * Records ready, click, closed, succeed and failed in events. onInterstitialFailed and
	 * onInterstitialSucceed both return 60, and a null platform class offers no host platform.
	 */
	AdInterstitialListener interstitialListener() {
		return new AdInterstitialListener() {
			public int onInterstitialFailed() { events.add("failed"); return 60; }
			public void onInterstitialReadyed(String name) { events.add("ready"); }
			public void onInterstitialStartReady(String name) { }
			public void onInterstitialClickAd(String name) { events.add("click"); }
			public boolean onInterstitialClickCloseButtonAd() { return false; }
			public void onInterstitialCloseAd(boolean automatic) { events.add("closed"); }
			public View onInterstitialGetView() { return null; }
			public int onInterstitialSucceed(String name) { events.add("succeed"); return 60; }
			public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platform) { return null; }
			public void onInterstitialRealClickAd(String name) { }
		};
	}

	@Test
	public void interstitialImageAdShowsAndOpensInApp() throws Exception {
		// Ad type 128 is the interstitial config. launchType 1 sends a click to the in-app
		// AdWebView, and ad_size 300,250 matches the bounds given to the touch below.
		serve("house4", 128, "{\"nid\":\"h4\",\"type\":9,\"weight\":100}", "/ad/9/320/house4/h4/128/us",
				"{\"type\":1,\"imageLink\":\"http://img.example/full.png\",\"link\":\"http://adv.example/full\","
						+ "\"launchType\":1,\"ad_size\":\"300,250\",\"impUrls\":[\"http://imp.adsmogo.com/fullimp\"]}");
		AdInterstitial interstitial = new AdInterstitial(activity, "house4", false);
		interstitial.setAdInterstitialListener(interstitialListener());
		await(() -> events.contains("ready"));
		final PublicCustomAdapter adapter = adapter(0);
		// Loading is not showing: the impression tracker has not been fetched yet.
		assertEquals(0, count("/fullimp"));
		interstitial.showInterstitialAD();
		// Showing brings succeed, the impression request and the exmet report.
		await(() -> events.contains("succeed") && count("/fullimp") == 1
				&& count("/exmet.ashx?appid=house4&nid=h4&type=9") == 1);
		assertTrue(adapter.htmlWebView.isShown());

		// launchType 1: the in-app browser, which counts the click once the page is up.
		touch(adapter.htmlWebView, 300, 250, 150, 125);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://adv.example/full", intent.getStringExtra("link"));
		// AdWebView would look the adapter up by the sendClickSingleton key; the test removes the
		// entry itself and calls onPageComplete twice, as a page finishing twice would.
		AdAdapter clicked = (AdAdapter) AdAdapterRegistry.getAdapterMap().remove(intent.getStringExtra("sendClickSingleton"));
		clicked.onPageComplete();
		clicked.onPageComplete();
		// Two onPageComplete calls give one /clk/ report; after 300 ms a duplicate would have
		// shown up in the recount.
		await(() -> count("/clk/320/house4/h4/9/") == 1);
		Thread.sleep(300);
		assertEquals(1, count("/clk/320/house4/h4/9/"));
		interstitial.clearThread();
	}

	@Test
	public void interstitialHtmlAdIsReadyAndSucceedsWhenThePageIsUp() throws Exception {
		// An HTML interstitial: no listener event comes until its page finishes.
		serve("house5", 128, "{\"nid\":\"h5\",\"type\":9,\"weight\":100}", "/ad/9/320/house5/h5/128/us",
				"{\"type\":6,\"adText\":\"<p>full</p>\",\"link\":\"http://adv.example/f\"}");
		AdInterstitial interstitial = new AdInterstitial(activity, "house5", false);
		interstitial.setAdInterstitialListener(interstitialListener());
		final PublicCustomAdapter adapter = adapter(0);
		await(() -> adapter.htmlWebView != null);
		// Unlike the image interstitial, which is ready after loading, nothing has been reported
		// before onPageFinished.
		assertTrue(events.isEmpty());
		shadowOf(adapter.htmlWebView).getWebViewClient().onPageFinished(adapter.htmlWebView, "about:blank");
		// Ready and succeed both follow the page finish without any call to showInterstitialAD.
		await(() -> events.contains("ready") && events.contains("succeed"));
		await(() -> count("/exmet.ashx?appid=house5&nid=h5&type=9") == 1);
		interstitial.clearThread();
	}

	@Test
	public void videoAdPlaysWithCountdownAndReportsItsEnd() throws Exception {
		// Ad type 8 is the video config. The answer has only ad_res_url and link, and /v.mp4 is
		// served a body that is not video data, because playback is driven through the VideoView
		// shadow.
		serve("house6", 8, "{\"nid\":\"h6\",\"type\":9,\"weight\":100}", "/ad/9/320/house6/h6/8/us",
				"{\"ad_res_url\":\"http://imp.adsmogo.com/v.mp4\",\"link\":\"http://adv.example/v\"}");
		server.put("imp.adsmogo.com", "/v.mp4", "not really a video");
		// The video form of AdInterstitial takes a container that is already in a visible window.
		FrameLayout container = new FrameLayout(activity);
		show(container);
		AdInterstitial video = new AdInterstitial(activity, "house6", false, container);
		video.setAdVideoListener(new AdVideoListener() {
			public int onVideoError() { events.add("error"); return 60; }
			public void onVideoStartLoading(String name) { }
			public void onVideoLoadingFinished(String name) { events.add("loaded"); }
			public int OnVideoPlay(String name) { events.add("play"); return 60; }
			public void OnVideoEnd() { events.add("end"); }
			public void onVideoClickAd(String name) { }
			public void onVideoRealClickAd(String name) { }
		});
		final PublicCustomAdapter adapter = adapter(0);
		await(() -> adapter.videoView != null && adapter.videoView.getParent() == container);
		// The VideoView plays straight from the remote URL.
		assertEquals("http://imp.adsmogo.com/v.mp4", shadowOf(adapter.videoView).getVideoURIString());
		// The stream is kept for the next show.
		await(() -> new java.io.File(adapter.localVideoPath).exists());

		// Robolectric's VideoView never prepares on its own, so onPrepared is called by hand with
		// an unused player, and that yields loaded.
		MediaPlayer player = new MediaPlayer();
		shadowOf(adapter.videoView).getOnPreparedListener().onPrepared(player);
		await(() -> events.contains("loaded"));
		// The duration is set after preparing but before showVideoAD, so the countdown reads 15000
		// ms as 15 seconds.
		shadowOf(adapter.videoView).setDuration(15000);
		video.showVideoAD();
		await(() -> events.contains("play") && adapter.videoCoverView.getVisibility() == View.VISIBLE);
		// At the start the countdown label shows the full 15 seconds.
		assertEquals("剩余时间:15秒", adapter.videoCoverView.getText().toString());

		// Completion reports end, removes the video from the container, clears videoStarted and
		// brings the exmet count to two.
		shadowOf(adapter.videoView).getOnCompletionListener().onCompletion(player);
		assertTrue(events.contains("end"));
		assertEquals(0, container.getChildCount());
		assertTrue(!adapter.videoStarted);
		await(() -> count("/exmet.ashx?appid=house6&nid=h6&type=9") == 2);
		video.clearThread();
	}
}
