/*
 * Hosts rotating ad views inside a RelativeLayout and starts or stops ad playback as the window
 * and view state changes. Construction schedules a ConfigInitRunnable on the layout's
 * TaskScheduler. When the config is ready, isReadyLoadAd sets the info flag and calls
 * refreshAdState, which posts StartAdRunnable only while window focus, window visibility, the
 * layout's own visibility and that flag are all true, and stops the core otherwise. pushSubView
 * swaps in each new ad view, animates the change and may add a close button, and
 * onInterceptTouchEvent hides the layout when a down touch lands on that button. Helper runnables
 * and listeners reach the layout and activity through the weak references, and clearThread shuts
 * down the scheduler, releases the core and cancels the timer.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selvevik.ad.adapter.AdConfigParser;
import com.selvevik.ad.flip.FlipAnimation;
import com.selvevik.ad.controller.AdCore;
import com.selvevik.ad.controller.adsmogoconfigsource.AdConfigCenter;
import com.selvevik.ad.controller.listener.AdListener;
import com.selvevik.ad.interstitial.AdConfigInterface;
import com.selvevik.ad.model.obj.Extra;
import com.selvevik.ad.util.L;
import com.selvevik.ad.util.RepeatCheck;
import com.selvevik.ad.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class AdLayout extends RelativeLayout implements AdConfigInterface{
	/**
	 * Set in initAd: this reference and superViewReference both point at this layout, and
	 * activityReference points at the host activity, so any get() may return null once the
	 * referent is collected.
	 */
	public WeakReference adsMogoLayoutReference;
	public WeakReference superViewReference;
	public WeakReference activityReference;
	/**
	 * Starts false, so no ad starts until onWindowVisibilityChanged reports VISIBLE; together with
	 * the next three flags it gates refreshAdState.
	 */
	private boolean windowVisibilityFlag = false; 
	private boolean windowFocusFlag = true; 
	private boolean adViewVisibilityFlag = true; 
	private boolean getInfoFinishFlag = false; 
	/**
	 * This is static, so ControllerRunnable is scheduled at most once per process, whatever the
	 * number of AdLayout instances.
	 */
	private static boolean needLoadAd = true;
	/**
	 * Static and read only in initAd, so setAllADEnable affects the visibility of layouts built
	 * afterwards, not of existing ones.
	 */
	private static boolean allADEnable = true; 
	public final Handler handler = new Handler();
	public final TaskScheduler scheduler = new TaskScheduler();
	/**
	 * Created by startDelayTimer and cancelled and nulled by cancelTimer.
	 */
	Timer timer;
	AdListener adListener;
	AdCore adCore; 
	
	Button closeButton = null;
	RelativeLayout.LayoutParams closeButtonParams = null;
	RelativeLayout closeContainer = null;
	BitmapDrawable closeDrawable;
	private RelativeLayout.LayoutParams closeLayoutParams = null;
	private boolean adEnable = true;
	public boolean downloadIsShowDialog = false; 
	
	/**
	 * Tracks the last value given to setCloseButtonVisibility while a button existed;
	 * onInterceptTouchEvent checks it before hit-testing the button.
	 */
	private boolean closeButtonVisible = true;
	
	private String domainFormat = "http://www.%s.com";
	
	public AdConfigCenter configCenter;
	ViewGroup lastSubView = null;
	
	/**
	 * Uses ad type 2 with zero size and autoStart true, through the four-argument initAd.
	 */
	public AdLayout(Activity activity, String appId) {
		super(activity);
		initAd(activity, appId, 2, false); 
	}

	/**
	 * Uses ad type 16 and forwards the given size and autoStart.
	 */
	public AdLayout(Activity activity, String appId, int adWidth, int adHeight, boolean autoStart) {
		super(activity);
		initAd(activity, appId, 16, false, adWidth, adHeight, autoStart);
	}
	
	/**
	 * Reads the appid attribute under the namespace built from domainFormat, first as a resource
	 * reference (a nonzero id is resolved to a string resource) and otherwise as a raw string.
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		int id = attrs.getAttributeResourceValue(String.format(domainFormat,
				"adsmogo"), "appid", 0);
		
		String appId = id == 0 ? attrs.getAttributeValue(String.format(
				domainFormat, "adsmogo"), "appid") : getResources().getString(id);

		// An empty appId is only logged, and initialisation still goes ahead with it.
		if (TextUtils.isEmpty(appId)) {
			L.e("AdsMOGO SDK", "You forget input appId for xml type!!");
		}
		// If the context is not an Activity, the cast throws before initAd runs, so the layout is
		// left without a scheduled config task.
		try {
			initAd((Activity) context, appId, 2, false);
		} catch (ClassCastException e) {
			L.e("AdsMOGO SDK", "Use inflater Must be in Activity", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "init error", e);
		}
	}

	/**
	 * Delegates to AdConfigParser, passing the activity taken from the weak reference, which may
	 * be null once the activity is collected.
	 */
	private Animation createAnimation(ViewGroup view, int transitionCur, boolean reversed) {
		Animation animation = new AdConfigParser().createAnimation(
				transitionCur, view, (Activity) activityReference
						.get(), reversed);

		return animation;
	}

	/**
	 * The adType and stop arguments are not forwarded: this overload always passes type 2, stop
	 * false, zero size and autoStart true.
	 */
	private void initAd(Activity activity, String appId, int adType, boolean stop) {
		initAd(activity, appId, 2, false, 0, 0, true);
	}

	private void initAd(Activity activity, String appId, int adType, boolean stop,
			int adWidth, int adHeight, boolean autoStart) {
		// setVisibility here goes through the override and calls refreshAdState, but adCore is
		// null and getInfoFinishFlag is false at this point, so no ad is started.
		if (allADEnable) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
		L.d_developer("AdsMOGO SDK", "Welcome to use Mogo SDK 1.4.6\n" + "Your appId is " + appId + "\n adtype is " + adType);
		L.d("AdsMOGO SDK", "Internal version number :320");
		this.adsMogoLayoutReference = new WeakReference(this);
		this.superViewReference = new WeakReference(this);
		this.activityReference = new WeakReference(activity);
		scheduler.schedule(new ConfigInitRunnable(this, this, activity, appId,
				adType, stop, adWidth, adHeight, autoStart), 0L,
				TimeUnit.SECONDS);
		
		// both services must be declared in the manifest for the cpa feature
		Intent updateIntent = new Intent(activity, com.selvevik.ad.controller.service.UpdateService.class);
		Intent countIntent = new Intent(activity, com.selvevik.ad.controller.service.CountService.class);
		// If either service fails to resolve, channelId becomes "1"; only when both resolve does
		// it become "0".
		if(activity.getPackageManager().resolveService(updateIntent, 0) == null || activity.getPackageManager().resolveService(countIntent, 0) == null){	
			com.selvevik.ad.util.AdUtil.channelId = "1";
			L.e("AdsMOGO SDK", "cpaService  is not configured");
		}else{
			com.selvevik.ad.util.AdUtil.channelId = "0";
			L.e("AdsMOGO SDK", "cpaService  is  configured");
		}
	}

	/**
	 * Any pending timer is cancelled first, so at most one HideViewTask is waiting. It runs
	 * after 820 ms.
	 */
	static void startDelayTimer(AdLayout layout, ViewGroup group) {
		layout.cancelTimer();
		layout.timer = new Timer();
		layout.timer.schedule(new HideViewTask(layout, group), 820L);
	}

	/**
	 * Always clears animating and returns false, whatever value is passed in.
	 */
	static boolean resetAnimating(AdLayout layout, boolean animating) {
		layout.animating = false;
		return false;
	}

	/**
	 * Loads the installed-app list only while the activity is still reachable.
	 */
	static void loadInstalledApps(AdLayout layout) {
		Context context = (Context) layout.activityReference.get();
		if (context != null) {
			RepeatCheck.getInstalledApps(context);
		}
	}
	
	/**
	 * Called after every change to the four flags. Example: focus, window visibility, own
	 * visibility and info all true with adCore null or stopped posts StartAdRunnable to the
	 * handler; a running core is left alone; any false flag stops an existing core.
	 */
	final void refreshAdState() {
		L.d("AdsMOGO SDK", "AdLayout changeAdviewState");
		L.d("AdsMOGO SDK", "windowFocusChangedFlag>" + windowFocusFlag + 
				"<windowVisibilityFlag>" +  
				windowVisibilityFlag +"<adViewVisibilityFlag>" +  
				adViewVisibilityFlag +"<getInfoFinishFlag>" +  
				getInfoFinishFlag + "<adsMogoCore>" +  
				adCore); 
		if (this.adCore != null) {
			L.d("AdsMOGO SDK", "AdLayout isStop " +  
					this.adCore.isStop);
		}
		if (((this.windowFocusFlag) && (this.windowVisibilityFlag)) && 
			(this.adViewVisibilityFlag) && (this.getInfoFinishFlag)) {
			if ((adCore == null) || 
				((adCore != null) && (adCore.isStop))) {
				handler.post(new StartAdRunnable(this));
			}
		} else if (adCore != null) {
			adCore.stop();
		}
	}

	/**
	 * Static, so it empties the shared in-memory config cache and the other caches for every
	 * layout, not just one instance.
	 */
	public static void clear() {
		L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
		if(AdConfigCenter.ramConfigCache != null && !AdConfigCenter.ramConfigCache.isEmpty()) AdConfigCenter.ramConfigCache.clear();
		com.selvevik.ad.util.AdCacheCleaner.clear();
	}

	final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public static boolean isAllADEnable() {
		return allADEnable;
	}

	public static void setAllADEnable(boolean enable) {
		allADEnable = enable;
	}

	/**
	 * Queues RefreshConfigRunnable with no delay on this layout's scheduler.
	 */
	public final void refreshBanner() {
		L.d("AdsMOGO SDK", "banner thirtyMinutesRefresh");
		this.scheduler.schedule(new RefreshConfigRunnable(this),
				0L, TimeUnit.SECONDS);
	}

	/**
	 * Replaces the displayed ad with subView, animates the change, adds a close button when the
	 * config asks for one, and hands subView to the core on a new thread.
	 */
	public final void pushSubView(ViewGroup lastView, ViewGroup subView,
			int adType, int width, int height) {
		RelativeLayout historyView = (RelativeLayout) superViewReference.get();
		boolean isInView = false;
		if (historyView != null) {
			// Walks backwards so that removing a child does not shift the indexes still to be
			// visited; only subView and lastView survive, which also drops any earlier close
			// container.
			for (int i = historyView.getChildCount() - 1; i >= 0; i--) {
				View child = historyView.getChildAt(i);
				if (subView == child) {
					isInView = true;
				} else if (lastView == null || lastView != child) {
					historyView.removeView(child);
				}
			}

			int transition = ((AdLayout) historyView).configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transition;
			// 8 means random: pick one of 1-7, 9 or 10
			if (transition == 8) {
				// nextInt modulo 9 plus 1 gives 1 to 9, and the increment maps 8 to 9 and 9 to 10.
				transition = Math.abs(new Random().nextInt()) % 9 + 1;
				if (transition > 7) {
					transition++;
				}
			}

			// When both the current core ad type and the new type are 35, animation is turned off
			// for this push.
			if (this.adCore != null && this.adCore.getCurrentAdType() == 35
					&& adType == 35) {
				transition = 0; 
			}

			// With no animation lastView is removed at once; otherwise it stays so the animation
			// listeners get it.
			if (transition == 0) {
				removeView(lastView);
			}

			// Detaches subView from any other parent first, because a view can have only one
			// parent, then inserts it at index 0 so it is drawn beneath the existing children.
			if (isInView == false) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						width, height);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				try {
					ViewParent vp = subView.getParent();
					if (vp != null) {
						((ViewGroup) vp).removeView(subView);
					}
					historyView.addView(subView, 0, layoutParams);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "adsmogolayout pushSubView err: " + e);
				}
			}
			if (transition != 0) {
				// Values 1, 2, 9 and 10 animate the whole layout as a FlipAnimation, with
				// LayoutSlideListener receiving lastView; other nonzero values animate lastView
				// out and subView in separately, with HideAnimationListener receiving lastView.
				if ((transition == 9) || (transition == 10) || (transition == 1) || (transition == 2)) { 
					boolean reverse = true;
					Animation openAnimation = ((AdLayout) historyView).createAnimation(historyView, transition,
							reverse);

					historyView.clearAnimation();
					((FlipAnimation) openAnimation)
							.setListener(new LayoutSlideListener(this, lastView));
					
					openAnimation.setAnimationListener(new HideAnimationListener(this, null));
					
					((FlipAnimation) openAnimation).setFillAfter(true);
					// This stays true until LayoutSlideListener clears it through resetAnimating.
					animating = true;
					
					historyView.startAnimation(openAnimation);
				}else {
					if (lastView != null) {
						Animation animation = ((AdLayout) historyView).createAnimation(lastView, transition, false);
						lastView.clearAnimation();
						lastView.startAnimation(animation);
					}

					if (subView != null) {
						Animation openAnimation = ((AdLayout) historyView).createAnimation(subView, transition,
								true);
						openAnimation.setAnimationListener(new HideAnimationListener(
								this, lastView));

						subView.clearAnimation();
						subView.startAnimation(openAnimation);
					}
				}

			}

			L.d("AdsMOGO SDK", "Added subview");
			
			Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
			
			// The close button is added only when closeAdOn is 1 and the ad type is 2 or 16.
			if ((extra.closeAdOn == 1
					&& configCenter.getAdType() == 2)
					|| (extra.closeAdOn == 1 && configCenter.getAdType() == 16)) {
				try {
					Activity activity = (Activity) activityReference.get();
					if (activity != null && closeDrawable != null && subView != null && historyView != null) {
						
						// true when a usable size of the sub view is known
						boolean isGetLayout = true;

						// Size fallback: the given size, then the laid-out size, then the measured
						// size. Example: 320 by 50 passes directly; 0 by 0 falls back to getWidth
						// and getHeight, then to the measured values.
						if (width <= 100 || height <= 20) {
							width = subView.getWidth();
							height = subView.getHeight();

							if (width <= 100 || height <= 20) {
								width = subView.getMeasuredWidth();
								height = subView.getMeasuredHeight();
							}
						}

						if (width > 100 && height > 20) {

							closeLayoutParams = null;
							closeLayoutParams = new RelativeLayout.LayoutParams(
									width, height);

							closeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

						} else {
							// With no usable size, subView gets id 10001 so the full-width
							// container can align its bottom with it, and a CloseButtonLayout is
							// used instead of the plain button container.
							int subViewId = 10001;
							subView.setId(subViewId);
							closeLayoutParams = null;

							closeLayoutParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);

							closeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

							closeLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, subViewId);
							isGetLayout = false;
						}
						if (closeContainer != null && closeButton != null) {
							closeContainer.removeView(closeButton);
						}
						if (isGetLayout) {
							closeContainer = null;
							closeContainer = new RelativeLayout(activity);
							// Built once and reused on later pushes: for type 2 right-aligned and
							// vertically centred with a 10 pixel right margin, for type 16
							// right-aligned at the top with no margin, both sized to the
							// drawable's bitmap.
							if (closeButtonParams == null) {
								if(configCenter.getAdType() == 2){
									Bitmap bitmap = closeDrawable.getBitmap();
									closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
									closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
									closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
									closeButtonParams.setMargins(0, 0, 10, 0);
								}else if(configCenter.getAdType() == 16){
									Bitmap bitmap = closeDrawable.getBitmap();
									closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
									closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
									closeButtonParams.setMargins(0, 0, 0, 0);
								}
							
							}
							// The button is created once; on later pushes its old container is
							// emptied so it can be re-added to the new one.
							if (closeButton == null) {

								closeButton = null;
								closeButton = new Button(activity);

								closeButton.setBackgroundDrawable(closeDrawable);
							} else {

								ViewParent vp = closeButton.getParent();
								if (vp != null) {
									((RelativeLayout) vp).removeAllViews();
								}
							}

							closeContainer.addView(closeButton,
									closeButtonParams);

						} else {
							closeContainer = null;
							closeContainer = new CloseButtonLayout(this, activity, subView, activity, historyView);
						}

						// Added after subView, so the close container is drawn above the ad.
						historyView.addView(closeContainer, closeLayoutParams);
						setCloseButtonVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The view last pushed.
			this.lastSubView = subView;
			// Each push with a live core starts a new AdCorePushThread.
			if (this.adCore != null && subView != null) {
				new AdCorePushThread(this, subView).start();
			}
		}

	}

	@Override
	public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
		addView(view, 0, params);
	}

	/**
	 * A transitionResult of 3 becomes 0 or 1 at random (nextInt 7 gives 7 % 2 = 1), and 2 becomes
	 * 1; any other value is returned unchanged.
	 */
	public final int generateTransitionCur() {
		int transitionResult = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transitionResult;
		if (transitionResult == 3) {
			Random random = new Random();
			transitionResult = Math.abs(random.nextInt()) % 2;
		} else if (transitionResult == 2) {
			transitionResult = 1;
		}

		return transitionResult;
	}

	public final void closeDialog() {
		if (adListener != null) {
			adListener.onCloseMogoDialog();
		}
	}

	/**
	 * Clears and shuts down the scheduler, releases and nulls the core, then cancels any pending
	 * timer.
	 */
	public void clearThread() {
		L.d("AdsMOGO SDK", "Thread Is Cleaning");
		if (scheduler != null) {
			scheduler.clear();
			scheduler.shutdown();
		}

		if (adCore != null) {
			adCore.release();
			adCore = null;
		}
		cancelTimer();
	}

	/**
	 * Set when pushSubView starts a whole-layout animation, cleared through resetAnimating.
	 */
	boolean animating = false;

	/**
	 * The listener reaches the core only if the core has none yet; a core that already holds a
	 * listener keeps it.
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
		if (this.adCore != null && this.adCore.getAdListener() == null) {
			this.adCore.setAdListener(this.adListener);
		}
	}

	public final AdListener getAdListener() {
		return adListener;
	}

	@Override
	public WeakReference getActivityReference() {
		return activityReference;
	}

	@Override
	public AdConfigCenter getAdConfigCenter() {
		return configCenter;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return downloadIsShowDialog;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void isSplashNotGetInfo() {
		
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public void isReadyLoadAd() {
		L.d_developer("AdsMOGO SDK", "getInfo finish");
		if(needLoadAd){
			needLoadAd = false;
			scheduler.schedule(new ControllerRunnable(this), 0L, TimeUnit.SECONDS);
		}
		// The flag is set before refreshAdState so that the check in refreshAdState can pass on
		// this call.
		this.getInfoFinishFlag = true;
		refreshAdState();
	}

	/**
	 * True only while both weak references still resolve and the activity is not finishing; any
	 * exception yields false.
	 */
	@Override
	public boolean isGetinfoRefresh() {
		boolean result = false;
		try{
			if (this.adsMogoLayoutReference != null
					&& this.adsMogoLayoutReference.get() != null
					&& this.activityReference != null && activityReference.get() != null
					&& !((Activity) activityReference.get()).isFinishing()) {
				result = true;
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Re-evaluates playback right after each window visibility change.
		this.windowVisibilityFlag = (visibility == View.VISIBLE);
		refreshAdState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		this.windowFocusFlag = hasWindowFocus;
		refreshAdState();
	}

	/**
	 * Only ACTION_DOWN is examined, and the result is always the superclass's, so touches still
	 * reach the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (adsMogoLayoutReference != null) {
				AdLayout view = null;
				Extra extra = null;
				try{
					view = (AdLayout) this.adsMogoLayoutReference.get();
					if(view != null){
						extra = view.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
					}
				} catch(Exception e){
					
				}
				if (extra != null && view != null) {
					if (extra.closeAdOn == 1) { 
						if (closeButtonVisible) { 
							if (closeButton != null) { 

								Rect closeRect = new Rect();

								closeButton.getGlobalVisibleRect(closeRect);

								Rect viewRect = new Rect();
								view.getGlobalVisibleRect(viewRect);

								// Converts the button's global rectangle into this layout's
								// coordinates, which is what getX and getY use. Example: layout
								// top 1000 and button top 1010, bottom 1050 give 10 to 50, so a
								// touch at y 30 is inside.
								float closeTop = closeRect.top - viewRect.top;
								float closeBottom = closeRect.bottom - viewRect.top;
								float closeLeft = closeRect.left - viewRect.left;
								float closeRight = closeRect.right - viewRect.left;

								float touchX = event.getX();
								float touchY = event.getY();
								// touch inside the close button hides the ad unless the listener handles it
								if ((touchY >= closeTop) && (touchY <= closeBottom) && (touchX >= closeLeft)
										&& (touchX <= closeRight)) {

									boolean result = false;
									if (this.adListener != null) {
										result = adListener.onCloseAd();
									}
									if (!result) {
										view.setVisibility(View.GONE);
									}
									// A touch on the button returns early, so the core's
									// handleTouch is not called for it.
									return super.onInterceptTouchEvent(event);
								}

							}
						}
					}
				}
			}
			// Other down touches are passed to the core only while it is running.
			if(adCore != null && !adCore.isStop){
				adCore.handleTouch();
			}
		}
		
		return super.onInterceptTouchEvent(event);
	}

	public boolean isADEnable() {
		return adEnable;
	}

	/**
	 * Goes through the setVisibility override, so disabling the layout also stops a running core.
	 */
	public void setADEnable(boolean adEnable) {
		this.adEnable = adEnable;
		if (this.adEnable) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		L.d("AdsMOGO SDK", "adsmogoLayout setVisibility" +visibility);
		clearAnimation();
		this.adViewVisibilityFlag = (visibility == View.VISIBLE);
		refreshAdState();
		super.setVisibility(visibility);
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
		if (closeButton != null) {
			closeButton.setVisibility(visibility);
			if(visibility == View.VISIBLE){
				closeButtonVisible = true;
			}else{
				closeButtonVisible = false;
			}
		}

	}
}
