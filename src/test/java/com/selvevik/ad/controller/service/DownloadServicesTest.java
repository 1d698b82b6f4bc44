/*
 * Checks the download flow through its two services under Robolectric. startDownload starts
 * UpdateService, which fetches the APK from the StubServer into the public Downloads directory,
 * pings the download url and starts the installer. CountService then watches package-added
 * broadcasts, and for the watched package it pings the install url, starts the package's launcher
 * activity and pings the run url. The code under test starts each service, and the test runs it by
 * hand.
 */
package com.selvevik.ad.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.selvevik.ad.util.AdUtilTool;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the service the code started last and waits until it stops itself. */
	private <T extends android.app.Service> T runStarted(Class<T> type) throws Exception {
		// Takes the last service intent the code started and checks its class before building the
		// service from it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Runs onStartCommand, then polls up to 100 times at 50 ms for stopSelf. It returns either
		// way, so callers assert the stop.
		ServiceController<T> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		return controller.get();
	}

	private void waitFor(String part) throws Exception {
		// Polls for up to 5 s, then requires exactly one request, so a repeat ping also fails.
		for (int i = 0; i < 100 && server.requests(part).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(part, 1, server.requests(part).size());
	}

	@Test
	public void houseAdDownloadStoresApkAndCountsDownloadInstallAndRun() throws Exception {
		// Both services must resolve from the manifest, or startService would reach nothing.
		assertNotNull(app.getPackageManager().resolveService(new Intent(app, UpdateService.class), 0));
		assertNotNull(app.getPackageManager().resolveService(new Intent(app, CountService.class), 0));
		server.put("localhost", "/apps/game.apk", "PK-apk-bytes");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// After the url, title, activity and package name come the three ping urls: install (i),
		// run (r), download (d).
		AdUtilTool.startDownload("http://localhost/apps/game.apk", "Game", activity,
				"com.example.game", "http://localhost/cpa/i", "http://localhost/cpa/r", "http://localhost/cpa/d");
		UpdateService update = runStarted(UpdateService.class);
		assertTrue(shadowOf(update).isStoppedBySelf());
		// The file is named after the url's last path segment.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
		assertEquals("PK-apk-bytes", new String(Files.readAllBytes(apk.toPath())));
		waitFor("/cpa/d");
		// The installer intent carries the file uri and the APK MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The install of the watched package is counted, and the app is started and counted.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		// Registers a launcher activity for the package so there is one to start after the
		// install.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// UpdateService started CountService; its intent is taken from the started services.
		CountService count = Robolectric.buildService(CountService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		// The other package is broadcast first; waitFor's exact count of one shows it is not
		// counted.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		// Draining the main looper delivers both broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor("/cpa/i");
		waitFor("/cpa/r");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(shadowOf(count).isStoppedBySelf());
	}

	@Test
	public void missingOrFailingLinkEndsWithoutFileOrPings() throws Exception {
		// Has a title and a download ping url but no mogo_link, so the service stops with nothing
		// fetched.
		Intent noLink = new Intent(app, UpdateService.class).putExtra("mogo_title", "APK").putExtra("durl", "http://localhost/cpa/d");
		app.startService(noLink);
		assertTrue(shadowOf(runStarted(UpdateService.class)).isStoppedBySelf());

		// The server has no body for this link: it is asked once, then no file, no download ping
		// and no installer.
		app.startService(new Intent(noLink).putExtra("mogo_link", "http://localhost/gone.apk"));
		assertTrue(shadowOf(runStarted(UpdateService.class)).isStoppedBySelf());
		assertTrue(server.requests("/cpa/d").isEmpty());
		assertEquals(1, server.requests("/gone.apk").size());
		assertTrue(!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "gone.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
