package com.selvevik.ad.adview;

/**
 * Runs AdLayout's layout task.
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
    AdLayout.startLayoutTask(this.adLayout);
  }
}
