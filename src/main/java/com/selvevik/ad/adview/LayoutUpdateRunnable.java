/*
 * Posted by CloseButtonLayout. When run, it applies the computed size params to closeContainer
 * through the close layout's parent RelativeLayout.
 */
package com.selvevik.ad.adview;

import android.widget.RelativeLayout;

final class LayoutUpdateRunnable
  implements Runnable
{
  private CloseButtonLayout closeLayout;
  private RelativeLayout.LayoutParams params;

  LayoutUpdateRunnable(CloseButtonLayout closeLayout, RelativeLayout.LayoutParams params)
  {
    this.closeLayout = closeLayout;
    this.params = params;
  }

  @Override
  public final void run()
  {
    this.closeLayout.parentLayout.updateViewLayout(this.closeLayout.adLayout.closeContainer, this.params);
  }
}
