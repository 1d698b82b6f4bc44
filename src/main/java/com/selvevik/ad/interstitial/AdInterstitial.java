/*
 * Public entry point for interstitial and video ads. Construction resolves the top-level activity,
 * checks that AdWebView and two services are declared in the manifest (setting AdUtil.channelId
 * from the services), then schedules a ConfigSetupTask. When configuration finishes, isReadyLoadAd
 * is called: it creates an AdInterstitialCore for the configured ad type and starts rotation
 * either automatically or once pollingInterstitialAd is called. The other public methods forward
 * show, close, pause and resume to the core and do nothing while it is null.
 */
package com.selvevik.ad.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adview.AdWebView;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.service.CountService;
import com.selvevik.ad.controller.service.UpdateService;
import com.selvevik.ad.util.AdCacheCleaner;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.AdUtil;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AdInterstitial
  implements AdConfigInterface
{
  /**
   * Static, so only the first instance in the process to finish loading its configuration
   * schedules InterstitialStartTask.
   */
  private static boolean firstLoad = true;
  private AdInterstitialCore core;
  private AdInterstitialListener listener;
  private AdVideoListener videoListener;
  private boolean autoLoad;
  private boolean isRotate;
  /**
   * Set true by isReadyLoadAd; request and polling calls do nothing until then.
   */
  private boolean getInfoFinished = false;
  public WeakReference activityReference;
  public AdConfigCenter configCenter;
  public final Handler handler = new Handler();

  public final TaskScheduler scheduler = new TaskScheduler();
  private boolean polling = false;

  /**
   * Defaults to rotation on and automatic loading.
   */
  public AdInterstitial(Activity activity, String appId)
  {
    initWithoutGroup(activity, appId, true, 1, true);
  }

  public AdInterstitial(Activity activity, String appId, boolean isRotate) {
    initWithoutGroup(activity, appId, isRotate, 1, true);
  }

  public AdInterstitial(Activity activity, String appId, boolean isRotate, ViewGroup container)
  {
    // The container variant uses type 3, which logs the video welcome message, while the other
    // constructors use type 1.
    init(activity, appId, isRotate, 3, true, container);
  }

  public AdInterstitial(Activity activity, String appId, boolean isRotate, boolean autoLoad)
  {
    initWithoutGroup(activity, appId, isRotate, 1, autoLoad);
  }

  /**
   * Always passes type 1, whatever type holds.
   */
  private void initWithoutGroup(Activity activity, String appId, boolean isRotate, int type, boolean autoLoad) {
    L.i("AdsMOGO SDK", "AdInterstitial isRotate：" + isRotate);
    init(activity, appId, isRotate, 1, autoLoad, null);
  }

  private void init(Activity activity, String appId, boolean isRotate, int type, boolean autoLoad, ViewGroup container) {
    L.i("AdsMOGO SDK", "AdInterstitial isRotate：" + isRotate);
    Activity topActivity = activity;
    try {
      // Walks up to the outermost parent activity; if that fails the given activity is kept.
      while (topActivity.isChild())
      {
        topActivity = topActivity.getParent();
      }
    } catch (Exception e) {
      topActivity = activity;
    }
    if (type == 3) {
      L.d_developer("AdsMOGO SDK", "Welcome to use MogoVideo SDK 1.4.6\nYour appId is " + appId);
    }
    else if (type == 1) {
      L.d_developer("AdsMOGO SDK", "Welcome to use MogoInterstitial SDK 1.4.6\nYour appId is " + appId);
    }
    L.d("AdsMOGO SDK", "Internal version number :320");
    this.activityReference = new WeakReference(topActivity);
    try
    {
      if (activity != null) {
        Intent webViewIntent = new Intent(activity, AdWebView.class);
        // A missing AdWebView declaration is only reported through logs and a Toast; setup
        // continues.
        if (activity.getPackageManager().resolveActivity(webViewIntent, 0) == null) {
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AdWebView at AndroidManifest");
          Toast.makeText(activity, "You havn't register AdWebView at AndroidManifest", Toast.LENGTH_LONG).show();
        }
      }
    }
    catch (Exception e) {
    }
    Intent updateIntent = new Intent(activity, UpdateService.class);
    Intent countIntent = new Intent(activity, CountService.class);
    // channelId is "1" if either UpdateService or CountService is undeclared, and "0" only when
    // both are declared.
    if ((activity.getPackageManager().resolveService(updateIntent, 0) == null) || (activity.getPackageManager().resolveService(countIntent, 0) == null)) {
      L.e("AdsMOGO SDK", "cpaServiec  is not configured");
      AdUtil.channelId = "1";
    } else {
      L.d("AdsMOGO SDK", "cpaServiec  is  configured");
      AdUtil.channelId = "0";
    }this.autoLoad = autoLoad;
    this.isRotate = isRotate;
    // Configuration loads on the scheduler rather than the caller's thread; it leads to
    // isReadyLoadAd.
    this.scheduler.schedule(new ConfigSetupTask(this, topActivity, appId, isRotate, type, container), 0L, TimeUnit.SECONDS);
  }

  /**
   * Empties the shared config cache, the ad cache and the adapter list for every instance in the
   * process.
   */
  public static void clear()
  {
    L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
    if ((AdConfigCenter.ramConfigCache != null) && (!AdConfigCenter.ramConfigCache.isEmpty())) {
      AdConfigCenter.ramConfigCache.clear();
    }
    AdCacheCleaner.clear();
    AdAdapter.mogoAdapterList.clear();
  }

  public final AdInterstitialListener getAdInterstitialListener() {
    return this.listener;
  }

  @Override
  public void addMogoView(ViewGroup layout, RelativeLayout.LayoutParams layoutParams)
  {
  }

  /**
   * Clears pending tasks and shuts down the scheduler; tasks for this instance stop after this.
   */
  public void clearThread()
  {
    L.d("AdsMOGO SDK", "Thread Is Cleaning");
    if (this.scheduler != null) {
      this.scheduler.clear();
      this.scheduler.shutdown();
    }
  }

  public void closeAdInterstitial() {
    if (this.core != null) {
      this.core.closeInterstitial();
    }
  }

  @Override
  public WeakReference getActivityReference()
  {
    return this.activityReference;
  }

  @Override
  public AdConfigCenter getAdConfigCenter()
  {
    return this.configCenter;
  }

  @Override
  public boolean getDownloadIsShowDialog()
  {
    return false;
  }

  @Override
  public Handler getHandler()
  {
    return this.handler;
  }

  public boolean getInterstitialAdStart()
  {
    if (this.core != null) {
      return this.core.isReady();
    }
    return false;
  }

  @Override
  public TaskScheduler getScheduler()
  {
    return this.scheduler;
  }

  /**
   * True only while the held activity is still alive and not finishing; any exception counts as
   * false.
   */
  @Override
  public boolean isGetinfoRefresh()
  {
    try {
      return (this.activityReference != null) && (this.activityReference.get() != null) && (!((Activity)this.activityReference.get()).isFinishing());
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public void isReadyLoadAd()
  {
    L.i("AdsMOGO SDK", "getInfo finish");
    // Flipped before scheduling, so later instances skip InterstitialStartTask.
    if (firstLoad) {
      firstLoad = false;
      this.scheduler.schedule(new InterstitialStartTask(this), 0L, TimeUnit.SECONDS);
    }
    this.getInfoFinished = true;
    // Video ads get a core with the video listener, built once and reused.
    if ((this.core == null) && (this.configCenter.getAdType() == AdTargeting.GETINFO_VIDEO_AD)) {
      this.core = new AdInterstitialCore(this, this.videoListener);
    }
    if (this.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
      // Fullscreen ads start only with autoLoad on or after pollingInterstitialAd; each start
      // builds a fresh core with the interstitial listener.
      if ((this.autoLoad) || (this.polling)) {
        if (this.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD) {
          this.core = new AdInterstitialCore(this, this.listener);
        }
        this.core.startRotate();
      }
    }
    else this.core.startRotate();
  }

  @Override
  public void isSplashNotGetInfo()
  {
  }

  public void pauseVideoAD() {
    if (this.core != null)
      this.core.pauseVideo();
  }

  /**
   * For instances built with autoLoad off; it turns polling on once. If configuration is already
   * done the fullscreen core starts now, otherwise isReadyLoadAd starts it later because polling
   * is set.
   */
  public void pollingInterstitialAd()
  {
    if ((!this.autoLoad) && (!this.polling)) {
      this.polling = true;
      if ((this.getInfoFinished) && (this.configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD)) {
        if (this.core == null) {
          this.core = new AdInterstitialCore(this, this.listener);
        }
        this.core.startRotate();
      }
    }
  }

  /**
   * Manual request: ignored before configuration finishes, when isRotate is true, or while the
   * core is still requesting.
   */
  public void requestAdInterstitial() {
    if (!this.getInfoFinished) {
      L.i("AdsMOGO SDK", "AdInterstitial getInfoFinishFlag：" + this.getInfoFinished);
      return;
    }if (this.isRotate) {
      L.i("AdsMOGO SDK", "AdInterstitial isRotate：" + this.isRotate);
      return;
    }
    if (this.core != null)
      if (!this.core.requesting)
        this.core.startRotate();
      else
        L.i("AdsMOGO SDK", "AdInterstitial Is requesting");
  }

  public void resumeVideoAD() {
    if (this.core != null)
      this.core.resumeVideo();
  }

  public void setAdInterstitialListener(AdInterstitialListener listener)
  {
    this.listener = listener;
  }

  public void setAdVideoListener(AdVideoListener videoListener) {
    this.videoListener = videoListener;
  }

  @Override
  public void setCloseButtonVisibility(int visibility)
  {
  }

  public void showInterstitialAD() {
    if (this.core != null)
      this.core.showInterstitial();
  }

  public void showVideoAD()
  {
    if (this.core != null)
      this.core.startVideoIfReady();
  }
}
