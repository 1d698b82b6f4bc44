/*
 * Runs an interstitial against a local StubServer with two host-supplied custom event adapters.
 * HostLoads reports ready and shows a WebView in the SDK's full-screen dialog; HostFails reports a
 * failed request. Listener records each callback as a string, and its veto flag decides what the
 * close-button callback returns. It also maps each platform to one of the two adapter classes. The
 * first test falls from the type 82 ration to the type 81 one, then shows, clicks and closes the
 * ad and waits for the next round. The second lets its only ration fail and checks what is kept
 * when the reports get a 404.
 */
package com.selvevik.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdCustomEventPlatformEnum;
import com.selvevik.ad.adapter.AdInterstitialCustomEventPlatformAdapter;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.count.CountDataBackup;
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
import org.robolectric.shadows.ShadowDialog;

import standin.StubServer;

/** An interstitial as a host uses it, with the host's own custom-event classes (types 81, 82). */
@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

	/** The host's platform that loads at once and shows its ad in the SDK's dialog, closing after 1 s. */
	public static class HostLoads extends AdInterstitialCustomEventPlatformAdapter {
		public HostLoads(AdConfigInterface configInterface, Ration ration) {
			super(configInterface, ration);
		}

		public void startRequestInterstitialAd() {
			// Reports ready at once, without any network request of its own.
			notifyAdsmogoAdReadyed();
		}

		public void startShowInterstitialAd() {
			ShowFullScreenDialog dialog = new ShowFullScreenDialog(getAdActivity(), false, 1000, 1);
			dialog.setAdAdapter(this);
			dialog.showFullAdDialog(new WebView(getAdActivity()), true);
			// startThread starts the dialog's timer; this is what makes the second round's ad
			// close by itself, reported as closed true.
			dialog.startThread();
			// Success is reported once the dialog is up; the test sees this as the "shown host"
			// event and as an impression for n81.
			notifyAdsmogoAdRequestAdSuccess();
		}

		public boolean onClickCloseButton() {
			// Passes the close decision to the interstitial core. The recorded events show that it
			// reaches the listener's close-button callback, and that callback's return value keeps
			// or ends the dialog.
			return getAdInterstitialCore().get().onClickCloseButton();
		}

		public void sendMogoCloseed() {
			notifyAdsmogoAdCloseed();
		}

		public void sendMogoAutomaticCloseed() {
			// The automatic close goes straight to the listener field, so the host sees closed
			// with automatic true.
			adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
		}

		public void onFinishClearCache() {
		}

		void userClicks() {
			// Each call reports a click. The test calls it twice and expects two "real click"
			// events but only one click report to the server.
			notifyAdsmogoAdClicked();
		}
	}

	/** The host's platform that has no ad. */
	public static class HostFails extends HostLoads {
		public HostFails(AdConfigInterface configInterface, Ration ration) {
			super(configInterface, ration);
		}

		public void startRequestInterstitialAd() {
			// The only difference from HostLoads: the request fails, so the interstitial moves on
			// to the next ration.
			notifyAdsmogoAdRequestAdFail();
		}
	}

	static class Listener implements AdInterstitialListener {
		final List<String> events = new ArrayList<String>();
		/**
		 * veto starts true, so the first press of the close button keeps the ad on screen.
		 */
		boolean veto = true;

		public int onInterstitialFailed() { events.add("failed"); return 600; }
		public void onInterstitialReadyed(String name) { events.add("ready " + name); }
		public void onInterstitialStartReady(String name) { events.add("start " + name); }
		public void onInterstitialClickAd(String name) { events.add("click " + name); }
		public boolean onInterstitialClickCloseButtonAd() { events.add("close button"); return veto; }
		public void onInterstitialCloseAd(boolean automatic) { events.add("closed " + automatic); }
		public View onInterstitialGetView() { return null; }
		public int onInterstitialSucceed(String name) { events.add("shown " + name); return 1; }
		public Class getCustomEvemtPlatformAdapterClass(AdCustomEventPlatformEnum platform) {
			// Platform 1 maps to HostLoads and every other platform to HostFails; the test's
			// results show the type 81 ration reaching platform 1.
			return platform == AdCustomEventPlatformEnum.AdCustomEventPlatform_1 ? HostLoads.class : HostFails.class;
		}
		public void onInterstitialRealClickAd(String name) { events.add("real click " + name); }
	}

	StubServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	void serveConfig(String appId, String rations) {
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			// Serves /cf/<appId>/128/us/ with an empty extra block on all four cfg hosts.
			server.put("cfg.adsmogo." + third, "/cf/" + appId + "/128/us/", "{\"extra\":{},\"rations\":[" + rations + "]}");
		}
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Waits at most 200 rounds of 25 ms looper time plus 25 ms sleep before failing with
		// "timed out".
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		assertTrue("timed out", condition.call());
	}

	static Button closeButton(Dialog dialog) {
		// Walks the dialog's content view: its first child is the ad layout, and that layout's
		// second child is the close button; if the dialog's view order changes, this lookup
		// breaks.
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		return (Button) layout.getChildAt(1);
	}

	@Test
	public void failingRationFallsToHostPlatformWhichShowsCountsAndCloses() throws Exception {
		// n82 has weight 100 and priority 1, n81 has weight 0 and priority 2; n82 is tried first
		// and fails, then n81 follows, as the event list shows.
		serveConfig("itl1", "{\"nid\":\"n82\",\"type\":82,\"weight\":100,\"priority\":1,\"name\":\"none\"},"
				+ "{\"nid\":\"n81\",\"type\":81,\"weight\":0,\"priority\":2,\"name\":\"host\"}");
		AdInterstitial interstitial = new AdInterstitial(activity, "itl1");
		Listener listener = new Listener();
		interstitial.setAdInterstitialListener(listener);
		await(() -> interstitial.getInterstitialAdStart());
		assertEquals("[start none, start host, ready host]", listener.events.toString());

		interstitial.showInterstitialAD();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		await(() -> server.requests("imp.adsmogo.").size() == 1);
		assertTrue(server.requests("imp.adsmogo.").get(0).uri.contains("nid=n81&type=81&uuid="));
		// Two request reports, one for each ration tried.
		assertEquals(2, server.requests("req.adsmogo.").size());

		// The adapter that showed the ad is the last one in the static adapter list.
		HostLoads shown = (HostLoads) AdAdapter.mogoAdapterList.get(AdAdapter.mogoAdapterList.size() - 1);
		shown.userClicks();
		shown.userClicks();
		await(() -> server.requests("clk.adsmogo.").size() == 1);

		// The close button asks the host, which first keeps the ad, then lets it close.
		closeButton(dialog).performClick();
		assertTrue(dialog.isShowing());
		listener.veto = false;
		closeButton(dialog).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// subList(3, …) skips the three loading events already checked above.
		assertEquals("[shown host, real click host, click host, real click host, close button, close button, closed false]",
				listener.events.subList(3, listener.events.size()).toString());

		// Rotating: the next round comes 1 s (onInterstitialSucceed) later; its ad closes by itself.
		await(() -> interstitial.getInterstitialAdStart());
		interstitial.showInterstitialAD();
		Dialog second = ShadowDialog.getLatestDialog();
		await(() -> !second.isShowing());
		assertEquals("closed true", listener.events.get(listener.events.size() - 1));
		// clearThread stops the interstitial's rotation, so it does not keep running into the next
		// test.
		interstitial.clearThread();
	}

	@Test
	public void usedUpRoundSendsBlankReportTellsHostAndKeepsWhatCouldNotBeSent() throws Exception {
		// The config has only the failing type 82 ration, so the round is used up after one try.
		serveConfig("itl2", "{\"nid\":\"n82\",\"type\":82,\"weight\":100,\"name\":\"none\"}");
		AdInterstitial interstitial = new AdInterstitial(activity, "itl2");
		Listener listener = new Listener();
		interstitial.setAdInterstitialListener(listener);
		await(() -> listener.events.contains("failed") && server.requests("blk.adsmogo.").size() == 1);
		// No ad is ready after the failure.
		assertFalse(interstitial.getInterstitialAdStart());
		// The stand-in answers no report (404): the request and the blank report are kept to send later.
		await(() -> activity.getSharedPreferences(CountDataBackup.PREFS_NAME, 0).getAll().size() == 2);
		// The kept row for itl2 and n82; the fields after the country are exactly as the
		// interstitial writes them.
		assertTrue(activity.getSharedPreferences(CountDataBackup.PREFS_NAME, 0).getAll().values()
				.contains("[\"itl2\",\"n82\",\"82\",\"6\",\"us\",\"0\",\"0\",\"0\",\"1\"]"));
		interstitial.clearThread();
	}
}
