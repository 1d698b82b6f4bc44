/*
 * Rotates interstitial or video ads for one AdInterstitial. rotateAd takes the next ration from
 * RationManager and posts an AdapterRequestTask to the host handler, whose buildAndRequestAdapter
 * builds the adapter, stores it weakly in adapterRefs under currentKey, registers this core as its
 * listener and calls handle(). The adapter reports back through the listener methods here: a
 * success moves currentKey into succeededKey, and a failure or a close schedules another rotateAd
 * on a java.util.Timer. Each stage also sends a status report on a new thread through sendRequest.
 * Which listener gets each event depends on the constructor that was used.
 */
package com.selvevik.ad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.controller.RationManager;
import com.selvevik.ad.controller.listener.AdCoreListener;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;

public class AdInterstitialCore
		implements AdCoreListener, AdInterstitialCloseedListener, AdReadyCoreListener {
	/**
	 * Owner of this core; supplies the activity reference, the handler, the scheduler-side config
	 * center and the rotate flag.
	 */
	AdInterstitial interstitial;
	/**
	 * Chooses the next ration by weight from the config center given at construction.
	 */
	private RationManager rationManager;

	/**
	 * Holds at most one pending rotation, because scheduleRotate cancels the previous Timer before
	 * it creates a new one.
	 */
	private Timer rotateTimer;

	// 请求成功的广告unique key
	private String succeededKey;
	// 现在的广告unique key
	String currentKey;
	/**
	 * Reference value for newRound in rotateAd. startRotate and the close and failure paths pass 1
	 * and so start a new round. requestAdFail and a null adapter pass 0 and so continue the
	 * current round.
	 */
	private int rotateType = 1;
	// 广告适配器的弱引用表
	LinkedHashMap adapterRefs;
	// 全插屏事件推送
	private AdInterstitialListener interstitialListener;
	// 视频事件推送
	private AdVideoListener videoListener;

	private int retryCount = 0;
	/**
	 * Reset on each success, so the one-time click callback and the ClickCountTask fire once per
	 * successful ad, while the real-click callback fires on every click.
	 */
	private boolean clickReported = false;
	/**
	 * Set when rotateAd starts a request and cleared by success, failure, a null adapter or
	 * running out of rations.
	 */
	protected boolean requesting = false;
	/**
	 * Seconds returned by the success callback. It is used only when the ad closes, to delay the
	 * next rotation.
	 */
	private int succeedRotateTime = 0;

	/**
	 * Interstitial mode; videoListener stays null, so only interstitial callbacks fire.
	 */
	public AdInterstitialCore(AdInterstitial interstitial, AdInterstitialListener interstitialListener) {
		this.interstitial = interstitial;
		this.interstitialListener = interstitialListener;
		rationManager = new RationManager(interstitial.getAdConfigCenter());
		adapterRefs = new LinkedHashMap();
	}

	/**
	 * Video mode; interstitialListener stays null, so close-button and get-view calls return false
	 * and null.
	 */
	public AdInterstitialCore(AdInterstitial interstitial, AdVideoListener videoListener) {
		this.interstitial = interstitial;
		this.videoListener = videoListener;
		rationManager = new RationManager(interstitial.getAdConfigCenter());
		adapterRefs = new LinkedHashMap();
	}

	/**
	 * Set by buildAndRequestAdapter and used once by the next success, play-end or out-of-rations
	 * report, then cleared so it rides on a single report.
	 */
	String thirdDomain;

	/**
	 * 取广告rotate的核心方法
	 */
	final void rotateAd(int rotateType) {
		// Once the host's activity is gone, or without a ration manager or with a total weight of
		// zero, nothing is requested and no rotation is scheduled, so the slot stays idle until
		// startRotate is called again.
		if (interstitial.getActivityReference().get() == null)
			L.e("AdsMOGO SDK", "full core activity is gone");
		else if (rationManager == null)
			L.e("AdsMOGO SDK", "full core rationManager is null");
		else if (!rationManager.hasRationWeight()) {
			L.e("AdsMOGO SDK", "Sum of ration weights is 0 - no ads to be shown");
		} else {
			// Example: startRotate passes 1, which equals the field, so newRound is true;
			// requestAdFail passes 0, so RationManager continues the same round.
			boolean newRound = rotateType == this.rotateType;
			requesting = true;
			Ration ration = null;
			try {
				// A throwing getNextRation is treated the same as having no ration left.
				ration = rationManager.getNextRation(newRound);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "full core getNextRation err:" + e);
				ration = null;
			}
			L.i("AdsMOGO SDK", "private void core ration -->" + ration);
			// Fallback delay in seconds, used when neither listener supplies one.
			int rotateTime = 10;
			if (ration != null) {
				// Removes the current adapter's entry and posts its finish before the new adapter
				// is built.
				releaseCurrentAdapter();
				interstitial.handler.post(new AdapterRequestTask(this, ration));
			} else {
				// Out of rations: the last adapter's ration, if the adapter is still reachable, is
				// reported with request type 3 before it is released.
				if (adapterRefs != null && !adapterRefs.isEmpty() && currentKey != null) {
					WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
					if (referenceTemp != null) {
						AdAdapter adTemp = (AdAdapter) referenceTemp.get();
						if (adTemp != null) {
							Ration currentRationTemp = adTemp.getRation().clone();

							// For these network types the reported nid is overwritten with a fixed
							// constant.
							if (AdAdapter.NETWORK_TYPE_CUSTOM == currentRationTemp.type || AdAdapter.NETWORK_TYPE_MOGO == currentRationTemp.type
									|| AdAdapter.NETWORK_TYPE_EXCHANGE == currentRationTemp.type || AdAdapter.NETWORK_TYPE_PREMIUMAD == currentRationTemp.type
									|| AdAdapter.NETWORK_TYPE_RECOMMENDAD == currentRationTemp.type) {
								currentRationTemp.nid = "00000000000000000000000000000000";
							}

							// Every type above NETWORK_TYPE_S2S is reported as NETWORK_TYPE_S2S.
							if (currentRationTemp.type > AdAdapter.NETWORK_TYPE_S2S)
								currentRationTemp.type = AdAdapter.NETWORK_TYPE_S2S;

							if (thirdDomain != null) {
								currentRationTemp.thirdDomain = thirdDomain;
								thirdDomain = null;
							}

							sendRequest(currentRationTemp, 3);
						}
					}
				}
				// Clearing currentKey makes isReady, showInterstitial and the video controls find
				// no adapter.
				releaseCurrentAdapter();
				currentKey = null;
				requesting = false;
				if (this.interstitialListener != null) {
					// The listener's return value is the number of seconds until the next attempt.
					rotateTime = this.interstitialListener.onInterstitialFailed();

					L.i("AdsMOGO SDK", "onInterstitialFailed return rotateTime:" + rotateTime + "s");
					// 如果返回参数不合法，使用平台默认参数
					if (rotateTime < 0 || rotateTime > 600) {
						rotateTime = 10;
					}
					L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
				}

				if (this.videoListener != null) {
					rotateTime = this.videoListener.onVideoError();

					L.i("AdsMOGO SDK", "onVideoError return rotateTime:" + rotateTime + "s");
					// Only one listener is set by either constructor, so only one of these two
					// blocks supplies the delay.
					if (rotateTime < 0 || rotateTime > 600) {
						rotateTime = 10;
					}
					L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
				}
				// Rescheduling happens only when the config enables rotation. The delay is
				// converted to milliseconds, so 30 becomes 30000.
				if (this.interstitial != null && interstitial.configCenter != null) {
					if (this.interstitial.getAdConfigCenter().isRotate())
						scheduleRotate(rotateTime * 1000, this.rotateType);
				}
			}
		}
	}

	/**
	 * Each call creates a new Timer, and so a new timer thread. The delay is in milliseconds, and
	 * 0 means run as soon as possible.
	 */
	private void scheduleRotate(int rotateTime, int rotateType) {
		if (rotateTimer != null)
			rotateTimer.cancel();
		rotateTimer = new Timer();
		rotateTimer.schedule(new RotateTimerTask(this, rotateType), rotateTime);
	}

	/**
	 * Runs on the host handler through AdapterRequestTask.
	 */
	static void buildAndRequestAdapter(AdInterstitialCore core, Ration ration) {
		AdAdapter adapter = AdConfigParser.buildAdapter(core.interstitial, ration.clone(), false);
		L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  " + ration.name + "  " + ration.type);
		if (adapter != null) {
			// Only adapters that support loading are reported here. For the others, the type-1
			// report is sent from showInterstitial or startVideoIfReady.
			if (adapter.isSupportLoad()) {
				Ration adRation = ration.clone();
				// An s2s ration on an adapter that is not s2s has types in 1000..1499 shifted
				// down, so 1023 becomes 23. Every other case fetches a third domain and keeps it
				// in core.thirdDomain for the next report.
				if (!(adapter.isS2s()) && adRation.isS2s) {
					int rationType = adRation.type;
					if (rationType >= 1000 && rationType < 1500)
						adRation.type = (adRation.type - 1000);
				} else {
					adapter.getRation().thirdDomain = AdRequestDomain.getThirdDomain();
					adRation.thirdDomain = adapter.getRation().thirdDomain;
					core.thirdDomain = adRation.thirdDomain;
				}
				core.sendRequest(adRation, 1);
			}
			L.d_developer("AdsMOGO SDK",
					String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s", ration.key, ration.nid,
							ration.type, ration.name));
			// Walks the keys to the last one, because LinkedHashMap keeps insertion order, and
			// finishes that most recently added adapter before the new one takes over.
			if (core.adapterRefs != null && core.adapterRefs.size() > 0) {
				Set keys = core.adapterRefs.keySet();
				Iterator keyIterator = null;
				if (keys != null) {
					keyIterator = keys.iterator();
				}
				// 取最后加入的adapter并结束它
				String lastKey = null;
				while (null != keyIterator && keyIterator.hasNext()) {
					lastKey = (String) keyIterator.next();
				}
				if (!TextUtils.isEmpty(lastKey)) {
					WeakReference ref = (WeakReference) core.adapterRefs.get(lastKey);
					AdAdapter lastAdapter = (AdAdapter) ref.get();
					if (lastAdapter != null) {
						lastAdapter.finish();
					}
				}
			}

			// A ration with an empty name is reported under a fixed label.
			String rationName = "";
			if (ration != null) {
				if (ration.name.equals(""))
					rationName = "补余";
				else {
					rationName = ration.name;
				}
			}

			core.onStartReady(rationName);
			// The adapter's toString() is its key; currentKey now points at the new adapter.
			core.currentKey = adapter.toString();
			core.adapterRefs.put(core.currentKey, new WeakReference(adapter));
			// The core is registered as every callback target before handle(), so results from the
			// request come back here.
			adapter.setAdCoreListener(core);
			adapter.setAdCorePlayEndListener(core);
			adapter.setAdReadyCoreListener(core);
			adapter.setAdInterstitialCloseedListener(core);
			adapter.setAdInterstitialCore(core);
			adapter.handle();
		} else {
			// With no adapter built, rotation retries at once with type 0, continuing the current
			// round.
			core.requesting = false;
			L.d_developer("AdsMOGO SDK", "Request Adapter is null");
			core.scheduleRotate(0, 0);
		}
	}

	private void sendRequest(Ration ration, int requestType) {

		// The context comes from a weak reference and is null once the activity is gone.
		AdRequestParams params = new AdRequestParams((Context) interstitial.getActivityReference().get());
		params.setRation(ration);
		params.setAppId(this.interstitial.getAdConfigCenter().getAppid());
		params.setConfigData(this.interstitial.getAdConfigCenter().adsMogoConfigDataList.getCurConfigData().getCountryCode());
		// Stays 0 when the configured type is neither fullscreen nor video.
		int adType = 0;
		if (interstitial.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
			adType = AdTargeting.FULLSCREEN_AD;
		} else if (interstitial.configCenter.getAdType() == AdTargeting.GETINFO_VIDEO_AD) {
			adType = AdTargeting.VIDEO_AD;
		}
		params.setAdType(adType);
		params.setRequestType(requestType);
		Context context = null;
		if (interstitial != null)
			context = (Context) interstitial.getActivityReference().get();
		// Each report runs on its own new thread, so the caller never waits on it.
		new Thread(new RequestSendTask(params, context)).start();
	}

	/**
	 * When no entry exists for currentKey, remove yields null, and AdapterReleaseTask accepts
	 * that.
	 */
	private void releaseCurrentAdapter() {
		if (interstitial != null) {
			WeakReference weakReference = (WeakReference) adapterRefs.remove(currentKey);
			Handler handler = interstitial.getHandler();
			if (handler != null)
				handler.post(new AdapterReleaseTask(weakReference));
		}
	}

	@Override
	public void ErrorPlayEnd() {

	}

	/**
	 * Acts only when the current adapter is ready. Adapters without load support send their type-1
	 * report here, just before playback.
	 */
	public final void startVideoIfReady() {
		if (adapterRefs != null) {
			WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null && adTemp.isReadyed()) {
					if (!adTemp.isSupportLoad()) {
						sendRequest(adTemp.getRation().clone(), 1);
					}
					adTemp.startVideo();
				}
			}
		}
	}

	public final void pauseVideo() {
		if (adapterRefs != null) {
			WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null)
					adTemp.PauseVideo();
			}
		}
	}

	public final void resumeVideo() {
		if (adapterRefs != null) {
			WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null)
					adTemp.ResumeVideo();
			}
		}
	}

	/**
	 * Counts a click only while the adapter that last succeeded is still reachable. The name
	 * passed to the callbacks falls back to a fixed label when the ration name is empty.
	 */
	public void countClick(Ration ration) {
		if ((!TextUtils.isEmpty(this.succeededKey)) && (this.adapterRefs != null) && (!this.adapterRefs.isEmpty())) {
			WeakReference reference = (WeakReference) this.adapterRefs.get(this.succeededKey);
			if ((reference != null) && ((AdAdapter) reference.get() != null)) {
				String clickStr = "";
				if (interstitialListener != null) {
					if (ration != null) {
						if (ration.name.equals(""))
							clickStr = "补余";
						else {
							clickStr = ration.name;
						}
					}
					interstitialListener.onInterstitialRealClickAd(clickStr);
					if (!this.clickReported) {
						this.clickReported = true;
						interstitialListener.onInterstitialClickAd(clickStr);
						new Thread(new ClickCountTask(interstitial, ration)).start();
					}
				}

				if (videoListener != null) {
					if (ration != null) {
						if (ration.name.equals(""))
							clickStr = "补余";
						else {
							clickStr = ration.name;
						}
					}
					videoListener.onVideoRealClickAd(clickStr);
					if (!this.clickReported) {
						this.clickReported = true;
						videoListener.onVideoClickAd(clickStr);
						new Thread(new ClickCountTask(interstitial, ration)).start();
					}
				}
			}
		}
	}

	/**
	 * Same gating as startVideoIfReady: a ready current adapter is shown, and the load report is
	 * sent here for adapters without load support.
	 */
	public final void showInterstitial() {
		if (adapterRefs != null) {
			WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null && adTemp.isReadyed()) {
					if (!adTemp.isSupportLoad()) {
						sendRequest(adTemp.getRation().clone(), 1);
					}
					adTemp.showInterstitialAd();
				}
			}
		}
	}

	/**
	 * False when there is no current key, no entry, or the adapter has been collected.
	 */
	public final boolean isReady() {
		WeakReference referenceTemp;
		if (adapterRefs != null) {
			referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null)
					return adTemp.isReadyed();
			}
		}
		return false;
	}

	public final void closeInterstitial() {
		if (adapterRefs != null) {
			WeakReference referenceTemp = (WeakReference) adapterRefs.get(currentKey);
			if (referenceTemp != null) {
				AdAdapter adTemp = (AdAdapter) referenceTemp.get();
				if (adTemp != null)
					adTemp.closeInterstitialAD();
			}
		}
	}

	/**
	 * Returns false in video mode or when the listener does not handle the press.
	 */
	public final boolean onClickCloseButton() {
		boolean handled = false;

		if (interstitialListener != null)
			handled = interstitialListener.onInterstitialClickCloseButtonAd();
		return handled;
	}

	/**
	 * Closing automatically differs from onInterstitialCloseed only in the flag passed to
	 * onInterstitialCloseAd. Example: a stored 700 is outside 0..600, so it becomes 10 and the
	 * next rotation waits 10000 ms.
	 */
	@Override
	public void onInterstitialAutomaticClosingCloseed() {
		L.d("AdsMOGO SDK", "onInterstitialAutomaticClosingCloseed");
		if (this.videoListener != null) {
			this.videoListener.OnVideoEnd();
		}
		if (this.interstitialListener != null)
			this.interstitialListener.onInterstitialCloseAd(true);
		if (this.interstitial != null) {
			if (this.interstitial.getAdConfigCenter().isRotate()) {
				if (this.succeedRotateTime < 0 || this.succeedRotateTime > 600) {
					this.succeedRotateTime = 10;
				}
				L.i("AdsMOGO SDK", "succeedRotateTime:" + this.succeedRotateTime + "s");
				scheduleRotate(this.succeedRotateTime * 1000, this.rotateType);
			}
		}
	}

	@Override
	public void onInterstitialCloseed() {
		L.d("AdsMOGO SDK", "onInterstitialCloseed");
		if (this.videoListener != null) {
			this.videoListener.OnVideoEnd();
		}
		if (this.interstitialListener != null)
			this.interstitialListener.onInterstitialCloseAd(false);
		if (this.interstitial != null) {
			if (this.interstitial.getAdConfigCenter().isRotate()) {
				if (this.succeedRotateTime < 0 || this.succeedRotateTime > 600) {
					this.succeedRotateTime = 10;
				}
				L.i("AdsMOGO SDK", "succeedRotateTime:" + this.succeedRotateTime + "s");
				scheduleRotate(this.succeedRotateTime * 1000, this.rotateType);
			}
		}
	}

	/**
	 * Null in video mode.
	 */
	public View onInterstitialGetView() {
		View view = null;

		if (this.interstitialListener != null)
			view = this.interstitialListener.onInterstitialGetView();
		return view;
	}

	@Override
	public void onReadyed(String rationName) {
		if (this.interstitialListener != null) {
			this.interstitialListener.onInterstitialReadyed(rationName);
		}
		if (this.videoListener != null) {
			this.videoListener.onVideoLoadingFinished(rationName);
		}
	}

	@Override
	public void onStartReady(String rationName) {
		if (this.interstitialListener != null) {
			this.interstitialListener.onInterstitialStartReady(rationName);
		}
		if (this.videoListener != null)
			videoListener.onVideoStartLoading(rationName);
	}

	/**
	 * Reports the ration of the last successful adapter with request type 2. If cloning or the
	 * report throws, it is retried without thirdDomain.
	 */
	@Override
	public void playEnd() {
		WeakReference weakReference;
		weakReference = (WeakReference) this.adapterRefs.get(this.succeededKey);
		if (weakReference != null) {
			AdAdapter adTemp;
			adTemp = (AdAdapter) weakReference.get();
			if (adTemp != null) {
				try {
					Ration adRation = adTemp.getRation().clone();
					if (thirdDomain != null) {
						adRation.thirdDomain = thirdDomain;
						thirdDomain = null;
					}
					sendRequest(adRation, 2);
				} catch (Exception e) {
					sendRequest(adTemp.getRation().clone(), 2);
				}
			}
		}
	}

	/**
	 * Failure retries immediately with type 0, so the ration manager continues the current round.
	 */
	@Override
	public void requestAdFail(ViewGroup view) {
		requesting = false;
		scheduleRotate(0, 0);
	}

	/**
	 * The previously successful adapter is removed and its cache cleared, the current adapter
	 * becomes the successful one, a type-2 report is sent, and the listener's returned delay is
	 * stored for use when the ad closes.
	 */
	@Override
	public void requestAdSuccess(ViewGroup view, int type) {
		requesting = false;

		if (!TextUtils.isEmpty(this.succeededKey)) {
			WeakReference weakReference = (WeakReference) this.adapterRefs.remove(this.succeededKey);
			if (weakReference != null) {
				AdAdapter adTemp = (AdAdapter) weakReference.get();
				if (adTemp != null)
					adTemp.clearCache();
				weakReference.clear();
			}
		}
		this.succeededKey = this.currentKey;
		this.clickReported = false;
		WeakReference weakReference = (WeakReference) this.adapterRefs.get(this.succeededKey);
		AdAdapter adTemp;
		if (weakReference != null) {
			adTemp = (AdAdapter) weakReference.get();
			if (adTemp != null) {
				try {
					Ration adRation = adTemp.getRation().clone();
					if (thirdDomain != null) {
						adRation.thirdDomain = thirdDomain;
						thirdDomain = null;
					}
					sendRequest(adRation, 2);
				} catch (Exception e) {
					sendRequest(adTemp.getRation().clone(), 2);
				}
			}
		}
		if (this.interstitialListener != null) {
			String rationName = "";
			if (adapterRefs != null && weakReference != null) {
				adTemp = (AdAdapter) weakReference.get();
				Ration currentRation = null;
				if (adTemp != null) {
					currentRation = adTemp.getRation();
					if (currentRation != null) {
						if (currentRation.name.equals(""))
							rationName = "补余";
						else {
							rationName = currentRation.name;
						}
					}
				}
			}

			succeedRotateTime = this.interstitialListener.onInterstitialSucceed(rationName);

			L.i("AdsMOGO SDK", "onInterstitialSucceed return succeedRotateTime:" + succeedRotateTime + "s");
		}
		if (this.videoListener != null) {
			String rationName = "";
			if (adapterRefs != null && weakReference != null) {
				adTemp = (AdAdapter) weakReference.get();

				Ration currentRation = null;
				if (adTemp != null) {
					currentRation = adTemp.getRation();
					if (currentRation != null) {
						if (currentRation.name.equals(""))
							rationName = "补余";
						else {
							rationName = currentRation.name;
						}
					}
				}
			}

			succeedRotateTime = this.videoListener.OnVideoPlay(rationName);

			L.i("AdsMOGO SDK", "onInterstitialSucceed return succeedRotateTime:" + succeedRotateTime + "s");
		}
	}

	/**
	 * This size-carrying overload is ignored.
	 */
	@Override
	public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
	}

	/**
	 * Entry point for rotation. It passes the stored type so a new round starts, and any exception
	 * is logged rather than thrown to the caller.
	 */
	public void startRotate() {
		L.d_developer("AdsMOGO SDK", "core startRotate");
		try {
			rotateAd(rotateType);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full Core core err:" + e);
		}
	}

}
