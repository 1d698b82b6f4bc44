/*
 * When the splash image is clicked, it stops the jump timer, opens AdWebView on the stored link,
 * counts the click with the splash core and requests any click tracking URLs. If any step throws,
 * including starting an activity the app has not declared, message 5 is sent so the splash ends.
 */
package com.selvevik.ad.adview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

final class SplashClickListener
  implements View.OnClickListener
{
  private SplashAd splashAd;

  SplashClickListener(SplashAd splashAd)
  {
    this.splashAd = splashAd;
  }

  @Override
  public final void onClick(View view)
  {
    try
    {
      // Cancelling the Timer drops the pending jump, so the splash no longer ends by itself while
      // the web view is open.
      if ((this.splashAd.timer != null) && (this.splashAd.timerTask != null))
        this.splashAd.timer.cancel();
      Intent intent = new Intent(this.splashAd.context, AdWebView.class);
      Bundle extras = new Bundle();
      extras.putString("link", this.splashAd.link);
      extras.putString("sendClickSingleton", "");
      extras.putBoolean("isSplash", true);
      intent.putExtras(extras);
      this.splashAd.context.startActivity(intent);
      Ration ration = new Ration();
      ration.nid = this.splashAd.nid;
      // typeString was made from an int preference with String.valueOf, so it parses back to that
      // same number.
      ration.type = Integer.parseInt(this.splashAd.typeString);
      this.splashAd.splashCore.countClick(ration);
      if ((this.splashAd.clickUrls == null) || (this.splashAd.clickUrls.size() <= 0))
        return;
      new UrlLoadThread(this.splashAd.clickUrls).start();
      return;
    }
    catch (Exception e)
    {
      L.e("AdsMOGO SDK", "Please add AdWebView Activity");
      Message message = new Message();
      message.what = 5;
      this.splashAd.handler.sendMessage(message);
    }
  }
}
