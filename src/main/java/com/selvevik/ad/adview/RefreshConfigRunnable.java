/*
 * Refreshes config through a ServiceSource built from the layout held in adsMogoLayoutReference.
 * Once refreshConfig returns, it refreshes this layout's ad state.
 */
package com.selvevik.ad.adview;

import com.selvevik.ad.controller.adsmogoconfigsource.sources.ServiceSource;
import com.selvevik.ad.interstitial.AdConfigInterface;

final class RefreshConfigRunnable
  implements Runnable
{
  private AdLayout adLayout;

  RefreshConfigRunnable(AdLayout adLayout)
  {
    this.adLayout = adLayout;
  }

  @Override
  public final void run()
  {
    new ServiceSource((AdConfigInterface)this.adLayout.adsMogoLayoutReference.get()).refreshConfig();
    this.adLayout.refreshAdState();
  }
}
