/*
 * A RelativeLayout that, each time its size changes, sizes the close container to match the ad
 * container and puts the shared close button into it. It reads and writes state held on AdLayout.
 * closeButtonParams is built once and then kept. closeButton is created once and later reused
 * after it is detached from its old parent. The final size update is posted to the layout's
 * handler through LayoutUpdateRunnable. Any exception is printed and that size change is skipped.
 */
package com.selvevik.ad.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;

final class CloseButtonLayout extends RelativeLayout
{
  private Activity activity;
  final AdLayout adLayout;
  final RelativeLayout parentLayout;
  private ViewGroup container;

  CloseButtonLayout(AdLayout adLayout, Context context, ViewGroup container, Activity activity, RelativeLayout parentLayout)
  {
    super(context);
    this.adLayout = adLayout;
    this.container = container;
    this.activity = activity;
    this.parentLayout = parentLayout;
  }

  @Override
  protected final void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    try
    {
      int width = this.container.getWidth();
      int height = this.container.getHeight();
      // getWidth and getHeight can be tiny before the container has been laid out, so when both
      // are at most 100 by 20 the measured sizes are tried instead.
      if ((width <= 100) && (height <= 20))
      {
        width = this.container.getMeasuredWidth();
        height = this.container.getMeasuredHeight();
      }
      // A size still at or below 100 wide or 20 high is treated as not ready. For example, 320x50
      // goes on, but 320x20 returns without changing anything.
      if ((width <= 100) || (height <= 20))
        return;
      RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(width, height);
      containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      // The button params are computed only on the first ready size change. Ad type 2 puts the
      // button at the right edge, vertically centred, with a 10 px right margin. Type 16 puts it
      // at the top right with no margin. Any other type leaves the params null.
      if (this.adLayout.closeButtonParams == null)
      {
        if (this.adLayout.configCenter.getAdType() == 2)
        {
          Bitmap bitmap = this.adLayout.closeDrawable.getBitmap();
          this.adLayout.closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
          this.adLayout.closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
          this.adLayout.closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
          this.adLayout.closeButtonParams.setMargins(0, 0, 10, 0);
        }
        else if (this.adLayout.configCenter.getAdType() == 16)
        {
          Bitmap bitmap = this.adLayout.closeDrawable.getBitmap();
          this.adLayout.closeButtonParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
          this.adLayout.closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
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
        // A reused button may still sit in an earlier container, and a view can have only one
        // parent, so that parent is cleared before addView below.
        ViewParent parent = this.adLayout.closeButton.getParent();
        if (parent != null)
          ((RelativeLayout)parent).removeAllViews();
      }
      this.adLayout.closeContainer.addView(this.adLayout.closeButton, this.adLayout.closeButtonParams);
      // The container size update is posted to the handler, so it runs after this layout callback
      // returns rather than inside it.
      this.adLayout.handler.post(new LayoutUpdateRunnable(this, containerParams));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
