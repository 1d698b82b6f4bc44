/*
 * Callbacks and accessors an ad controller uses on the object hosting it: the activity reference,
 * config center, handler, scheduler, and hooks for adding views, readiness and close-button
 * visibility. AdInterstitial implements it.
 */
package com.selvevik.ad.interstitial;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;

public interface AdConfigInterface {
    public void addMogoView(ViewGroup layout, RelativeLayout.LayoutParams layoutParams);

    public WeakReference getActivityReference();

    public AdConfigCenter getAdConfigCenter();

    public boolean getDownloadIsShowDialog();

    public Handler getHandler();

    public TaskScheduler getScheduler();

    public boolean isGetinfoRefresh();

    public void isReadyLoadAd();

    public void isSplashNotGetInfo();

    public void setCloseButtonVisibility(int visibility);
}
