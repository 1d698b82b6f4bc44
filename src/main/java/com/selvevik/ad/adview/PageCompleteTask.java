/*
 * When the timer fires, calls notifyPageComplete on the web view from the timer's thread.
 */
package com.selvevik.ad.adview;

import java.util.TimerTask;

final class PageCompleteTask extends TimerTask
{
  private AdWebView webView;

  PageCompleteTask(AdWebView webView)
  {
    this.webView = webView;
  }

  @Override
  public final void run()
  {
    this.webView.notifyPageComplete();
  }
}
