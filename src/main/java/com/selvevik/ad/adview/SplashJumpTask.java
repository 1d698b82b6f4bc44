/*
 * Runs on the splash Timer's thread and sends message 5, so the handler ends the splash on its own
 * thread.
 */
package com.selvevik.ad.adview;

import android.os.Message;

import java.util.TimerTask;

final class SplashJumpTask extends TimerTask
{
  private SplashAd splashAd;

  SplashJumpTask(SplashAd splashAd)
  {
    this.splashAd = splashAd;
  }

  @Override
  public final void run()
  {
    Message message = new Message();
    message.what = 5;
    this.splashAd.handler.sendMessage(message);
  }
}
