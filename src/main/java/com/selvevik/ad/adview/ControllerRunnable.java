package com.selvevik.ad.adview;

import com.selvevik.ad.controller.startup.AdStarter;

/**
 * Runs the start-up job for the layout.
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
    new AdStarter(this.adLayout).start();
  }
}
