package com.selvevik.ad.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.adview.SplashAd;
import com.selvevik.ad.controller.RationManager;
import com.selvevik.ad.controller.count.ClickCounter;
import com.selvevik.ad.controller.count.CountDataBackup;
import com.selvevik.ad.controller.listener.AdCoreListener;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdRequestDomain;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.GetUserInfo;
import com.selvevik.ad.util.L;

import java.util.Timer;

/**
 * Drives one splash: picks a ration, builds its splash adapter (3 s to answer) and, for a house ad
 * (types 9, 27, 45, 48, 54), shows the cached house splash (SplashAd) the adapter keeps up to date.
 * Adapters report to it first; once the cached splash is started, the reports are the splash's own.
 */
public class AdSplashCore implements AdCoreListener {
    private AdSplash splash;
    private AdSplashListener listener;
    private RationManager rationManager;
    private Timer rotateTimer;
    private Ration currentRation;
    private AdAdapter adapter;
    /**
     * Volatile, so every thread sees the flip made in startHouseSplash; once it is set, the
     * reports belong to the cached splash.
     */
    private volatile boolean splashStarted = false;
    /**
     * Guarded by this, so countClick reports at most once per core.
     */
    private boolean clickReported = false;

    AdSplashCore(AdSplash splash, AdSplashListener listener) {
        this.splash = splash;
        this.listener = listener;
        this.rationManager = new RationManager(splash.getAdConfigCenter());
    }

    void startRotate() {
        L.d_developer("AdsMOGO SDK", "splash core startRotate");
        // Index 1 starts a fresh weighted pick.
        rotateAd(this, 1);
    }

    /**
     * Index 1 starts the round with a weighted pick; the timer's 0 takes the round's next
     * fallback. With no ration left the splash has failed.
     */
    static void rotateAd(AdSplashCore core, int index) {
        Ration ration = core.rationManager.getNextRation(index == 1);
        L.i("AdsMOGO SDK", "splash core ration -->" + ration);
        if (ration == null) {
            core.onSplashFailed();
            return;
        }
        core.currentRation = ration;
        // The adapter is built on the handler's thread, in handleRation.
        core.splash.handler.post(new SplashRationTask(core, ration));
    }

    private void scheduleRotate() {
        // The old timer is cancelled first, so at most one rotation is pending.
        if (rotateTimer != null)
            rotateTimer.cancel();
        rotateTimer = new Timer();
        rotateTimer.schedule(new RotateTimerTask(this), 0);
    }

    /**
     * UI thread: builds the ration's splash adapter and starts it with the splash timeout; with no
     * adapter the next ration is tried.
     */
    static void handleRation(AdSplashCore core, Ration ration) {
        AdAdapter adapter = AdConfigParser.buildAdapter(core.splash, ration.clone(), false);
        L.d_developer("AdsMOGO SDK", "splash buildAdapter:  " + ration.name + "  " + ration.type);
        // A null adapter moves on to the next ration without telling the host.
        if (adapter == null) {
            core.scheduleRotate();
            return;
        }
        core.adapter = adapter;
        // The listeners are set before handle(), so the adapter's first report already reaches
        // this core.
        adapter.setAdCoreListener(core);
        adapter.setAdSplashCore(core);
        adapter.setAdSplashListener(core.listener);
        adapter.handle();
        adapter.startSplashTimer();
    }

    /**
     * UI thread: shows the cached house splash, stored under the app id plus "MOGO".
     */
    void startRation(Ration ration, Context context) {
        // This core is passed twice, so the cached splash reports back into this same core.
        new SplashAd(splash.getAdConfigCenter().getView(), splash.getAdConfigCenter().getAppid() + "MOGO",
                context, this, this);
    }

    private static boolean isHouse(Ration ration) {
        return ration.type == AdAdapter.NETWORK_TYPE_CUSTOM || ration.type == AdAdapter.NETWORK_TYPE_MOGO
                || ration.type == AdAdapter.NETWORK_TYPE_EXCHANGE || ration.type == AdAdapter.NETWORK_TYPE_PREMIUMAD
                || ration.type == AdAdapter.NETWORK_TYPE_RECOMMENDAD;
    }

    /**
     * A house adapter's answer, success or not, leaves the cache as fresh as it could: the cached
     * splash is shown.
     */
    private boolean startHouseSplash() {
        // Runs at most once per core, and only while the current ration is a house type.
        if (splashStarted || currentRation == null || !isHouse(currentRation))
            return false;
        splashStarted = true;
        // The context is null when the activity is already gone.
        splash.handler.post(new SplashStartTask(this, currentRation, (Context) splash.getActivityReference().get()));
        return true;
    }

    @Override
    public void requestAdSuccess(ViewGroup adView, int type) {
        if (startHouseSplash())
            return;
        // The splash is on screen: the impression report.
        Ration ration = currentRation.clone();
        String country = splash.getAdConfigCenter().getCountryCode();
        // The format arguments must stay in the order of the placeholders in
        // AdRequestDomain.fullUrl.
        String url = AdRequestDomain.firstImpDomain + AdRequestDomain.getSecondDomain()
                + AdRequestDomain.getThirdDomain() + AdRequestDomain.fullImpUrl
                + String.format(AdRequestDomain.fullUrl, splash.getAdConfigCenter().getAppid(), ration.nid,
                        ration.type, GetUserInfo.getDeviceID((Context) splash.getActivityReference().get()),
                        AdTargeting.SPLASH_AD, 320, country);
        // The same facts as the URL, in the form onExmetFailed saves for a later send.
        Object[] data = { splash.getAdConfigCenter().getAppid(), ration.nid, ration.type, AdTargeting.SPLASH_AD,
                country, "0", "1", "0", "0" };
        // The host hears of success at once, without waiting for the report to be sent.
        new Thread(new SplashUrlFetcher(url, data, (Context) splash.getActivityReference().get())).start();
        splash.handler.post(new Runnable() {
            @Override
            public void run() {
                // This is null when the host passed no listener.
                if (listener != null)
                    listener.onSplashSucceed();
            }
        });
    }

    @Override
    public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
        requestAdSuccess(adView, type);
    }

    @Override
    public void requestAdFail(ViewGroup adView) {
        if (startHouseSplash())
            return;
        // Once the cached splash has started, its failure ends the splash; before that, the next
        // ration is tried.
        if (splashStarted) {
            onSplashFailed();
        } else {
            scheduleRotate();
        }
    }

    /**
     * The splash's time is up.
     */
    @Override
    public void playEnd() {
        splash.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSplashClose();
            }
        });
    }

    @Override
    public void ErrorPlayEnd() {
    }

    /**
     * There is no splash to show: the host is told at once.
     */
    void onSplashFailed() {
        splash.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onSplashFailed();
            }
        });
    }

    /**
     * Counts the first click on the splash.
     */
    public void countClick(final Ration ration) {
        // The check and the set happen under one lock, so two quick taps cannot both report.
        synchronized (this) {
            if (clickReported)
                return;
            clickReported = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClickCounter.countClick(splash, ration);
            }
        }).start();
    }

    /**
     * An impression report that did not get through is kept for a later send.
     */
    static synchronized void onExmetFailed(Object[] data, Context context) {
        CountDataBackup backup = new CountDataBackup();
        backup.init(context);
        backup.setData(data);
        backup.save();
    }
}
