/*
 * Runnable that holds a core, a ration and a Context and, when run, calls startRation on that core
 * with them, so the start can be deferred to whichever thread runs the task.
 */
package com.selvevik.ad.splash;

import android.content.Context;

import com.selvevik.ad.model.obj.Ration;

final class SplashStartTask implements Runnable
{
  private Context context;
  private AdSplashCore core;
  private Ration ration;

  public SplashStartTask(AdSplashCore core, Ration ration, Context context)
  {
    this.core = core;
    this.ration = ration;
    this.context = context;
  }

  @Override
  public final void run()
  {
    this.core.startRation(this.ration, this.context);
  }
}
