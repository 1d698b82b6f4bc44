/*
 * Removes the old container from the layout once the flip is past its halfway point. This happens
 * only while the layout's animating flag is still set.
 */
package com.selvevik.ad.adview;

import android.view.ViewGroup;

import com.selvevik.ad.flip.FlipListener;

final class LayoutSlideListener
  implements FlipListener
{
  private ViewGroup container;
  private AdLayout layout;

  LayoutSlideListener(AdLayout layout, ViewGroup container)
  {
    this.layout = layout;
    this.container = container;
  }

  @Override
  public final void onFlip(float interpolatedTime)
  {
    // animating is cleared first, so the removal happens only once per flip.
    if ((interpolatedTime > 0.5F) & (this.layout.animating))
    {
      AdLayout.resetAnimating(this.layout, false);
      if (this.container != null)
        this.layout.removeView(this.container);
    }
  }
}
