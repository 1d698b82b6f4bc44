package com.selvevik.ad.adview;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands the jump to the main handler as message 5.
 */
final class SplashJumpTask extends TimerTask
{
  private SplashAd splashAd;

  SplashJumpTask(SplashAd paramSplashAd)
  {
    this.splashAd = paramSplashAd;
  }

  @Override
  public final void run()
  {
    Message localMessage = new Message();
    localMessage.what = 5;
    this.splashAd.handler.sendMessage(localMessage);
  }
}
