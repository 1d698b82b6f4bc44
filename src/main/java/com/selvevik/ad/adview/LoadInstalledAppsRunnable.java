package com.selvevik.ad.adview;

/**
 * Loads the list of installed apps for AdLayout.
 */
final class LoadInstalledAppsRunnable
  implements Runnable
{
  private AdLayout adLayout;

  /**
   * The layout is held strongly until the runnable has run.
   */
  LoadInstalledAppsRunnable(AdLayout adLayout)
  {
    this.adLayout = adLayout;
  }

  @Override
  public final void run()
  {
    AdLayout.loadInstalledApps(this.adLayout);
  }
}
