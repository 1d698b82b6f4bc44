/*
 * Hides the view and removes it from the layout. A null view makes it do nothing, so callers may
 * pass a container that was never set.
 */
package com.selvevik.ad.adview;

import android.view.View;

final class RemoveViewRunnable
  implements Runnable
{
  private AdLayout adLayout;
  private View view;

  public RemoveViewRunnable(AdLayout adLayout, View view)
  {
    this.adLayout = adLayout;
    this.view = view;
  }

  @Override
  public final void run()
  {
    if (this.view == null)
      return;
    this.view.setVisibility(View.GONE);
    this.adLayout.removeView(this.view);
  }
}
