/*
 * Drives the start job through three process starts against a local StubServer and checks what the
 * count store keeps and what goes out. setUp clears the static config cache and adapter list,
 * builds a visible activity on wifi, and serves a config with one type 66 ration on each cfg host.
 * restart() resets the static flags on AdStarter and AdLayout, so the next banner acts as the
 * first one in a new process. await() pumps the main looper while background threads do the
 * network work.
 */
package com.selvevik.ad.controller.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.count.CountDataBackup;

import java.time.Duration;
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

/** The start job, as the first banner to get its config runs it. */
@RunWith(RobolectricTestRunner.class)
public class AdStarterTest {
	StubServer server;
	Activity activity;
	SharedPreferences store;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// These static caches outlive a single test; without clearing them, a config or adapter
		// left by an earlier test would be reused.
		AdConfigCenter.ramConfigCache.clear();
		AdAdapter.mogoAdapterList.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device is on wifi (Robolectric's default network has no type name).
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		store = activity.getSharedPreferences(CountDataBackup.PREFS_NAME, Context.MODE_PRIVATE);
		// The same config goes on all four top-level domains, so it is found whichever cfg host is
		// asked.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/cf/app1/2/us/",
					"{\"extra\":{\"cycleTime\":600},\"rations\":[{\"nid\":\"n66\",\"type\":66,\"weight\":100}]}");
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Runs at most 200 rounds of 25 ms looper time plus 25 ms real sleep, about 5 s in all;
		// the final check fails the test with "timed out" if the condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		assertTrue("timed out ", condition.call());
	}

	/** A new process, as far as the start job knows. */
	static void restart() {
		// Both flags are static, so they survive from one banner to the next; resetting them is
		// what lets the next startBanner run the start job again.
		ReflectionHelpers.setStaticField(AdStarter.class, "started", false);
		ReflectionHelpers.setStaticField(AdLayout.class, "needLoadAd", true);
	}

	AdLayout startBanner() {
		AdLayout layout = new AdLayout(activity, "app1");
		activity.setContentView(layout);
		// Marks the window visible through its view root, so the banner runs as if it were on
		// screen.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		return layout;
	}

	@Test
	public void sendsAudienceAndKeptReportsOncePerProcess() throws Exception {
		// A request report the service does not take is kept (the start job has already run here).
		ReflectionHelpers.setStaticField(AdLayout.class, "needLoadAd", false);
		AdLayout first = startBanner();
		// Waits for two kept entries; /exrequest.ashx is not served yet, so the report gets a 404
		// and stays in the store.
		await(() -> store.getAll().size() == 2);
		first.clearThread();
		// The kept row starts with the app id, the ration's nid and type 66 from the served
		// config, and the country us from the config path.
		assertTrue(store.getAll().values().toString().contains("[\"app1\",\"n66\",\"66\",\"1\",\"us\",\"1\",\"0\",\"0\",\"0\"]"));

		// The next start sends the audience report and the kept report; a failed send keeps it.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			// From here the request and blank endpoints answer ok, but /batch.ashx is still
			// unserved, so sending the kept reports fails.
			server.put("req.adsmogo." + third, "/exrequest.ashx", "ok");
			server.put("blk.adsmogo." + third, "/blank.ashx", "ok");
		}
		restart();
		AdLayout second = startBanner();
		// Waits for the batch POST; after that the test reads the first audience request.
		await(() -> server.requests("/batch.ashx").size() == 1);
		second.clearThread();
		StubServer.Request audience = server.requests("/Audiance.ashx").get(0);
		assertTrue(audience.uri, audience.uri.contains("aid=app1&") && audience.uri.contains("&vr=1.4.6&pn=com.selvevik.ad&")
				&& audience.uri.contains("&lc=us&") && audience.uri.endsWith("&new=1"));
		String batch = server.requests("/batch.ashx").get(0).body;
		assertTrue(batch, batch.startsWith("appid=app1&data=%5B%5B%22app1%22%2C%22n66%22"));
		// Still two entries, because the 404 on /batch.ashx leaves the kept reports in place.
		assertEquals(2, store.getAll().size());

		// Once the service takes it, the store is cleared; later views do not run the job again.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, "/batch.ashx", "ok");
		}
		restart();
		// The third start sends the batch again, and this time the cfg hosts answer ok.
		AdLayout third = startBanner();
		await(() -> store.getAll().isEmpty());
		third.clearThread();
		int asked = server.requests("/exrequest.ashx").size();
		// A fourth banner without restart(): the static flags stay as the third start left them,
		// so only its own ad request should go out.
		AdLayout fourth = startBanner();
		await(() -> server.requests("/exrequest.ashx").size() > asked);
		// The extra half second gives a job that started by mistake time to send before the counts
		// are checked.
		Thread.sleep(500);
		fourth.clearThread();
		// Two audience requests and two batches, from the second and third starts only.
		assertEquals(2, server.requests("/Audiance.ashx").size());
		assertEquals(2, server.requests("/batch.ashx").size());
	}
}
