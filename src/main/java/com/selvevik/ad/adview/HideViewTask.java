/*
 * A timer task that cancels the layout's timer and then posts a RemoveViewRunnable, so the
 * container is hidden and removed on the handler's thread.
 */
package com.selvevik.ad.adview;

import android.view.ViewGroup;

import java.util.TimerTask;

final class HideViewTask extends TimerTask
{
  private AdLayout adLayout;
  private ViewGroup container;

  HideViewTask(AdLayout adLayout, ViewGroup container)
  {
    this.adLayout = adLayout;
    this.container = container;
  }

  @Override
  public final void run()
  {
    this.adLayout.cancelTimer();
    this.adLayout.handler.post(new RemoveViewRunnable(this.adLayout, this.container));
  }
}
