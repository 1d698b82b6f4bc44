/*
 * Watches the layout's hide animation. The layout is disabled while the animation runs. At the end
 * it is re-enabled, and if the layout's timer is set, that timer is cancelled and the old
 * container is hidden and then removed 50 ms later. Finally the layout is asked for its current
 * transition and, unless that is 0, a short shake rotation is played on the layout.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.selvevik.ad.util.AdScreenCalc;

import java.util.Timer;

final class HideAnimationListener
  implements Animation.AnimationListener
{
  final AdLayout adLayout;
  ViewGroup container;

  public HideAnimationListener(AdLayout adLayout, ViewGroup container)
  {
    this.adLayout = adLayout;
    // With a null container only adLayout is stored and no delay timer is started.
    if (container == null)
      return;
    this.container = container;
    AdLayout.startDelayTimer(adLayout, container);
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    this.adLayout.setEnabled(true);
    if (this.adLayout.timer != null)
    {
      this.adLayout.cancelTimer();
      if (this.container != null)
      {
        this.container.setVisibility(View.GONE);
        // AnimationDelayTask posts the removal to the layout's handler 50 ms after the container
        // has been hidden.
        new Timer().schedule(new AnimationDelayTask(this), 50L);
      }
    }
    int transition = this.adLayout.generateTransitionCur();
    if (transition == 0)
      return;
    Animation shake = null;
    Activity activity = (Activity)this.adLayout.activityReference.get();
    int width = this.adLayout.getWidth();
    int height = this.adLayout.getHeight();
    double density = AdScreenCalc.getDensity(activity);
    // Sizes under 10 px mean the layout is not yet measured, so 320 and 50 converted with the
    // screen density are used instead. These sizes set the pivot at the centre.
    if (width < 10)
      width = AdScreenCalc.convertToScreenPixels(320, density);
    if (height < 10)
      height = AdScreenCalc.convertToScreenPixels(50, density);
    // Both branches build the same shake. It rotates from -5 to 5 degrees for 50 ms per pass, and
    // 6 repeats in reverse mode give 7 passes, about 350 ms in all.
    switch (transition)
    {
    case 1:
      shake = new RotateAnimation(-5.0F, 5.0F, width / 2, height / 2);
      shake.setRepeatCount(6);
      shake.setRepeatMode(Animation.REVERSE);
      shake.setDuration(50L);
      break;
    default:
      shake = new RotateAnimation(-5.0F, 5.0F, width / 2, height / 2);
      shake.setRepeatCount(6);
      shake.setRepeatMode(Animation.REVERSE);
      shake.setDuration(50L);
      break;
    }
    this.adLayout.startAnimation(shake);
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
    this.adLayout.setEnabled(false);
  }
}
