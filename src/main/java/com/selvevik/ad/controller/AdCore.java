package com.selvevik.ad.controller;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.adview.AdLayout;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigData;
import com.selvevik.ad.controller.count.AdsCount;
import com.selvevik.ad.controller.count.ClickCounter;
import com.selvevik.ad.controller.listener.AdCoreListener;
import com.selvevik.ad.controller.listener.AdListener;
import com.selvevik.ad.interstitial.AdRequestParams;
import com.selvevik.ad.interstitial.AdTrackingReporter;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The banner core of one AdLayout: picks a ration, builds its adapter and shows the view it
 * returns through AdLayout.pushSubView; a failed ration falls to the next of the round, and a new
 * round starts every Extra.cycleTime seconds. Adapters are held weakly, keyed by their toString().
 */
public class AdCore implements AdCoreListener {
	public boolean isStop = false;
	public AdLayout adLayout;
	protected AdsCount adsCount;
	/**
	 * Linked to keep insertion order. Values are weak, so an adapter nobody else holds can be
	 * collected, and getAdapter then gives null.
	 */
	protected Map<String, WeakReference<AdAdapter>> adapterMap = Collections
			.synchronizedMap(new LinkedHashMap<String, WeakReference<AdAdapter>>());
	/** The adapter asked last, until it answers. */
	protected String pendingKey;
	/** The adapter whose ad is on screen. */
	protected String currentKey;

	private RationManager rationManager;
	private AdListener adListener;
	private Timer rotateTimer;
	private ViewGroup currentView;
	private int currentAdType;
	private Ration lastRation;
	private boolean clickReported = false;

	public AdCore(AdLayout layout) {
		this.adLayout = layout;
		this.rationManager = new RationManager(layout.getAdConfigCenter());
	}

	private Extra getExtra() {
		AdConfigData configData = adLayout.getAdConfigCenter().adsMogoConfigDataList.getCurConfigData();
		// With no config yet, this returns a fresh Extra with its defaults, never null.
		return configData == null ? new Extra() : configData.getExtra();
	}

	private AdAdapter getAdapter(String key) {
		WeakReference<AdAdapter> reference = key == null ? null : adapterMap.get(key);
		return reference == null ? null : reference.get();
	}

	/**
	 * Asks for the first ration of a new round, or the next fallback of this one; when the round
	 * is used up, the last ration tried gets the blank report and a new round follows a cycle later.
	 */
	final synchronized void rotateAd(boolean newRound) {
		// Checked first, so a stopped core asks for nothing, even from a timer that was already
		// due.
		if (isStop || adLayout == null) {
			return;
		}
		// With every weight at 0 no ration can be picked; rotation stops here and no timer is set.
		if (!rationManager.hasRationWeight()) {
			L.e("AdsMOGO SDK", "Sum of ration weights is 0 - no ads to be shown");
			return;
		}
		final Ration ration = rationManager.getNextRation(newRound);
		L.i("AdsMOGO SDK", "banner core ration -->" + ration);
		if (ration != null) {
			// The adapter builds views, so it is made on the layout's handler thread, not the
			// Timer thread.
			adLayout.handler.post(new Runnable() {
				@Override
				public void run() {
					buildAndRequestAdapter(ration);
				}
			});
		} else {
			// Only the last ration tried gets the blank report, once per used-up round.
			if (lastRation != null) {
				sendRequest(lastRation, 3);
				lastRation = null;
			}
			if (adLayout.getAdConfigCenter().isRotate()) {
				// cycleTime is in seconds: 30 gives a 30000 ms delay. The long literal keeps the
				// product from overflowing int.
				scheduleRotate(getExtra().cycleTime * 1000L, true);
			}
		}
	}

	private synchronized void scheduleRotate(long delay, final boolean newRound) {
		// Cancels any pending timer first, so at most one rotation is ever waiting.
		pauseRotate();
		rotateTimer = new Timer();
		rotateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					rotateAd(newRound);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "banner core rotate err:" + e);
				}
			}
		}, delay);
	}

	/**
	 * Runs on the UI thread. A ration with no adapter in this library falls to the next one.
	 */
	protected void buildAndRequestAdapter(Ration ration) {
		if (isStop) {
			return;
		}
		// The adapter gets ration.clone(), not the manager's own instance.
		AdAdapter adapter = AdConfigParser.buildAdapter(adLayout, ration.clone(), false);
		if (adapter == null) {
			L.d_developer("AdsMOGO SDK", "Request Adapter is null");
			// Falls straight through to the next ration of this round.
			rotateAd(false);
			return;
		}
		L.d_developer("AdsMOGO SDK", String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
				ration.key, ration.nid, ration.type, ration.name));
		adapter.getRation().thirdDomain = AdRequestDomain.getThirdDomain();
		// Kept for the blank report in case the round runs out.
		lastRation = adapter.getRation().clone();
		sendRequest(lastRation, 1);
		// The key and the listeners are set before handle(), so even an immediate answer finds its
		// entry.
		pendingKey = adapter.toString();
		adapterMap.put(pendingKey, new WeakReference<AdAdapter>(adapter));
		adapter.setAdCoreListener(this);
		adapter.setAdCore(this);
		adapter.handle();
	}

	/**
	 * Sends a count report on its own thread: 1 request, 2 impression, 3 blank.
	 */
	private void sendRequest(Ration ration, int requestType) {
		final Context context = (Context) adLayout.getActivityReference().get();
		AdConfigCenter configCenter = adLayout.getAdConfigCenter();
		AdConfigData configData = configCenter.adsMogoConfigDataList.getCurConfigData();
		final AdRequestParams params = new AdRequestParams(context);
		params.setRation(ration);
		params.setAppId(configCenter.getAppid());
		params.setConfigData(configData == null ? configCenter.getCountryCode() : configData.getCountryCode());
		params.setAdType(ClickCounter.getReportAdType(configCenter.getAdType()));
		params.setRequestType(requestType);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new AdTrackingReporter().reportStatus(params, context);
			}
		}).start();
	}

	private static void releaseAdapter(WeakReference<AdAdapter> reference) {
		AdAdapter adapter = reference == null ? null : reference.get();
		if (adapter != null) {
			adapter.finish();
			adapter.clearCache();
		}
	}

	@Override
	public void requestAdFail(final ViewGroup adView) {
		// Only the pending adapter is dropped; the one on screen stays.
		final WeakReference<AdAdapter> reference = pendingKey == null ? null : adapterMap.remove(pendingKey);
		pendingKey = null;
		adLayout.handler.post(new Runnable() {
			@Override
			public void run() {
				// The failed view is removed unless it is the one still on screen.
				if (adView != null && adView != currentView) {
					adLayout.removeView(adView);
				}
				releaseAdapter(reference);
				rotateAd(false);
			}
		});
	}

	@Override
	public void requestAdSuccess(ViewGroup adView, int type) {
		requestAdSuccess(adView, type, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void requestAdSuccess(final ViewGroup adView, final int type, final int width, final int height) {
		// Read at once, because a later request would overwrite pendingKey before the post runs.
		final String key = pendingKey;
		pendingKey = null;
		adLayout.handler.post(new Runnable() {
			@Override
			public void run() {
				final String oldKey = currentKey;
				ViewGroup lastView = currentView;
				// Locked because countClick reads currentKey and clickReported from other threads.
				synchronized (AdCore.this) {
					currentKey = key;
					currentView = adView;
					currentAdType = type;
					clickReported = false;
				}
				adLayout.pushSubView(lastView, adView, type, width, height);
				// An adapter that answers twice keeps its entry; only a different, older adapter
				// is released.
				if (oldKey != null && !oldKey.equals(key)) {
					final WeakReference<AdAdapter> reference = adapterMap.remove(oldKey);
					// The old ad is let go once its exit transition (800 ms) is over.
					adLayout.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							releaseAdapter(reference);
						}
					}, 1000L);
				}
				// The next round is timed from the moment this ad is shown.
				if (!isStop && adLayout.getAdConfigCenter().isRotate()) {
					scheduleRotate(getExtra().cycleTime * 1000L, true);
				}
			}
		});
	}

	/**
	 * Runs on its own thread after the view is pushed: the impression report.
	 */
	public void attachContainer(ViewGroup view) {
		// A view that is no longer current gets no impression.
		AdAdapter adapter = view == currentView ? getAdapter(currentKey) : null;
		if (adapter != null) {
			sendRequest(adapter.getRation().clone(), 2);
		}
	}

	/**
	 * Counts the first click on the ad on screen; later clicks on it are not counted again.
	 */
	public void countClick(final Ration ration) {
		synchronized (this) {
			// The check and the set happen under one lock, so two fast clicks count once.
			if (clickReported || ration == null || getAdapter(currentKey) == null) {
				return;
			}
			clickReported = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClickCounter.countClick(adLayout, ration);
			}
		}).start();
	}

	/**
	 * A touch on the banner is its click when the config enlarges the click area to the whole ad.
	 */
	public void handleTouch() {
		AdAdapter adapter = getAdapter(currentKey);
		// improveClick 1 turns any touch into a click; other values leave clicks to the adapter.
		if (adapter != null && getExtra().improveClick == 1) {
			countClick(adapter.getRation());
		}
	}

	/**
	 * With now, asks for an ad at once; otherwise the next one comes a cycle later.
	 */
	public void startRotate(boolean now) {
		// Cleared first, because rotateAd returns at once while isStop is set.
		isStop = false;
		if (now) {
			rotateAd(true);
		} else {
			scheduleRotate(getExtra().cycleTime * 1000L, true);
		}
	}

	public synchronized void pauseRotate() {
		if (rotateTimer != null) {
			rotateTimer.cancel();
			rotateTimer = null;
		}
	}

	public void stop() {
		isStop = true;
		pauseRotate();
	}

	public void pauseAd() {
		pauseRotate();
	}

	public void resumeAd() {
		startRotate(false);
	}

	public void stopAd() {
		stop();
	}

	public void release() {
		stop();
		List<WeakReference<AdAdapter>> references;
		synchronized (adapterMap) {
			// Copied and cleared under the map's lock; finish runs afterwards, once the lock is
			// released.
			references = new ArrayList<WeakReference<AdAdapter>>(adapterMap.values());
			adapterMap.clear();
		}
		for (WeakReference<AdAdapter> reference : references) {
			releaseAdapter(reference);
		}
		currentKey = null;
		pendingKey = null;
		currentView = null;
	}

	public int getCurrentAdType() {
		return currentAdType;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public void playEnd() {
	}

	@Override
	public void ErrorPlayEnd() {
	}
}
