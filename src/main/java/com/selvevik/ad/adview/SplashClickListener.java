package com.selvevik.ad.adview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.selvevik.ad.model.obj.Ration;
import com.selvevik.ad.util.L;

/**
 * Opens the splash link in AdWebView, records the click and fires the click tracking URLs.
 */
final class SplashClickListener
  implements View.OnClickListener
{
  private SplashAd splashAd;

  SplashClickListener(SplashAd paramSplashAd)
  {
    this.splashAd = paramSplashAd;
  }

  @Override
  public final void onClick(View paramView)
  {
    try
    {
      // Cancelling the timer stops the pending jump, so the splash does not end while the link
      // opens.
      if ((this.splashAd.timer != null) && (this.splashAd.timerTask != null))
        this.splashAd.timer.cancel();
      Context localContext = this.splashAd.context;
      Intent localIntent = new Intent(localContext, AdWebView.class);
      Bundle localBundle = new Bundle();
      localBundle.putString("link", this.splashAd.link);
      localBundle.putString("sendClickSingleton", "");
      localBundle.putBoolean("isSplash", true);
      localIntent.putExtras(localBundle);
      this.splashAd.context.startActivity(localIntent);
      Ration localRation = new Ration();
      localRation.nid = this.splashAd.nid;
      // typeString always comes from an int, so this parse cannot fail for values set by SplashAd.
      localRation.type = Integer.parseInt(this.splashAd.typeString);
      this.splashAd.splashCore.countClick(localRation);
      if ((this.splashAd.clickUrls == null) || (this.splashAd.clickUrls.size() <= 0))
        return;
      new UrlLoadThread(this.splashAd.clickUrls).start();
      return;
    }
    catch (Exception localException)
    {
      L.e("AdsMOGO SDK", "Please add AdWebView Activity");
      Message localMessage = new Message();
      localMessage.what = 5;
      this.splashAd.handler.sendMessage(localMessage);
    }
  }
}
