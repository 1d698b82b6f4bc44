/*
 * Starts a splash ad by acting as the AdConfigInterface that ConfigLoader reads from and reports
 * to. The constructor fills a new config center with the app id, the splash type, the container,
 * express mode, country and image size, then schedules ConfigLoader.load on the view's
 * TaskScheduler with no delay. The loader then calls isReadyLoadAd, which builds an AdSplashCore
 * and starts it, or isSplashNotGetInfo, which builds a core only to report failure.
 */
package com.selvevik.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvevik.ad.controller.CountryCodeHelper;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.adsmogoconfigsource.ConfigLoader;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.util.AdScreenCalc;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Splash ad entry: loads the splash config (ad type 32) and shows one splash in the host's
 * container; splashListener is told when the splash's click page is closed with BACK.
 */
public class AdSplash implements AdConfigInterface {

    /**
     * Static, so all instances share it; each new AdSplash replaces the listener of the one before
     * it.
     */
    public static AdSplashListener splashListener;

    private AdSplashCore core;
    /**
     * A weak reference lets the activity be collected while config loads; callers cast what get
     * returns and must handle null.
     */
    public WeakReference activityReference;
    public AdConfigCenter configCenter;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
     * a thread that has one, normally the UI thread.
     */
    public final Handler handler = new Handler();
    public final TaskScheduler scheduler = new TaskScheduler();

    public AdSplash(Activity activity, String appId, ViewGroup container, AdSplashListener listener) {
        L.d_developer("AdsMOGO SDK", "Welcome to use MogoSplash SDK 1.4.6\nYour appId is " + appId);
        splashListener = listener;
        this.activityReference = new WeakReference(activity);
        this.configCenter = new AdConfigCenter();
        configCenter.setAppid(appId);
        configCenter.setAdType(AdTargeting.GETINFO_SPLASH_AD);
        configCenter.setView(container);
        configCenter.setExpressMode(true);
        configCenter.setCountryCode(CountryCodeHelper.getCountryCode(activity));
        configCenter.setPngSize(AdScreenCalc.getPngSize(activity));
        // Loading runs as a scheduled task, so the constructor returns before any network work.
        this.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                new ConfigLoader(AdSplash.this).load();
            }
        }, 0L, TimeUnit.SECONDS);
    }

    @Override
    public void addMogoView(ViewGroup layout, RelativeLayout.LayoutParams layoutParams) {
    }

    @Override
    public WeakReference getActivityReference() {
        return this.activityReference;
    }

    @Override
    public AdConfigCenter getAdConfigCenter() {
        return this.configCenter;
    }

    @Override
    public boolean getDownloadIsShowDialog() {
        // Returning false means a download started from a splash ad begins without a confirmation
        // dialog.
        return false;
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public TaskScheduler getScheduler() {
        return this.scheduler;
    }

    @Override
    public boolean isGetinfoRefresh() {
        // False once the activity has been collected or is finishing; ConfigLoader then makes no
        // callback, so no splash is shown or failed.
        Activity activity = (Activity) this.activityReference.get();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void isReadyLoadAd() {
        L.i("AdsMOGO SDK", "splash getInfo finish");
        // The core is kept in a field, so a second ready call replaces the first core.
        this.core = new AdSplashCore(this, splashListener);
        this.core.startRotate();
    }

    /**
     * No splash config at all: the splash is over at once.
     */
    @Override
    public void isSplashNotGetInfo() {
        L.e("AdsMOGO SDK", "splash no config");
        // This core is not stored; it exists only to send the failure path to splashListener.
        new AdSplashCore(this, splashListener).onSplashFailed();
    }

    @Override
    public void setCloseButtonVisibility(int visibility) {
    }
}
