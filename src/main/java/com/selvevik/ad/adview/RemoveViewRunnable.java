package com.selvevik.ad.adview;

import android.view.View;

/**
 * A null view makes this a no-op. Otherwise the view is hidden, then removed.
 */
final class RemoveViewRunnable
  implements Runnable
{
  private AdLayout adLayout;
  private View view;

  public RemoveViewRunnable(AdLayout paramAdLayout, View paramView)
  {
    this.adLayout = paramAdLayout;
    this.view = paramView;
  }

  @Override
  public final void run()
  {
    if (this.view == null)
      return;
    this.view.setVisibility(8);
    this.adLayout.removeView(this.view);
  }
}
