/*
 * Requests a Baidu ad on behalf of the mediation core. handle resolves the config interface,
 * activity and config center, reads AppID and AppSEC from the ration key, and registers them for
 * the ad type. It then builds either a banner inside a centered RelativeLayout or an
 * InterstitialAd driven by BaiduInterstitialListener. Banner events arrive through the
 * AdViewListener methods, and interstitial events arrive through the listener. Every outcome goes
 * through sendResult, sendReadyed or sendCloseed. Each of these stops the timer, does nothing
 * while the activity is null or finishing, and otherwise clears its listener so it is notified at
 * most once. handle must run before showInterstitialAd, because it sets activity and interAd.
 */
package com.selvevik.ad.adp.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdService;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.AdTargeting;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduJsonAdapter extends AdAdapter implements AdViewListener {
    /**
     * Holds the view passed to onAdReady on the banner path, and finish clears it.
     */
    AdView                adView;
    /**
     * Taken from the config interface in handle; BaiduInterstitialListener posts its click and
     * ready tasks to it.
     */
    Handler               handler;
    private Activity      activity;
    private AdConfigInterface adsMogoConfigInterface;
    Extra                 extra;
    private RelativeLayout      adViewrelativeLayout;
    private InterstitialAd interAd;
    private AdConfigCenter configCenter;

    public BaiduJsonAdapter(AdConfigInterface adsMogoConfigInterface, Ration ration) {
        super(adsMogoConfigInterface, ration);
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {
        adView = null;
        L.d("AdsMOGO SDK", "BaiDu Finished");
    }

    @Override
    public void handle() {
        // Each early return below happens before any timer starts, and no result is sent.
        adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
        if (adsMogoConfigInterface == null)
            return;

        WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
        if (activityReference == null) {
            return;
        }
        activity = activityReference.get();
        if (activity == null) {
            return;
        }
        configCenter = adsMogoConfigInterface.getAdConfigCenter();
        if(configCenter==null){
            return;
        }
        String baiduAppID;
        String baiduAppSEC;
        try {
            handler = adsMogoConfigInterface.getHandler();
            // The ration key must be a JSON object with AppID and AppSEC strings; if either is
            // missing, getString throws and the catch below reports failure.
            JSONObject jsonObject = new JSONObject(getRation().key);
            baiduAppID = jsonObject.getString("AppID");
            baiduAppSEC = jsonObject.getString("AppSEC");
            if (TextUtils.isEmpty(baiduAppSEC) || TextUtils.isEmpty(baiduAppID)) {
                sendResult(false, null);
                return;
            }
            // ad type 2 is served as a banner view, 128 as a full-screen interstitial
            if(configCenter.getAdType() == AdTargeting.GETINFO_PHONE_BANNER_AD){
                AdView.setAppSec(activity, baiduAppSEC);
                AdView.setAppSid(activity,baiduAppID);
            }else if(configCenter.getAdType() == AdTargeting.GETINFO_FULLSCREEN_AD){
                InterstitialAd.setAppSec(activity, baiduAppSEC);
                InterstitialAd.setAppSid(activity,baiduAppID);
            }else{
                L.e("AdsMOGO SDK" , "nonsupport type");
                sendResult(false,null);
                return;
            }
            AdService.setChannelId("YOUR_BAIDU_CHANNEL_ID");
        } catch (JSONException e) {
            L.e("AdsMOGO SDK", "get Bidu key fail",e);
            sendResult(false, adViewrelativeLayout);
            return;
        }

        try {
            if(configCenter.getAdType() == AdTargeting.GETINFO_PHONE_BANNER_AD) {
                // The timer starts before the view is built, so requestTimeOut reports failure if
                // the SDK never calls back.
                startTimer();
                adViewrelativeLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // AdService places the SDK view into adViewrelativeLayout with lp and reports its
                // events to this adapter's AdViewListener methods.
                new AdService(activity,adViewrelativeLayout,lp,this);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // The wrapper layout itself is added to the host view, centered, before any ad has
                // loaded.
                adsMogoConfigInterface.addMogoView(adViewrelativeLayout, containerParams);
                extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
            }else if(configCenter.getAdType()==AdTargeting.GETINFO_FULLSCREEN_AD){
                try{
                    // The full-screen timer is preferred; if starting it throws, the standard
                    // timer is used instead.
                    startFullTimer();
                }catch (Exception e){
                    startTimer();
                }
                interAd=new InterstitialAd(activity);
                interAd.setListener(new BaiduInterstitialListener(this));
                interAd.loadAd();
            }else{
                L.e("AdsMOGO SDK" , "nonsupport type");
                sendResult(false,null);
            }
        }catch (Exception e){
            L.e("AdsMOGO SDK" , "Bidu fail");
            sendResult(false,null);
        }
    }

    @Override
    public void onAdClick(JSONObject clickInfo) {
        // Banner clicks are counted on AdCore; interstitial clicks go through ClickNotifier to the
        // interstitial core instead.
        if (adsMogoCoreReference != null) {
            AdCore adsMogoCore = adsMogoCoreReference.get();
            if (adsMogoCore != null) {
                adsMogoCore.countClick(getRation());
            }
        }
    }

    @Override
    public void onAdFailed(String reason) {
        L.e("AdsMOGO SDK", "Baidu Fail msg is " + reason);
        // When the activity is gone or finishing, nothing is reported, which matches the guard
        // inside sendResult.
        if (activity != null && !activity.isFinishing()) {
            sendResult(false, adViewrelativeLayout);
        }
    }

    @Override
    public void onAdReady(AdView readyView) {
        adView = readyView;
        L.d_developer("AdsMOGO SDK", "Baidu Success");
        if (activity != null && !activity.isFinishing()) {
            // Success hands the wrapper layout to the core, not the SDK's AdView.
            sendResult(true, adViewrelativeLayout);
        }
    }

    @Override
    public void onAdShow(JSONObject showInfo) {

    }

    @Override
    public void onAdSwitch() {

    }

    @Override
    public void onVideoClickAd() {

    }

    @Override
    public void onVideoClickClose() {

    }

    @Override
    public void onVideoClickReplay() {

    }

    @Override
    public void onVideoError() {

    }

    @Override
    public void onVideoFinish() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "Baidu Time out");
        // The timer is still running here, so this is the first result unless a callback already
        // cleared the listener.
        sendResult(false, adViewrelativeLayout);
    }
    /**
     * Example: a failure arrives first and calls requestAdFail, then the listener is nulled, so a
     * later timeout only stops the timer. If the activity is finishing, the listener is kept.
     */
    final void sendResult(boolean success, ViewGroup viewGroup) {
        shoutdownTimer();
        if (activity == null || activity.isFinishing()) return;
        if (adsMogoCoreListener != null) {
            if (!success) {
                adsMogoCoreListener.requestAdFail(viewGroup);
            } else {
                adsMogoCoreListener.requestAdSuccess(viewGroup, NETWORK_TYPE_BAIDU);
            }
            adsMogoCoreListener = null;
        }
    }
    /**
     * Marks the adapter ready and reports the ration name, or a fixed fallback label when the name
     * is empty. The listener is cleared even if it was already null.
     */
    final void sendReadyed() {
        shoutdownTimer();
        if (activity == null || activity.isFinishing()) {
            return;
        } else {
            setReadyed(true);
            if (adsMogoReadyCoreListener != null) {
                String name = getRation().name;
                adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余" : name);
            }
            adsMogoReadyCoreListener = null;
        }
    }
    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
        // A timer is started again for the display phase, falling back to the standard timer in
        // the same way handle does.
        try{
            startFullTimer();
        }catch ( Exception e ) {
            startTimer();
        }
        // interAd is null when handle never reached the full-screen branch, so that case is
        // reported as a failure. Otherwise success is reported right after showAd returns.
        if (activity.isFinishing() || interAd == null) {
            sendResult(false, null);
        } else {
            interAd.showAd(activity);
            sendResult(true, null);
        }
    }
    final void sendCloseed() {
        shoutdownTimer();
        if (activity == null || activity.isFinishing()) return;
        if (adsMogoInterstitialCloseedListener != null) {
            adsMogoInterstitialCloseedListener.onInterstitialCloseed();
        }
        // Clearing the listener makes a second dismissal callback a no-op.
        adsMogoInterstitialCloseedListener = null;
    }
}
