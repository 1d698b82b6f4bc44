/*
 * Lets the start-up job be queued as a Runnable: each run builds a new AdStarter for the stored
 * layout and calls start on it.
 */
package com.selvevik.ad.adview;

import com.selvevik.ad.controller.startup.AdStarter;

/**
 * Runs the start-up job for the layout.
 */
final class ControllerRunnable
  implements Runnable
{
  private AdLayout adLayout;

  public ControllerRunnable(AdLayout adLayout)
  {
    this.adLayout = adLayout;
  }

  @Override
  public final void run()
  {
    new AdStarter(this.adLayout).start();
  }
}
