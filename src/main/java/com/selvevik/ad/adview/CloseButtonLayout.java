package com.selvevik.ad.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Sizes the close-button container to the ad container and centres it once the size is known.
 */
final class CloseButtonLayout extends RelativeLayout
{
  private Activity activity;
  final AdLayout adLayout;
  final RelativeLayout parentLayout;
  private ViewGroup container;

  CloseButtonLayout(AdLayout paramAdLayout, Context paramContext, ViewGroup paramViewGroup, Activity paramActivity, RelativeLayout paramRelativeLayout)
  {
    super(paramContext);
    this.adLayout = paramAdLayout;
    this.container = paramViewGroup;
    this.activity = paramActivity;
    this.parentLayout = paramRelativeLayout;
  }

  @Override
  protected final void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    try
    {
      int i = this.container.getWidth();
      int j = this.container.getHeight();
      // When both current sizes are tiny, which usually means not yet laid out, the measured sizes
      // are used instead.
      if ((i <= 100) && (j <= 20))
      {
        i = this.container.getMeasuredWidth();
        j = this.container.getMeasuredHeight();
      }
      // Stops unless the width is over 100 and the height over 20, so no layout is applied at tiny
      // sizes.
      if ((i <= 100) || (j <= 20))
        return;
      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(i, j);
      // Rule 13 is CENTER_IN_PARENT.
      localLayoutParams.addRule(13, -1);
      // The button params are built once and reused. For ad types other than 2 and 16 they stay
      // null.
      if (this.adLayout.closeButtonParams == null)
      {
        if (this.adLayout.configCenter.getAdType() == 2)
        {
          Bitmap localBitmap2 = this.adLayout.closeDrawable.getBitmap();
          this.adLayout.closeButtonParams = new RelativeLayout.LayoutParams(localBitmap2.getWidth(), localBitmap2.getHeight());
          // Rule 11 is ALIGN_PARENT_RIGHT and rule 15 is CENTER_VERTICAL, with a 10 px right
          // margin.
          this.adLayout.closeButtonParams.addRule(11, -1);
          this.adLayout.closeButtonParams.addRule(15);
          this.adLayout.closeButtonParams.setMargins(0, 0, 10, 0);
        }
        else if (this.adLayout.configCenter.getAdType() == 16)
        {
          Bitmap localBitmap1 = this.adLayout.closeDrawable.getBitmap();
          this.adLayout.closeButtonParams = new RelativeLayout.LayoutParams(localBitmap1.getWidth(), localBitmap1.getHeight());
          this.adLayout.closeButtonParams.addRule(11, -1);
          this.adLayout.closeButtonParams.setMargins(0, 0, 0, 0);
        }
      }
      if (this.adLayout.closeButton == null)
      {
        this.adLayout.closeButton = null;
        this.adLayout.closeButton = new Button(this.activity);
        this.adLayout.closeButton.setBackgroundDrawable(this.adLayout.closeDrawable);
      }
      else
      {
        ViewParent localViewParent = this.adLayout.closeButton.getParent();
        if (localViewParent != null)
          ((RelativeLayout)localViewParent).removeAllViews();
      }
      this.adLayout.closeContainer.addView(this.adLayout.closeButton, this.adLayout.closeButtonParams);
      // The layout update is posted to the handler instead of being applied inside onSizeChanged.
      this.adLayout.handler.post(new LayoutUpdateRunnable(this, localLayoutParams));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
