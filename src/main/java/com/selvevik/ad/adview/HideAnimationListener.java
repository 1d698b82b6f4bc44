package com.selvevik.ad.adview;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.selvevik.ad.util.AdScreenCalc;

import java.util.Timer;

/**
 * Disables the layout while the hide animation runs. At the end it removes the container and may
 * start a shake.
 */
final class HideAnimationListener
  implements Animation.AnimationListener
{
  final AdLayout adLayout;
  ViewGroup container;

  public HideAnimationListener(AdLayout paramAdLayout, ViewGroup paramViewGroup)
  {
    this.adLayout = paramAdLayout;
    if (paramViewGroup == null)
      return;
    this.container = paramViewGroup;
    AdLayout.startDelayTimer(paramAdLayout, paramViewGroup);
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.adLayout.setEnabled(true);
    if (this.adLayout.timer != null)
    {
      this.adLayout.cancelTimer();
      if (this.container != null)
      {
        // The view is hidden right away, and the removal follows about 50 ms later on the main
        // thread.
        this.container.setVisibility(8);
        Timer localTimer = new Timer();
        AnimationDelayTask localAnimationDelayTask = new AnimationDelayTask(this);
        localTimer.schedule(localAnimationDelayTask, 50L);
      }
    }
    int i = this.adLayout.generateTransitionCur();
    // A transition result of 0 means no follow-up animation.
    if (i == 0)
      return;
    AdLayout localAdLayout1 = this.adLayout;
    Animation localAnimation = null;
    Activity localActivity = (Activity)this.adLayout.activityReference.get();
    AdLayout localAdLayout2 = this.adLayout;
    int j = localAdLayout2.getWidth();
    int k = localAdLayout2.getHeight();
    double d = AdScreenCalc.getDensity(localActivity);
    // When the layout is not measured yet (under 10 px), the pivot uses a 320x50 dp default
    // converted by density.
    if (j < 10)
      j = AdScreenCalc.convertToScreenPixels(320, d);
    if (k < 10)
      k = AdScreenCalc.convertToScreenPixels(50, d);
    switch (i)
    {
    case 1:
      // Both branches build the same shake: ±5° about the centre, 50 ms per pass, repeated 6 times
      // and reversing each time.
      localAnimation = new RotateAnimation(-5.0F, 5.0F, j / 2, k / 2);
      localAnimation.setRepeatCount(6);
      localAnimation.setRepeatMode(2);
      localAnimation.setDuration(50L);
      break;
    default:
      localAnimation = new RotateAnimation(-5.0F, 5.0F, j / 2, k / 2);
      localAnimation.setRepeatCount(6);
      localAnimation.setRepeatMode(2);
      localAnimation.setDuration(50L);
      break;
    }
    localAdLayout1.startAnimation(localAnimation);
  }

  @Override
  public final void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public final void onAnimationStart(Animation paramAnimation)
  {
    this.adLayout.setEnabled(false);
  }
}
