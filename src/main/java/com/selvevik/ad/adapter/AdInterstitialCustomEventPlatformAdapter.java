/*
 * An abstract base for interstitial ad adapters whose request and show steps are implemented by
 * subclasses. handle() and showInterstitialAd() call startFullTimer and then the abstract
 * startRequestInterstitialAd or startShowInterstitialAd. Subclasses report back through the
 * notifyAdsmogoAd* methods, which route to the ready, request and closed listeners. Each listener
 * is nulled after its first call, so it fires at most once, and nothing is delivered when the
 * activity is gone or finishing. A successful request also arms a close timer, and the ad counts
 * as closed by whichever comes first: that timer or the subclass's close report.
 */
package com.selvevik.ad.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class AdInterstitialCustomEventPlatformAdapter extends
		AdAdapter {
	public AdInterstitialCustomEventPlatformAdapter(AdConfigInterface adConfigInterface,
			Ration ration) {
		super(adConfigInterface, ration);
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform start,name:"
				+ ration.name);
	}

	/**
	 * Parses the ration key as a JSON object and reads one string entry. If the key is not JSON or
	 * the entry is missing, the error is logged and "" is returned instead of an exception. For
	 * example, a key of {"APPID-1":"x"} makes getAPPID_1 return "x".
	 */
	private String getConfigValue(String key) {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform getAPPID");
		String param = "";
		try {
			StringBuffer sb = new StringBuffer(getRation().key);
			JSONObject jsonObject = new JSONObject(sb.toString());
			param = jsonObject.getString(key);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:"
					+ e.getMessage());
		}
		return param;
	}

	/**
	 * The pending close timer. It is set on request success, cancelled and nulled by
	 * cancelCloseTimer, and null while none is armed.
	 */
	private Timer closeTimer = null;

	/**
	 * Runs directly or through ReadyNotifyTask on the config handler. An empty ration name is
	 * replaced by a fixed label, and nulling the listener afterwards turns repeated ready signals
	 * into no-ops.
	 */
	final void notifyReady() {
		shoutdownTimer();
		Activity activity;
		activity = getAdActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String name = getRation().name;
			if (TextUtils.isEmpty(name)) {
				name = "补余";
			}
			adsMogoReadyCoreListener.onReadyed(name);
		}
		adsMogoReadyCoreListener = null;
	}

	/**
	 * Delivers the outcome to the core listener only once, because the listener is nulled after
	 * the first call. A timeout arriving after a success, or a second result, therefore has no
	 * effect.
	 */
	private void notifyRequestResult(boolean isSuccess) {
		shoutdownTimer();
		Activity activity;
		activity = getAdActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {

			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(null);
			} else {
				adsMogoCoreListener.requestAdSuccess(null,
						getRation().type);
			}
			adsMogoCoreListener = null;
		}
	}

	/**
	 * Reached from a subclass close report or from CloseTimeoutTask. Whichever arrives first fires
	 * and clears the listener, so the later one does nothing.
	 */
	final void notifyInterstitialClosed() {
		shoutdownTimer();
		Activity activity;
		activity = getAdActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener = null;
	}

	/**
	 * Can be called repeatedly and does nothing when no timer is armed.
	 */
	final void cancelCloseTimer() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform shoutdownColseedTimer");
		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}
	}
	
	/**
	 * The subclass hook onFinishClearCache runs only after the base cache clear.
	 */
	@Override
	public void clearCache() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform onFinishClearCache");
		super.clearCache();
		onFinishClearCache();
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}
	
	public String getAPPID_1() {
		L.d("AdsMOGO SDK","AdInterstitialCustomEventPlatform getAPPID_1");
		return getConfigValue("APPID-1");
	}

	public String getAPPID_2() {
		L.d("AdsMOGO SDK","AdInterstitialCustomEventPlatform getAPPID_2");
		return getConfigValue("APPID-2");
	}

	/**
	 * Follows two weak references, first the config interface and then its activity. Any missing
	 * link calls shoutdownTimer and returns null, which the notify methods treat as a reason to
	 * deliver nothing.
	 */
	protected Activity getAdActivity() {
		L.d("AdsMOGO SDK","AdInterstitialCustomEventPlatform getAdActivity");
		Activity activity = null;
		AdConfigInterface configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			shoutdownTimer();
			return null;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			shoutdownTimer();
			return null;
		}
		activity = activityReference.get();
		if (activity == null) {
			shoutdownTimer();
		}
		return activity;
	}

	protected String getAdsPlatformName() {
		String adsPlatformName = "";
		if (getRation() != null) {
			adsPlatformName = getRation().name;
		}
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform getAdsPlatformName:" + adsPlatformName);
		return adsPlatformName;
	}

	@Override
	public void handle() {
		startFullTimer();
		L.d("AdsMOGO SDK","AdInterstitialCustomEventPlatform startRequestInterstitialAd");
		startRequestInterstitialAd();
	}

	/**
	 * The click is counted on the interstitial core only while that core is still reachable;
	 * otherwise it is dropped without a log.
	 */
	protected void notifyAdsmogoAdClicked() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		WeakReference<AdInterstitialCore> interstitialCoreReference = getAdInterstitialCore();
		if (interstitialCoreReference == null) {
			return;
		}
		AdInterstitialCore interstitialCore = interstitialCoreReference.get();
		if (interstitialCore == null) {
			return;
		}
		interstitialCore.countClick(getRation());
	}

	/**
	 * The close timer is cancelled first, so it cannot fire a second close later.
	 */
	protected void notifyAdsmogoAdCloseed() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		cancelCloseTimer();
		notifyInterstitialClosed();
	}

	/**
	 * Prefers to post notifyReady to the config Handler's thread. Without a config or a handler,
	 * notifyReady runs on the caller's thread instead.
	 */
	protected void notifyAdsmogoAdReadyed() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform notifyAdsmogoAdReadyed");
		AdConfigInterface configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			notifyReady();
			return;
		}
		Handler handler = configInterface.getHandler();
		if (handler == null) {
			notifyReady();
			return;
		}
		handler.post(new ReadyNotifyTask(this));
	}

	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		notifyRequestResult(false);
	}

	/**
	 * Any earlier close timer is cancelled before the new one is created, so only one close
	 * timeout is ever pending.
	 */
	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		L.d("AdsMOGO SDK", "AdInterstitialCustomEventPlatform startColseedTimer");
		cancelCloseTimer();
		closeTimer = new Timer();
		// closes the interstitial automatically after 90 seconds
		closeTimer.schedule(new CloseTimeoutTask(this), 1000 * 90);
		notifyRequestResult(true);
	}

	public abstract void onFinishClearCache();
	
	/**
	 * Routes the timeout through the same one-shot listener as a failed request.
	 */
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		notifyRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK","AdInterstitialCustomEventPlatform startShowInterstitialAd");
		super.showInterstitialAd();
		startFullTimer();
		startShowInterstitialAd();
	}

	public abstract void startRequestInterstitialAd();
	public abstract void startShowInterstitialAd();
}
