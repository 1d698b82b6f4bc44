package com.selvevik.ad.adview;

import android.view.View;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;

import java.util.HashMap;

/**
 * Reports the video position and end for the matching adapter, then closes the page and hides the
 * video views.
 */
final class CloseClickListener
  implements View.OnClickListener
{
  private AdWebView webView;

  CloseClickListener(AdWebView paramAdWebView)
  {
    this.webView = paramAdWebView;
  }

  @Override
  public final void onClick(View paramView)
  {
    AdSendCounter.getInstance();
    HashMap localHashMap = AdSendCounter.getCountMap();
    if ((localHashMap != null) && (localHashMap.containsKey(this.webView.sendCount)))
    {
      // Removing the entry means the end and close results are reported only once per send count.
      AdAdapter localAdAdapter = (AdAdapter)localHashMap.remove(this.webView.sendCount);
      if (localAdAdapter != null)
      {
        // The play time is in whole seconds, so 12500 ms gives "12".
        localAdAdapter.getRation().videoplaytime = ("" + this.webView.videoView.getCurrentPosition() / 1000);
        localAdAdapter.getRation().videoend = 1;
        localAdAdapter.onInterstitialVideoEndSendResult();
        localAdAdapter.onInterstitialVideoSendCloseed();
      }
    }
    // Finish is called first. The views below are still hidden and the current video cleared
    // afterwards.
    this.webView.finish();
    AdWebView.setVideoPlaying(this.webView, false);
    this.webView.countdownText.setVisibility(8);
    if (this.webView.closeButton != null)
      this.webView.closeButton.setVisibility(8);
    this.webView.videoView.setVisibility(8);
    AdWebView.setCurrentVideo(this.webView, null);
  }
}
