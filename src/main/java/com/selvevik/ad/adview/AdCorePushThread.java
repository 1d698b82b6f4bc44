/*
 * Runs on its own thread and, once started, passes the stored container to the layout's adCore
 * through attachContainer.
 */
package com.selvevik.ad.adview;

import android.view.ViewGroup;

final class AdCorePushThread extends Thread
{
  private ViewGroup container;
  private AdLayout layout;

  AdCorePushThread(AdLayout layout, ViewGroup container)
  {
    this.layout = layout;
    this.container = container;
  }

  @Override
  public final void run()
  {
    this.layout.adCore.attachContainer(this.container);
  }
}
