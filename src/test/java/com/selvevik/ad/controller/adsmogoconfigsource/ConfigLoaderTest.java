/*
 * Runs ConfigLoader.load on a test view and checks where the config came from: the service on the
 * StubServer, the saved copy, the RAM cache or the offline asset. It also checks what the view was
 * told, counting isReadyLoadAd in ready and isSplashNotGetInfo in splashNoInfo. The static
 * ramConfigCache is cleared before each test so no config carries over between tests.
 */
package com.selvevik.ad.controller.adsmogoconfigsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.controller.CountryCodeHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.sources.ServiceSource;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

/** A view's config through new ConfigLoader(view).load(), as the banner and interstitial run it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

	/** Stands in for AdLayout/AdInterstitial: what the loader and the sources use of a view. */
	static class View implements AdConfigInterface {
		/**
		 * Each view gets its own resumed activity, so isGetinfoRefresh stays true while it is not
		 * finishing.
		 */
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AdConfigCenter center = new AdConfigCenter();
		final TaskScheduler scheduler = new TaskScheduler();
		int ready, splashNoInfo;

		View(String appid, int adType) {
			center.setAppid(appid);
			center.setAdType(adType);
			// The country comes from the activity, and the served paths expect "us".
			center.setCountryCode(CountryCodeHelper.getCountryCode(activity));
		}

		String nid() {
			// The first ration of the current config; this throws when there is no current config.
			return center.adsMogoConfigDataList.getCurConfigData().getRationList().get(0).nid;
		}

		public void addMogoView(ViewGroup layout, RelativeLayout.LayoutParams layoutParams) { }
		public WeakReference getActivityReference() { return new WeakReference<Activity>(activity); }
		public AdConfigCenter getAdConfigCenter() { return center; }
		public boolean getDownloadIsShowDialog() { return false; }
		public Handler getHandler() { return null; }
		public TaskScheduler getScheduler() { return scheduler; }
		public boolean isGetinfoRefresh() { return !activity.isFinishing(); }
		public void isReadyLoadAd() { ready++; }
		public void isSplashNotGetInfo() { splashNoInfo++; }
		public void setCloseButtonVisibility(int visibility) { }
	}

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		// Cleared so the first load in each test cannot be served from RAM.
		AdConfigCenter.ramConfigCache.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String path, String body) {
		// Same body on all four host suffixes, so whichever host the loader tries answers alike.
		for (String third : new String[] { "com", "org", "mobi", "net" }) {
			server.put("cfg.adsmogo." + third, path, body);
		}
	}

	private static View load(View view) {
		// Asserts read the view right after load(), so load() has already told the view by the
		// time it returns.
		new ConfigLoader(view).load();
		return view;
	}

	@Test
	public void configComesFromServiceThenSavedCopyThenRam() throws Exception {
		serve("/cf/app1/2/us/", "{\"extra\":{\"timestamp\":\"t1\",\"closeAdOn\":1},"
				+ "\"rations\":[{\"nid\":\"n1\",\"type\":27,\"weight\":100,\"key\":\"{\\\"AppID\\\":\\\"x\\\"}\"}]}");
		View first = load(new View("app1", 2));
		assertEquals(1, first.ready);
		assertEquals("n1", first.nid());
		assertEquals("{\"AppID\":\"x\"}", first.center.adsMogoConfigDataList.getCurConfigData().getRationList().get(0).key);
		assertEquals(1, first.center.adsMogoConfigDataList.getCurConfigData().getExtra().closeAdOn);

		// Next start: the service answers nothing, the saved copy serves, and the service is asked
		// in the background with the saved config's timestamp.
		AdConfigCenter.ramConfigCache.clear();
		// An empty body is the service answering nothing.
		serve("/cf/app1/2/us/", "");
		View second = load(new View("app1", 2));
		assertEquals(1, second.ready);
		assertEquals("n1", second.nid());
		// The background request adds the saved timestamp t1 as a path segment; polled for up to 5
		// s.
		for (int i = 0; i < 100 && server.requests("/cf/app1/2/us/t1").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, server.requests("/cf/app1/2/us/t1").size());

		// Same process: the RAM cache serves and the service is not asked again.
		int asked = server.requests("/cf/").size();
		// Counted before this load, then compared after 300 ms: the count must not change.
		View third = load(new View("app1", 2));
		assertEquals(1, third.ready);
		assertEquals("n1", third.nid());
		Thread.sleep(300);
		assertEquals(asked, server.requests("/cf/").size());
	}

	@Test
	public void offlineAssetServesWhenThereIsNothingElse() {
		// No server answers offline1, so the bundled asset serves. For type 128 it gives nid f-en
		// and cycleTime 45, and for banner type 2 it gives b-en.
		View interstitial = load(new View("offline1", 128));
		assertEquals(1, interstitial.ready);
		assertEquals("f-en", interstitial.nid());
		assertEquals(45, interstitial.center.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime);
		// AdConfigParser.loadConfig reads the same config for the appid, type and country
		// directly.
		assertEquals("f-en", AdConfigParser.loadConfig(interstitial.activity, "offline1", "128", "us").getRationList().get(0).nid);

		assertEquals("b-en", load(new View("offline1", 2)).nid());
	}

	@Test
	public void missingOrBrokenConfigEndsInNoAd() {
		// Nothing from any source: the view is never told ready and has no current config.
		View none = load(new View("none", 2));
		assertEquals(0, none.ready);
		assertNull(none.center.adsMogoConfigDataList.getCurConfigData());

		// A non-JSON answer leaves the view not ready, and loadConfig finds nothing under that
		// key.
		serve("/cf/broken/2/us/", "<html>not a config</html>");
		View broken = load(new View("broken", 2));
		assertEquals(0, broken.ready);
		assertNull(AdConfigParser.loadConfig(broken.activity, "broken", "2", "us"));

		// Splash type 32 is told through isSplashNotGetInfo instead.
		View splash = load(new View("none", 32));
		assertEquals(0, splash.ready);
		assertEquals(1, splash.splashNoInfo);

		// The banner's periodic refresh runs a lone ServiceSource: a failed request ends quietly.
		View refresh = new View("none", 2);
		new ServiceSource(refresh).refreshConfig();
		// 3 is the total for appid none in this test: the two loads and the refresh.
		assertEquals(0, refresh.center.adsMogoConfigDataList.size());
		assertEquals(3, server.requests("/cf/none/").size());
	}
}
