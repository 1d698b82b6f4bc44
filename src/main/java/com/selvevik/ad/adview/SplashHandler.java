/*
 * Handles the splash messages on the handler's thread. Message 1 reports success and starts
 * impression tracking. Message 2 cancels the timer and reports failure with the container. Message
 * 3 fills the container with the image. Message 5 cancels the timer and ends the splash through
 * playEnd. Other codes are ignored.
 */
package com.selvevik.ad.adview;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.selvevik.ad.util.L;

final class SplashHandler extends Handler
{
  private SplashAd splashAd;

  SplashHandler(SplashAd splashAd)
  {
    this.splashAd = splashAd;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    default:
      return;
    case 1: // MSG_AdSuccess
      L.d("AdsMOGO SDK", "adsmogo splash  AdSuccess");
      if (this.splashAd.listener != null)
        this.splashAd.listener.requestAdSuccess(null, 0);
      if ((this.splashAd.impressionUrls == null) || (this.splashAd.impressionUrls.size() <= 0))
        return;
      new UrlLoadThread(this.splashAd.impressionUrls).start();
      return;
    case 2: // MSG_AdFail
      L.d("AdsMOGO SDK", "adsmogo splash AdFail");
      if ((this.splashAd.timer != null) && (this.splashAd.timerTask != null))
        this.splashAd.timer.cancel();
      if (this.splashAd.listener == null)
        return;
      this.splashAd.listener.requestAdFail(this.splashAd.container);
      return;
    case 3: // MSG_ShowImage
      this.splashAd.container.addView(this.splashAd.imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return;
    // Case 5 has no body and leaves the switch, so control reaches the end-of-splash code below;
    // every other case returns first.
    case 5:
    }
    // Cancelling the timer stops a still-pending SplashJumpTask from sending another message 5
    // after the splash has already ended.
    if ((this.splashAd.timer != null) && (this.splashAd.timerTask != null))
      this.splashAd.timer.cancel();
    L.d("AdsMOGO SDK", "adsmogo splash  jump");
    if (this.splashAd.listener == null)
      return;
    this.splashAd.listener.playEnd();
  }
}
