package com.selvevik.ad.adview;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and calls notifyPageComplete from there.
 */
final class HideCountdownTask extends TimerTask
{
  private AdWebView webView;

  HideCountdownTask(AdWebView paramAdWebView)
  {
    this.webView = paramAdWebView;
  }

  @Override
  public final void run()
  {
    this.webView.notifyPageComplete();
  }
}
