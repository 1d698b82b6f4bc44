/*
 * Base for ad network adapters: it keeps the ration that configures one request, a weak reference
 * to the config interface, weak references to the banner, interstitial and splash cores, and the
 * listeners those cores register. A subclass implements handle, click and finish, and may start
 * one of the timers; all timers share a single Timer per adapter, so starting one cancels any
 * pending one. Each constructed adapter is added to the static mogoAdapterList and stays strongly
 * reachable there until clearCache removes it. The readyed, s2s and supportLoad flags are plain
 * state that callers set and query.
 */
package com.selvevik.ad.adapter;

import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.count.AdsCount;
import com.selvevik.ad.controller.listener.AdCoreListener;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.interstitial.AdInterstitialCloseedListener;
import com.selvevik.ad.interstitial.AdInterstitialCore;
import com.selvevik.ad.interstitial.AdReadyCoreListener;
import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.splash.AdSplashCore;
import com.selvevik.ad.splash.AdSplashListener;
import com.selvevik.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public abstract class AdAdapter {
    /**
     * Network type codes are scattered values rather than a dense range (the largest is 2000), so
     * they identify a network by value and cannot serve as positions in an array sized by their
     * count.
     */
    public final static int NETWORK_TYPE_JUMPTAP = 2;// Jumptap
    public static final int NETWORK_TYPE_LIVERAIL = 5;// LiveRail
    public static final int NETWORK_TYPE_MILLENNIAL = 6;// Millennial
    public static final int NETWORK_TYPE_GREYSTRIP = 7;// Greystrip
    public final static int NETWORK_TYPE_QUATTRO = 8;// Quattro
    public final static int NETWORK_TYPE_ADMOB = 1;// Admob
    public final static int NETWORK_TYPE_MOGO = 27;// Mogo
    public final static int NETWORK_TYPE_EVENT = 17;// Event
    public final static int NETWORK_TYPE_ADTOUCH = 28;// AdTouch
    public static final int NETWORK_TYPE_DOUBLECLICK = 15;// DoubleClick
    public final static int NETWORK_TYPE_GENERIC = 16;// Generic
    public static final int NETWORK_TYPE_INMOBI = 18;// Inmobi
    public static final int NETWORK_TYPE_S2S = 2000;// S2SAd
    public static final int NETWORK_TYPE_ZESTADZ=20;//ZestADZ
    public static final int NETWORK_TYPE_ADCHINA=21;//AdChina
    public static final int NETWORK_TYPE_WIYUN=22;//Wiyun
    public static final int NETWORK_TYPE_YOUMI=24;//Youmi
    public static final int NETWORK_TYPE_MOMARK = 69;// momark
    public static final int NETWORK_TYPE_ADFONIC=70;//Adfonic
    public static final int NETWORK_TYPE_CHARBOOST=74;//Charboost
    public static final int NETWORK_TYPE_GUOMENG=75;//GUOMENG
    public static final int NETWORK_TYPE_PUNCHBOX=79;//PunchBox
    public static final int NETWORK_TYPE_PINGCOO=80;//Pingcoo

    /**
     * The MOGO_TYPE and CUSTOM_TYPE groups reuse 1 for banner and 2 for icon, so a bare value does
     * not tell which group it came from.
     */
    public static final int MOGO_TYPE_ICON = 2;
    public static final int MOGO_TYPE_BANNER = 1;
    public final static int CUSTOM_TYPE_BANNER = 1;
    public final static int CUSTOM_TYPE_ICON = 2;
    public static final int CUSTOM_TYPE_FULL = 3;
    /**
     * html类型：6
     */
    public static final int CUSTOM_TYPE_HTML = 6;
    /**
     * gif动画：7
     */
    public static final int CUSTOM_TYPE_GIF = 7;

    public final static int NETWORK_TYPE_ZHIDIAN = 47;//Zhidian
    public final static int NETWORK_TYPE_EXCHANGE = 45;//Exchange
    public final static int NETWORK_TYPE_BAIDU = 44;//Baidu
    public final static int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;

    public final static int NETWORK_TYPE_ADSAME = 108;//AdSame

    /**
     * Public and static, so one value is shared by every adapter; the constructor overwrites it
     * with any nonzero ration timeOut, while the timers below read fullTimeout, timeout and
     * splashTimeout instead.
     */
    public static int TIMEOUT_TIME =15000;
    /**
     * Static and shared: startFullTimer overwrites it with a nonzero ration timeOut, and that
     * value stays for later adapters; if one adapter sets 5000, a later adapter whose ration
     * timeOut is 0 also waits 5000 ms rather than 15000.
     */
    private static int fullTimeout = 15000;//15sec
    /**
     * Shared in the same way as fullTimeout, but updated by the no-argument startTimer.
     */
    private static int timeout = 8000;//8 sec
    /**
     * No method here changes it, so each splash timer waits 3000 ms.
     */
    private static int splashTimeout = 3000;//3sec
    
    public final static int NETWORK_TYPE_LMMOB = 46;//LMMOB
    
    public final static int NETWORK_TYPE_PREMIUMAD = 48;//PREMIUMAD
    
    public final static int NETWORK_TYPE_DOMOB = 29;//多盟
    
    public final static int NETWORK_TYPE_OWBO = 23;//OWBO
    
    public final static int NETWORK_TYPE_VPON = 30;//VPON
    
    /**
     * Medialets类型：4
     */
    public static final int NETWORK_TYPE_MEDIALETS = 4;
    public static final int NETWORK_TYPE_MOBISAGE = 31;// mobisage
    
    public static final int NETWORK_TYPE_FRACTAL=50;//FRACTAL
    
    public static final int NETWORK_TYPE_LEADBOLT = 89;// LEADBOLT
    
    public static final int NETWORK_TYPE_MIX = 88;// MIX

    public static final int NETWORK_TYPE_MOBFOX = 90;// MOBFOX
    
    public static final int NETWORK_TYPE_MOBCLIX = 11;//MOBCLIX

    public static final int NETWORK_TYPE_MDOTM = 12;//MDOTM

    public static final int NETWORK_TYPE_VIDEOEGG = 3;//Videoegg
    
    public static final int NETWORK_TYPE_LOMARK = 85;//LOMARK 
    
    public static final int NETWORK_TYPE_WINSMEDIA = 52;//WINSMEDIA
    
    public static final int NETWORK_TYPE_RECOMMENDAD = 54;//RECOMMENDAD
    
    public static final int NETWORK_TYPE_SMART = 26;//Smart
    
    public static final int NETWORK_TYPE_ADMORE = 39;//ADMORE
    
    public static final int NETWORK_TYPE_IZP = 40;//IZP
    
    public static final int NETWORK_TYPE_VUNGLE = 92;//VUNGLE
    
    public static final int NETWORK_TYPE_AIRAD = 32;//AIRAD

    public static final int NETWORK_TYPE_LSENSE = 34;//LSense
    
    public static final int NETWORK_TYPE_MOJIVA = 91;//MOJIVA

    public static final int NETWORK_TYPE_APPMEDIA = 36;//APPMEDIA
    
    public static final int NETWORK_TYPE_CUSTOM = 9;//Custom
    
    public static final int NETWORK_TYPE_Midi = 63;
    public static final int NETWORK_TYPE_JUDIAN = 67;//JUDIAN

    public static final int NETWORK_TYPE_API = 66;//API
    
    public static final int NETWORK_TYPE_WWWUMENG = 62;//WWWUMENG
    public static final int NETWORK_TYPE_MOBWIN = 53;//MOBWIN
    
    public static final int NETWORK_TYPE_4THSCREEN = 13;//第四屏
    
    public static final int NETWORK_TYPE_OTOMOD = 104;//otomod
    public static final int NETWORK_TYPE_ADMOGO = 10;//admogo
    
    /**
     * smaato类型：35
     */
    public static final int NETWORK_TYPE_SMAATO = 35;
    
 	public static final int NETWORK_TYPE_GUANGDIANTONG = 107;//广点通
 	
 	public static final int NETWORK_TYPE_IISENSE = 106;//IISense
 	
 	public static final int NETWORK_TYPE_ADUU = 60;//ADUU
 	
	public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
	
	public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
	
	public static final int NETWORK_TYPE_HAOBAI = 95;//HAOBAI
	
	public static final int NETWORK_TYPE_ALLYES = 59;//AllYes
	
	public static final int NETWORK_TYPE_ADER = 57;//ADER

	public static final int NETWORK_TYPE_ADARRIVE = 99;//AdArrive
	public static final int NETWORK_TYPE_BEIJINGMOBILE = 115;
	public static final int NETWORK_TYPE_ADWALKER = 114;
	public static final int NETWORK_TYPE_WEIQIAN = 56;//WeiQian
	public static final int NETWORK_TYPE_ADWO = 33;//AdWo
	public final static int NETWORK_TYPE_YJF = 77;//YJF
	
	/**
     * ADSENSE类型：14
     */
    public static final int NETWORK_TYPE_ADSENSE = 14;

    /**
     * Raw static list holding a strong reference to each adapter built while it is non-null; an
     * adapter stays in it, and stays reachable, until clearCache is called.
     */
    public static ArrayList mogoAdapterList = new ArrayList();

    private Ration ration = null;
    /**
     * Weak, so the adapter does not keep the config interface alive; subclasses must check get()
     * for null before each use.
     */
    public final WeakReference<AdConfigInterface> adsMogoConfigInterfaceReference;
    public WeakReference<AdCore> adsMogoCoreReference;
    public AdCoreListener adsMogoCoreListener;
    public WeakReference<AdInterstitialCore> adsMogoInterstitialCoreReference;
    public AdReadyCoreListener adsMogoReadyCoreListener;
    public WeakReference<AdSplashCore> adsmogosplashCoreReference;
    protected AdInterstitialCloseedListener adsMogoInterstitialCloseedListener;
    protected AdsCount RIBAdcount;
    protected AdCoreListener adsMogoCorePlayEndListener;
    protected AdSplashListener adsMogoSplashListener;
    /**
     * At most one pending timeout per adapter: startTimer cancels this before replacing it, and
     * shoutdownTimer cancels and clears it.
     */
    private Timer timer;
    private boolean readyed = false;
    private boolean s2s = false;
    private boolean supportLoad = true;

    /**
     * The ration must not be null, because its timeOut is read here and getRation is used
     * throughout.
     */
    public AdAdapter(AdConfigInterface adConfigInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<AdConfigInterface>(adConfigInterface);
        this.ration = ration;
        if (mogoAdapterList != null) {
            mogoAdapterList.add(this);
        }
        // A nonzero timeOut, such as 5000, replaces the shared TIMEOUT_TIME for all adapters; 0
        // leaves the previous value in place.
        if (ration.timeOut != 0) {
			TIMEOUT_TIME = ration.timeOut;
		}
    }
    
    @Override
	public Object clone() {
    	AdAdapter copy = null; 
        try{ 
            copy = (AdAdapter)super.clone();
        }catch(CloneNotSupportedException e)  { 
            e.printStackTrace(); 
        } 
        return copy; 
	}

    @Override
    protected void finalize() {
        L.v("AdsMOGO SDK", "AdAdapter finalize,type:"+getRation().type);
    }

    /**
     * Removal matches by equals; subclasses that override this should call it so the static list
     * drops its reference.
     */
    public void clearCache() {
        if (mogoAdapterList != null) {
            mogoAdapterList.remove(this);
        }
    }

    /**
     * Default no-op hooks follow; subclasses override only those their network supports.
     */
    public void closeInterstitialAD() {

    }

    public abstract Ration click();

    public abstract void finish();

    public WeakReference<AdCore> getAdCore() {
        return this.adsMogoCoreReference;
    }

    public AdCoreListener getAdCoreListener() {
        return this.adsMogoCoreListener;
    }

    public AdCoreListener getAdCorePlayEndListener() {
        return this.adsMogoCorePlayEndListener;
    }

    public AdInterstitialCloseedListener getAdInterstitialCloseedListener() {
        return this.adsMogoInterstitialCloseedListener;
    }

    public WeakReference<AdInterstitialCore> getAdInterstitialCore() {
        return this.adsMogoInterstitialCoreReference;
    }

    public AdReadyCoreListener getAdReadyCoreListener() {
        return this.adsMogoReadyCoreListener;
    }

    public WeakReference<AdSplashCore> getAdSplashCore() {
        return this.adsmogosplashCoreReference;
    }

    public AdSplashListener getAdSplashListener() {
        return this.adsMogoSplashListener;
    }

    public Ration getRation() {
        return this.ration;
    }

    public abstract void handle();

    public boolean isReadyed() {
        return this.readyed;
    }

    public boolean isS2s() {
        return this.s2s;
    }

    public boolean isSupportLoad() {
        return this.supportLoad;
    }

    /**
     * Returns false by default; subclasses may override it to report that they handled the close
     * button.
     */
    public boolean onClickCloseButton() {
        return false;
    }

    public void onInterstitialVideoEndSendResult() {

    }

    public void onInterstitialVideoSendClick() {

    }

    public void onInterstitialVideoSendCloseed() {

    }

    public void onInterstitialVideoSendResult(boolean result) {

    }

    public void onPageComplete() {

    }

    public void PauseVideo() {

    }
    
    public void ResumeVideo() {

    }

    public void requestTimeOut() {

    }

    public void sendMogoAutomaticCloseed() {
    }

    public void sendMogoCloseed() {
    }

    /**
     * A null core is ignored and the previous reference is kept; the same holds for
     * setAdInterstitialCore and setAdSplashCore.
     */
    public void setAdCore(AdCore adcore) {
        if (adcore != null) {
            this.adsMogoCoreReference = new WeakReference<AdCore>(adcore);
        }
    }

    public void setAdCoreListener(AdCoreListener adsListener) {
        this.adsMogoCoreListener = adsListener;
    }

    public void setAdCorePlayEndListener(AdCoreListener adsListener) {
        this.adsMogoCorePlayEndListener = adsListener;
    }

    public void setAdCount(AdsCount count) {
        this.RIBAdcount = count;
    }

    public void setAdInterstitialCloseedListener(AdInterstitialCloseedListener closeedListener) {
        this.adsMogoInterstitialCloseedListener = closeedListener;
    }

    public void setAdInterstitialCore(AdInterstitialCore interstitialCore) {
        if (interstitialCore != null) {
            this.adsMogoInterstitialCoreReference = new WeakReference<AdInterstitialCore>(interstitialCore);
        }
    }

    public void setAdReadyCoreListener(AdReadyCoreListener readyListener) {
        this.adsMogoReadyCoreListener = readyListener;
    }

    public void setAdSplashCore(AdSplashCore adcore) {
        if (adcore != null) {
            this.adsmogosplashCoreReference = new WeakReference<AdSplashCore>(adcore);
        }
    }

    public void setAdSplashListener(AdSplashListener adSplashListener) {
        this.adsMogoSplashListener = adSplashListener;
    }

    public void setRation(Ration ration) {
        this.ration = ration;
    }

    public void setReadyed(boolean readyed) {
        this.readyed = readyed;
    }

    public void setS2s(boolean s2s) {
        this.s2s = s2s;
    }

    public void setSupportLoad(boolean supportLoad) {
        this.supportLoad = supportLoad;
    }

    /**
     * Cancels the pending timeout and clears the field so the next startTimer builds a fresh
     * Timer; with no timer it does nothing.
     */
    public void shoutdownTimer() {
        L.i("AdsMOGO SDK", "shoutdownTimer");
        if (this.timer != null) {
            this.timer.cancel();
            timer = null;
        }
    }

    /**
     * Clears the ready flag on showing, so isReadyed returns false until a subclass sets it again.
     */
    public void showInterstitialAd() {
        setReadyed(false);
    }

    /**
     * Uses the ration's timeOut when nonzero and stores it in the shared fullTimeout; otherwise
     * the last stored value, initially 15000 ms, is used.
     */
    public void startFullTimer() {
        if (getRation().timeOut != 0) {
             fullTimeout=getRation().timeOut;
        }
        startTimer(fullTimeout);
    }

    public void startSplashTimer() {
        startTimer(splashTimeout);
    }

    /**
     * Like startFullTimer but through the shared timeout field, initially 8000 ms.
     */
    public void startTimer() {
        if (getRation().timeOut != 0) {
            timeout=getRation().timeOut;
       }
        startTimer(timeout);
    }

    /**
     * Schedules one AdapterTimeoutTask for this adapter after delayMillis; any timer already
     * pending is cancelled first.
     */
    public void startTimer(int delayMillis) {
        L.i("AdsMOGO SDK", "startTimer time:" + delayMillis);
        // A negative delay is rejected before the old timer is touched, so a pending timeout keeps
        // running; 0 is accepted and fires at once.
        if(delayMillis < 0) {
        	L.e("AdsMOGO SDK", "startTimer time < 0");
        	return;
        }
        if (this.timer != null) {
            this.timer.cancel();
            timer = null;
        }
        // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
        // further tasks.
        this.timer = new Timer();
        this.timer.schedule(new AdapterTimeoutTask(this), delayMillis);
    }

    /**
     * Starting a video consumes the ready state in the same way as showInterstitialAd.
     */
    public void startVideo() {
        setReadyed(false);
    }
}
