package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selvevik.ad.adview.AdLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StubServer;

/**
 * A short host app: an Activity with a banner, run under Robolectric against the stand-in service.
 * Not part of the library. Run: mvn -B test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

	/** The host's screen: its own content and a banner below it. */
	public static class HostActivity extends Activity {
		AdLayout banner;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			banner = new AdLayout(this, "example-app");
			root.addView(banner);
			setContentView(root);
		}
	}

	@Test
	public void run() throws Exception {
		StubServer server = new StubServer();
		try {
			for (String third : new String[] { "com", "org", "mobi", "net" }) {
				server.put("cfg.adsmogo." + third, "/cf/example-app/2/us/", "{\"extra\":{\"cycleTime\":30,\"closeAdOn\":1},"
						+ "\"rations\":[{\"nid\":\"api-1\",\"type\":66,\"weight\":100,\"name\":\"API\"}]}");
			}
			server.put("api.adsmogo.net", "/ad.mh", "{\"sid\":\"s-1\",\"ad_type\":7,\"ad_text\":\"Hello from the stand-in\","
					+ "\"link_url\":\"http://adv.example/landing\",\"link_type\":0}");

			HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
			// Robolectric's environment: a network with a type name, and a window shown to the views.
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, true);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
			host.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);

			WebView page = null;
			for (int i = 0; i < 400 && page == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
				Thread.sleep(25);
				page = findWebView(host.banner);
				if (page == null && com.selvevik.ad.adapter.AdAdapter.mogoAdapterList.size() > 0) {
					// The renderer's part: the ad page the adapter loaded finishes loading.
					Object adapter = com.selvevik.ad.adapter.AdAdapter.mogoAdapterList.get(0);
					WebView loading = ReflectionHelpers.getField(adapter, "webView");
					if (loading != null) {
						shadowOf(loading).getWebViewClient().onPageFinished(loading, "about:blank");
					}
				}
			}
			Thread.sleep(500);
			System.out.println("== The banner shows: "
					+ (page == null ? "nothing" : shadowOf(page).getLastLoadDataWithBaseURL().data));
			System.out.println("== Requests that reached the stand-in:");
			for (StubServer.Request request : server.requests()) {
				System.out.println("   " + request);
			}
			host.banner.clearThread();
		} finally {
			server.stop();
		}
	}

	static WebView findWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView) {
				return (WebView) child;
			}
		}
		return null;
	}
}
