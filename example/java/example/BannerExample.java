package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdInterstitialCustomEventPlatformAdapter;
import com.selvevik.ad.adp.s2s.APIAdapter;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.adview.ShowFullScreenDialog;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitial;
import com.selvevik.ad.interstitial.AdInterstitialListener;
import com.selvevik.ad.model.obj.Ration;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StubServer;

/**
 * A short host app: an Activity with a banner and an interstitial, run under Robolectric against the
 * stand-in service.
 * Not part of the library. Run: mvn -B test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

	/** The host's own interstitial network (custom-event platform 1): an ad page in the SDK's dialog. */
	public static class HostNetwork extends AdInterstitialCustomEventPlatformAdapter {
		public HostNetwork(AdConfigInterface configInterface, Ration ration) {
			super(configInterface, ration);
		}

		/**
		 * The host network needs no request: it reports itself ready at once.
		 */
		public void startRequestInterstitialAd() {
			notifyAdsmogoAdReadyed();
		}

		public void startShowInterstitialAd() {
			WebView page = new WebView(getAdActivity());
			page.loadData("<h1>The host network's interstitial</h1>", "text/html", "UTF-8");
			ShowFullScreenDialog dialog = new ShowFullScreenDialog(getAdActivity());
			dialog.setAdAdapter(this);
			dialog.showFullAdDialog(page, true);
			// Success is reported only after the dialog is shown.
			notifyAdsmogoAdRequestAdSuccess();
		}

		/** The SDK's dialog reports its close here; a host network passes it on. */
		public void sendMogoCloseed() {
			notifyAdsmogoAdCloseed();
		}

		public void onFinishClearCache() {
		}
	}

	/** The host's screen: its own content and a banner below it; an interstitial when it is ready. */
	public static class HostActivity extends Activity {
		AdLayout banner;
		AdInterstitial interstitial;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			banner = new AdLayout(this, "example-app");
			root.addView(banner);
			setContentView(root);
			interstitial = new AdInterstitial(this, "example-app");
			// Every listener call is answered by this proxy. The custom-event lookup gets
			// HostNetwork, so a ration of type 81 builds it. Other methods get a default by return
			// type: 30 for int, false for boolean, null otherwise.
			interstitial.setAdInterstitialListener((AdInterstitialListener) Proxy.newProxyInstance(
					getClassLoader(), new Class[] { AdInterstitialListener.class }, (proxy, method, args) -> {
						System.out.println("== Interstitial: " + method.getName());
						return method.getName().equals("getCustomEvemtPlatformAdapterClass") ? HostNetwork.class
								: method.getReturnType() == int.class ? 30
								: method.getReturnType() == boolean.class ? false : null;
					}));
		}
	}

	@Test
	public void run() throws Exception {
		StubServer server = new StubServer();
		try {
			for (String third : new String[] { "com", "org", "mobi", "net" }) {
				// The interstitial config (ad type 128) holds a single custom-event ration of type
				// 81.
				server.put("cfg.adsmogo." + third, "/cf/example-app/128/us/",
						"{\"extra\":{},\"rations\":[{\"nid\":\"host-1\",\"type\":81,\"weight\":100,\"name\":\"host\"}]}");
				// The banner config (ad type 2) holds a single ration of type 66.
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
			// This waits for the banner for up to 400 rounds of 25 ms, about 10 s. Each round
			// advances the main looper and also sleeps, so worker threads get real time.
			for (int i = 0; i < 400 && page == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
				Thread.sleep(25);
				page = findWebView(host.banner);
				for (Object adapter : AdAdapter.mogoAdapterList.toArray()) {
					// The renderer's part: the ad page the banner's adapter loaded finishes loading.
					WebView loading = adapter instanceof APIAdapter ? ReflectionHelpers.getField(adapter, "webView") : null;
					// Robolectric renders nothing, so the banner adapter's page is told it has
					// finished. This only happens while the banner still shows no page.
					if (page == null && loading != null) {
						shadowOf(loading).getWebViewClient().onPageFinished(loading, "about:blank");
					}
				}
			}
			// This waits for the interstitial to be ready for up to 200 rounds, about 5 s.
			for (int i = 0; i < 200 && !host.interstitial.getInterstitialAdStart(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
				Thread.sleep(25);
			}
			host.interstitial.showInterstitialAD();
			Thread.sleep(500);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The page is taken as the first child of the content view's first child. A dialog
			// laid out otherwise fails this cast.
			WebView ad = dialog == null ? null
					: (WebView) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			System.out.println("== The interstitial shows: " + (ad == null ? "nothing" : shadowOf(ad).getLastLoadData().data));
			System.out.println("== The banner shows: "
					+ (page == null ? "nothing" : shadowOf(page).getLastLoadDataWithBaseURL().data));
			System.out.println("== Requests that reached the stand-in:");
			for (StubServer.Request request : server.requests()) {
				System.out.println("   " + request);
			}
			// Both views' threads are cleared before the server stops.
			host.banner.clearThread();
			host.interstitial.clearThread();
		} finally {
			server.stop();
		}
	}

	/**
	 * Only direct children are searched, and the first WebView found is returned.
	 */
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
