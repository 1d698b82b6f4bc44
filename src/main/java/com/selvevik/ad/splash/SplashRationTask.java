/*
 * Runnable that holds a core and a ration so AdSplashCore.handleRation can be called with them
 * later, on whatever thread runs it.
 */
package com.selvevik.ad.splash;

import com.selvevik.ad.model.obj.Ration;

final class SplashRationTask implements Runnable
{
  private AdSplashCore core;
  private Ration ration;

  public SplashRationTask(AdSplashCore core, Ration ration)
  {
    this.core = core;
    this.ration = ration;
  }

  @Override
  public final void run()
  {
    AdSplashCore.handleRation(this.core, this.ration);
  }
}
