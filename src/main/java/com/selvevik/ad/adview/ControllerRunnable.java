package com.selvevik.ad.adview;

import com.selvevik.ad.controller.task.LayoutTask;

/**
 * Runs a new LayoutTask for the layout on each call.
 */
final class ControllerRunnable
  implements Runnable
{
  private AdLayout adLayout;

  public ControllerRunnable(AdLayout paramAdLayout)
  {
    this.adLayout = paramAdLayout;
  }

  @Override
  public final void run()
  {
    new LayoutTask(this.adLayout).execute();
  }
}
