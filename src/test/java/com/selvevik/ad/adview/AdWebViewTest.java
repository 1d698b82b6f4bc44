/*
 * Tests AdWebView, the Activity opened after an ad click or for an interstitial video, without any
 * server. A ClickedAdapter counts the callbacks AdWebView makes back to it. click registers that
 * adapter in AdAdapterRegistry under a key and starts AdWebView with an Intent carrying the link
 * and the key; startVideo registers it in AdSendCounter instead and sends an S2sEntity with isItl.
 * The tests cover the toolbar, link routing to system apps, apk downloads, splash handling, video
 * playback and reporting, and check that each registry entry is gone once the adapter has been
 * told.
 */
package com.selvevik.ad.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdAdapterRegistry;
import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.interstitial.AdSendCounter;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.model.obj.S2sEntity;
import com.selvevik.ad.splash.AdSplash;
import com.selvevik.ad.splash.AdSplashListener;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {

	/** The adapter that was clicked: it counts what AdWebView tells it. */
	static class ClickedAdapter extends AdAdapter {
		/**
		 * One counter per callback, so tests can assert how often each was made; videoResult stays
		 * null until onInterstitialVideoSendResult is called.
		 */
		int pageComplete, videoEnd, videoClosed, videoClick;
		Boolean videoResult;
		/**
		 * A null config and an empty Ration are enough here; the video test reads videoplaytime
		 * and videoend back from this Ration.
		 */
		ClickedAdapter() { super(null, new Ration()); }
		@Override public Ration click() { return null; }
		@Override public void finish() { }
		@Override public void handle() { }
		@Override public void onPageComplete() { pageComplete++; }
		@Override public void onInterstitialVideoEndSendResult() { videoEnd++; }
		@Override public void onInterstitialVideoSendCloseed() { videoClosed++; }
		@Override public void onInterstitialVideoSendClick() { videoClick++; }
		@Override public void onInterstitialVideoSendResult(boolean result) { videoResult = result; }
	}

	/** Starts AdWebView as an adapter does after a click: registered under the key the Intent carries. */
	private static AdWebView click(ClickedAdapter adapter, String key, String link, boolean splash) {
		// getInstance runs before getAdapterMap is used, so the registry exists before the put.
		AdAdapterRegistry.getInstance();
		AdAdapterRegistry.getAdapterMap().put(key, adapter);
		// The extras are what the tests read back: link and sendClickSingleton pick the page and
		// the adapter, isSplash switches splash handling, and pkg and durl reach UpdateService on
		// an apk download.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AdWebView.class);
		it.putExtra("link", link);
		it.putExtra("sendClickSingleton", key);
		it.putExtra("isSplash", splash);
		it.putExtra("pkg", "com.example.game");
		it.putExtra("durl", "http://localhost/cpa/d");
		return Robolectric.buildActivity(AdWebView.class, it).setup().get();
	}

	/**
	 * A full down and up at (1, 1), so click listeners fire, unlike the down-only presses in the
	 * banner tests.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void clickOpensPageToolbarWorksAndAdapterIsToldOnce() {
		ClickedAdapter adapter = new ClickedAdapter();
		AdWebView page = click(adapter, "click-1", "http://localhost/ad.html", false);
		ShadowWebView web = shadowOf(page.webView);
		assertEquals("http://localhost/ad.html", web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();

		// Loading: the third button stops; stopping turns it back into refresh.
		client.onPageStarted(page.webView, "http://localhost/ad.html", null);
		// While loading, the third button has id 6 (stop); a tap turns it into id 3 (refresh).
		assertEquals(6, page.refreshButton.getId());
		tap(page.refreshButton);
		assertEquals(3, page.refreshButton.getId());

		// Two page finishes tell the adapter once and remove its registry entry.
		client.onPageFinished(page.webView, "http://localhost/ad.html");
		client.onPageFinished(page.webView, "http://localhost/ad.html");
		assertEquals(1, adapter.pageComplete);
		assertFalse(AdAdapterRegistry.getAdapterMap().containsKey("click-1"));

		// No history: back and forward do nothing.
		tap(page.backButton);
		tap(page.nextButton);
		// Without history neither goBack nor goForward is called.
		assertEquals(0, web.getGoBackInvocations());
		assertEquals(0, web.getGoForwardInvocations());
		// With canGoBack set and another page finished, the back button does call goBack.
		web.setCanGoBack(true);
		client.onPageFinished(page.webView, "http://localhost/next.html");
		tap(page.backButton);
		assertEquals(1, web.getGoBackInvocations());

		tap(page.refreshButton);
		// In the refresh state the third button reloads.
		assertEquals(1, web.getReloadInvocations());

		// Button 4 shares: it starts a chooser wrapping an ACTION_SEND whose text is the clicked
		// link.
		View share = page.findViewById(4);
		tap(share);
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("http://localhost/ad.html", shared.getStringExtra(Intent.EXTRA_TEXT));

		// Button 5 finishes the Activity.
		tap(page.findViewById(5));
		assertTrue(page.isFinishing());
	}

	@Test
	public void linkRulesSendTelMarketAndMediaToTheSystem() {
		ClickedAdapter adapter = new ClickedAdapter();
		// A tel: link goes straight to ACTION_DIAL, tells the adapter once, removes its entry and
		// finishes the page.
		AdWebView page = click(adapter, "click-tel", "tel:10086", false);
		assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
		assertEquals(1, adapter.pageComplete);
		assertFalse(AdAdapterRegistry.getAdapterMap().containsKey("click-tel"));
		assertTrue(page.isFinishing());

		// No market app: a toast; with one: the market opens.
		page = click(new ClickedAdapter(), "click-m1", "market://details?id=com.example.game", false);
		// Without a market app nothing starts and a toast is shown.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("无可用市场", ShadowToast.getTextOfLatestToast());
		// A ResolveInfo registered for this exact Intent makes a market app resolvable, so the
		// next click on the same link starts it.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.market";
		info.activityInfo.name = "Market";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(market, info);
		page = click(new ClickedAdapter(), "click-m2", "market://details?id=com.example.game", false);
		assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(page).getNextStartedActivity().getData());

		// Links inside the page: handled ones stay out of the WebView, others load in it.
		page = click(new ClickedAdapter(), "click-2", "http://localhost/ad.html", false);
		WebViewClient client = shadowOf(page.webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://localhost/clip.MP4"));
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://localhost/song.mp3"));
		assertEquals("audio/*", shadowOf(page).getNextStartedActivity().getType());
		// Any other link returns false, loads inside the WebView, and the page stays open.
		assertFalse(client.shouldOverrideUrlLoading(page.webView, "http://localhost/more.html"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void apkLinkStartsUpdateServiceAndAdapterIsToldAfterTwoSecondsWithoutPageFinish() throws Exception {
		ClickedAdapter adapter = new ClickedAdapter();
		AdWebView page = click(adapter, "click-apk", "http://localhost/ad.html", false);
		// A download with the apk MIME type starts UpdateService with the URL and the pkg and durl
		// extras from the Intent.
		shadowOf(page.webView).getDownloadListener().onDownloadStart("http://localhost/apps/game.apk",
				"ua", null, "application/vnd.android.package-archive", 100);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("http://localhost/apps/game.apk", started.getStringExtra("mogo_link"));
		assertEquals("com.example.game", started.getStringExtra("pkg"));
		assertEquals("http://localhost/cpa/d", started.getStringExtra("durl"));

		// Polls for at most 60 x 50 ms = 3 s: the adapter is told about two seconds after the
		// download, even though onPageFinished never runs.
		for (int i = 0; i < 60 && adapter.pageComplete == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, adapter.pageComplete);
		assertFalse(AdAdapterRegistry.getAdapterMap().containsKey("click-apk"));
	}

	@Test
	public void splashPageStaysAfterHandledLinkAndBackClosesSplash() {
		final int[] closed = {0};
		// splashListener is static, so the test sets it back to null at the end to keep it out of
		// other tests.
		AdSplash.splashListener = new AdSplashListener() {
			@Override public void onSplashSucceed() { }
			@Override public void onSplashFailed() { }
			@Override public void onSplashClose() { closed[0]++; }
		};
		AdWebView page = click(new ClickedAdapter(), "click-s", "tel:10086", true);
		// With isSplash true, a handled tel: link leaves the page open.
		assertFalse(page.isFinishing());
		// Back calls onSplashClose once and then finishes the page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, closed[0]);
		assertTrue(page.isFinishing());
		AdSplash.splashListener = null;
	}

	@Test
	public void noExtrasEndsWithoutCrash() {
		// Without extras AdWebView finishes during setup instead of throwing.
		assertTrue(Robolectric.buildActivity(AdWebView.class).setup().get().isFinishing());
	}

	/**
	 * Registers the adapter in AdSendCounter under sendCount and starts AdWebView with isItl and
	 * an S2sEntity whose video is closable.
	 */
	private static AdWebView startVideo(ClickedAdapter adapter, String sendCount) {
		AdSendCounter.getInstance();
		AdSendCounter.getCountMap().put(sendCount, adapter);
		S2sEntity s2s = new S2sEntity();
		s2s.setVideoUrl("http://localhost/video.mp4");
		s2s.setVideoClosable(1);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), AdWebView.class);
		it.putExtra("s2s", s2s);
		it.putExtra("isItl", true);
		it.putExtra("adsMogoInterstitialSendCount", sendCount);
		return Robolectric.buildActivity(AdWebView.class, it).setup().get();
	}

	@Test
	public void videoPlaysWithCountdownAndCloseReportsEnd() throws Exception {
		ClickedAdapter adapter = new ClickedAdapter();
		AdWebView page = startVideo(adapter, "send-1");
		ShadowVideoView video = shadowOf(page.videoView);
		assertEquals("http://localhost/video.mp4", video.getVideoURIString());
		// The duration is set before onPrepared, so the countdown starts from 15 seconds.
		video.setDuration(15000);
		// Preparing reports true to the adapter, starts playback and shows the close button.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(Boolean.TRUE, adapter.videoResult);
		assertTrue(page.videoView.isPlaying());
		assertEquals(View.VISIBLE, page.closeButton.getVisibility());
		// The countdown text appears only after the main looper runs, so the loop idles it for up
		// to 50 x 50 ms.
		for (int i = 0; i < 50 && page.countdownText.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("剩余时间:15秒", page.countdownText.getText().toString());

		// A touch on the video is the ad click.
		page.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A touch on the video counts as one ad click.
		assertEquals(1, adapter.videoClick);

		// At 12500 ms, closing reports videoplaytime "12", the whole seconds played (12500 /
		// 1000), and sets videoend to 1.
		page.videoView.seekTo(12500);
		page.closeButton.performClick();
		assertEquals("12", adapter.getRation().videoplaytime);
		assertEquals(1, adapter.getRation().videoend);
		assertEquals(1, adapter.videoEnd);
		assertEquals(1, adapter.videoClosed);
		assertFalse(page.playing);
		assertTrue(page.isFinishing());
		// Closing also removes the send-1 entry from AdSendCounter.
		assertFalse(AdSendCounter.getCountMap().containsKey("send-1"));
	}

	@Test
	public void videoCacheCutOffMidwayLeavesNoFile() throws Exception {
		// The server sends the start of a chunk and hangs up.
		ServerSocket server = new ServerSocket(0);
		// The thread reads the request, then writes the headers and only part of a chunk whose
		// declared size is larger than what follows, and closes the socket.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[1024]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
			} catch (IOException e) {
			}
		}).start();
		// The temp file exists beforehand, so the assertion below shows that downloadFile deleted
		// it.
		File file = File.createTempFile("video", ".mp4");
		// The cut-off body makes downloadFile return false and leave no file behind.
		assertFalse(AdWebView.downloadFile("http://localhost:" + server.getLocalPort() + "/v.mp4", file.getPath()));
		assertFalse(file.exists());
		server.close();
	}

	@Test
	public void videoCompletionAndErrorReportBack() {
		// Completion after preparing reports end and close once each and finishes the page.
		ClickedAdapter done = new ClickedAdapter();
		AdWebView page = startVideo(done, "send-2");
		shadowOf(page.videoView).getOnPreparedListener().onPrepared(null);
		shadowOf(page.videoView).getOnCompletionListener().onCompletion(null);
		assertEquals(1, done.videoEnd);
		assertEquals(1, done.videoClosed);
		assertTrue(page.isFinishing());

		ClickedAdapter failed = new ClickedAdapter();
		page = startVideo(failed, "send-3");
		// onError returns true, reports false, sends no close, drops the send-3 entry and finishes
		// the page.
		assertTrue(shadowOf(page.videoView).getOnErrorListener().onError(null, 1, 0));
		assertEquals(Boolean.FALSE, failed.videoResult);
		assertEquals(0, failed.videoClosed);
		assertFalse(AdSendCounter.getCountMap().containsKey("send-3"));
		assertTrue(page.isFinishing());
	}
}
