/*
 * Starts a config load for a layout held only through a weak reference, so this queued task does
 * not keep the layout alive. ConfigLoader receives whatever get() returns, which is null once the
 * layout has been collected.
 */
package com.selvevik.ad.adview;

import com.selvevik.ad.controller.adsmogoconfigsource.ConfigLoader;
import com.selvevik.ad.interstitial.AdConfigInterface;

import java.lang.ref.WeakReference;

final class ConfigFetchRunnable
  implements Runnable
{
  private WeakReference layoutRef;

  public ConfigFetchRunnable(AdLayout layout)
  {
    this.layoutRef = new WeakReference(layout);
  }

  @Override
  public final void run()
  {
    new ConfigLoader((AdConfigInterface)this.layoutRef.get()).load();
  }
}
