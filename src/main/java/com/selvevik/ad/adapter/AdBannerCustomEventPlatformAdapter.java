/*
 * Banner adapter for custom event platforms: handle starts the full timeout and asks the subclass
 * to fetch a banner through startRequestBannerAd. The subclass reads its credentials with
 * getAPPID_1 or getAPPID_2, hands its view to addAdView, and ends the request with
 * notifyAdsmogoAdRequestAdSuccess or notifyAdsmogoAdRequestAdFail; a timeout reports failure in
 * the same way. notifyRequestResult stops the timer, delivers one result to the core listener and
 * then drops the listener, so later results are ignored. clearCache unregisters the adapter and
 * then calls the subclass's onFinishClearCache.
 */
package com.selvevik.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class AdBannerCustomEventPlatformAdapter extends AdAdapter {
    public abstract void onFinishClearCache();
    public abstract void startRequestBannerAd();
    private ViewGroup adView = null;

    public AdBannerCustomEventPlatformAdapter(
            AdConfigInterface adConfigInterface, Ration ration) {
        super(adConfigInterface, ration);
        L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform start,name:"+ration.name);
    }

    /**
     * Parses the ration key as a JSON object and reads one string field; if the key is not valid
     * JSON or the field is missing, the exception is caught and "" is returned.
     */
    private String getKeyValue(String key) {
    	L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform getAPPID");

        String ret = "";
        try {
            JSONObject json = new JSONObject(getRation().key);
            ret = json.getString(key);
        } catch (Exception e) {
        	L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:"+e.getMessage());
        }
        return ret;
    }
    
    /**
     * The timer is stopped first, so even when the activity is gone and nothing is reported, no
     * later timeout fires.
     */
    private void notifyRequestResult(boolean result){
    	shoutdownTimer();
        Activity activity = getAdActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if(this.adsMogoCoreListener != null) {
        	if(result == false) {
        		this.adsMogoCoreListener.requestAdFail(this.adView);
        	} else {
        		this.adsMogoCoreListener.requestAdSuccess(this.adView,getRation().type);
        	}
        	// Dropping the listener makes delivery one-shot: a second success, failure or timeout
        	// finds it null and reports nothing.
        	this.adsMogoCoreListener = null;
        }
    }
    
    /**
     * The view is stored before it is attached so that a later success notification can pass it to
     * the listener.
     */
    public void addAdView(ViewGroup view) {
    	L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform adView:"+view);
		this.adView = view;
        // The banner is wrapped to its content and centered in its parent layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        AdConfigInterface adConfigInterface = adsMogoConfigInterfaceReference
                .get();
        // If the config interface has been collected, the view cannot be attached; its banner is
        // gone, so the failure reaches no one and only the timer is stopped.
        if (adConfigInterface == null) {
            notifyRequestResult(false);
            return;
        }
        adConfigInterface.addMogoView(view, layoutParams);
    }
    
    @Override
	public void clearCache() {
    	L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform onFinishClearCache");
    	super.clearCache();
    	onFinishClearCache();
		
	}
    
    @Override
    public Ration click() {
        return getRation();
    }


	@Override
    public void finish() {
        
    }

	public String getAPPID_1() {
		L.d("AdsMOGO SDK","AdBannerCustomEventPlatform getAPPID_1");
        return getKeyValue("APPID-1");
    }
	
	public String getAPPID_2() {
		L.d("AdsMOGO SDK","AdBannerCustomEventPlatform getAPPID_2");
		return getKeyValue("APPID-2");
	}
	
	/**
	 * Returns null when the config interface, its activity reference or the activity itself is
	 * gone, and stops the timer in each of those cases.
	 */
	protected Activity getAdActivity() {
	    L.d("AdsMOGO SDK","AdBannerCustomEventPlatform getAdActivity");
        Activity activity = null;
        AdConfigInterface adConfigInterface = adsMogoConfigInterfaceReference
                .get();
        // Without an activity no listener can be notified, so only the timer is stopped here
        if (adConfigInterface == null) {
        	shoutdownTimer();
            return null;
        } else {
            WeakReference activityreference = adConfigInterface
                    .getActivityReference();
            if (activityreference == null) {
            	shoutdownTimer();
        		return null;
        	}
        	activity = (Activity) activityreference.get();
            if (activity == null) {
                shoutdownTimer();
                return null;
            }
            return activity;
        }
    }
	
	/**
	 * Returns "" when there is no ration.
	 */
	protected String getAdsPlatformName(){
		String name = "";
		if (getRation() != null) {
			name = getRation().name;
		}
		L.d("AdsMOGO SDK","AdBannerCustomEventPlatform getAdsPlatformName:" + name);
		return name;
	}

	@Override
    public void handle() {
		// The timer starts before the request so that a result reported during
		// startRequestBannerAd cancels it.
		startFullTimer();
		L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform startRequestBannerAd");
		startRequestBannerAd();
    }
	
	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		notifyRequestResult(false);
	}
	
	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK", "AdBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		// A success without an attached view is dropped and the timer keeps running, so the
		// request later ends as a timeout failure.
		if (adView == null) {
			return;
		}
		notifyRequestResult(true);
	}
	
	@Override
    public void requestTimeOut() { 
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
        notifyRequestResult(false);
    }
	
}
