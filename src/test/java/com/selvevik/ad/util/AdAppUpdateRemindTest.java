/*
 * Checks AdAppUpdateRemind's update check against a local StubServer, with the installed version
 * code set to 3. serve() builds the /avr/ path from the package name, version 3, device key,
 * network type and SDK level, and places the answer on all four cfg hosts. told() waits for the
 * next listener call. A newer version (4) shows a dialog whose OK starts UpdateService with the
 * apk link. A 404, an "empty" answer, an older or equal version, and an automatic check repeated
 * right after the first all end in onNoUpdate.
 */
package com.selvevik.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.selvevik.ad.controller.listener.AdUpdateListener;
import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.model.obj.Update;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdAppUpdateRemindTest {

	private StubServer server;
	private Activity activity;
	private final List<Object> told = new ArrayList<Object>();
	private AdAppUpdateRemind remind;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Sets the installed version to 3; the request path and the version comparison both use
		// it.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 3;
		remind = new AdAppUpdateRemind(activity, "update_prefs", new AdUpdateListener() {
			public void onUpdateFound(Update update) {
				told.add(update);
			}

			public void onNoUpdate() {
				told.add("none");
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Serves the answer on every cfg. host the check may pick. */
	private void serve(String answer) {
		// The path is rebuilt with the class's own helpers, so it matches whatever they return on
		// this device.
		String path = "/avr/" + activity.getPackageName() + "/3/" + AdAppUpdateRemind.obtainDeviceKey(remind, activity)
				+ "/" + AdAppUpdateRemind.getNetworkType(remind, activity) + "/" + Build.VERSION.SDK_INT;
		for (String top : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + top, path, answer);
		}
	}

	private static String answer(int versionCode) {
		return "{\"pk\":\"com.selvevik.ad\",\"vnu\":" + versionCode + ",\"des\":\"Fixes\",\"url\":\"http://localhost/host.apk\","
				+ "\"vna\":\"2.0\",\"dt\":\"2024-01-01\"}";
	}

	/** Waits until the check has told the listener, and returns what it was told. */
	private Object told() throws Exception {
		int before = told.size();
		// Polls up to 200 times at 50 ms each, about 10 s, for one more entry.
		for (int i = 0; i < 200 && told.size() == before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Requires exactly one new call, so a check that told the listener twice fails here.
		assertEquals(before + 1, told.size());
		return told.get(before);
	}

	@Test
	public void newerVersionIsOfferedAndOkDownloadsIt() throws Exception {
		serve(answer(4));
		remind.checkUpdate();
		assertEquals(4, ((Update) told()).versionCode);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://localhost/host.apk", download.getStringExtra("mogo_link"));
		// Files are matched without the query, but the request still carries ?ver= with the
		// library version.
		assertTrue(server.requests("/avr/").get(0).uri.endsWith("?ver=" + AdUtil.VER));
	}

	@Test
	public void failingEmptyOlderAndThrottledChecksShowNoDialog() throws Exception {
		remind.checkUpdate(); // nothing served: the service answers 404
		assertEquals("none", told());
		serve(answer(4));
		remind.checkUpdate(); // checked a moment ago: not asked again
		assertEquals("none", told());
		// Only the first automatic check reached the server.
		assertEquals(1, server.requests("/avr/").size());

		for (String answer : new String[] { "[\"empty\"]\n", answer(2), answer(3) }) {
			serve(answer);
			// A manual check is sent even right after the last one: three more requests, four in
			// all.
			remind.manualCheckUpdate();
			assertEquals(answer, "none", told());
		}
		assertEquals(4, server.requests("/avr/").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
