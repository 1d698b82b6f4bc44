package com.selvevik.ad.adview;

/**
 * Loads the list of installed apps for AdLayout.
 */
final class AdLayoutRunnable
  implements Runnable
{
  private AdLayout adLayout;

  AdLayoutRunnable(AdLayout paramAdLayout)
  {
    this.adLayout = paramAdLayout;
  }

  @Override
  public final void run()
  {
    AdLayout.loadInstalledApps(this.adLayout);
  }
}
