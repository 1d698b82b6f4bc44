/*
 * Handles the close click on the web view's video. If AdSendCounter's map holds an adapter under
 * the web view's sendCount, the adapter is told the video ended and is given the play time. The
 * web view is then finished and its video, countdown and close views are hidden.
 */
package com.selvevik.ad.adview;

import android.view.View;

import com.selvevik.ad.adapter.AdAdapter;
import com.selvevik.ad.interstitial.AdSendCounter;

import java.util.HashMap;

final class CloseClickListener
  implements View.OnClickListener
{
  private AdWebView webView;

  CloseClickListener(AdWebView webView)
  {
    this.webView = webView;
  }

  @Override
  public final void onClick(View view)
  {
    AdSendCounter.getInstance();
    HashMap countMap = AdSendCounter.getCountMap();
    if ((countMap != null) && (countMap.containsKey(this.webView.sendCount)))
    {
      // Removing the entry from the shared map means a later close finds nothing and does not
      // report this adapter again.
      AdAdapter adapter = (AdAdapter)countMap.remove(this.webView.sendCount);
      if (adapter != null)
      {
        // The position is in milliseconds, and integer division gives whole seconds, so 12750 ms
        // is stored as "12".
        adapter.getRation().videoplaytime = ("" + this.webView.videoView.getCurrentPosition() / 1000);
        adapter.getRation().videoend = 1;
        adapter.onInterstitialVideoEndSendResult();
        adapter.onInterstitialVideoSendCloseed();
      }
    }
    this.webView.finish();
    AdWebView.setVideoPlaying(this.webView, false);
    this.webView.countdownText.setVisibility(View.GONE);
    if (this.webView.closeButton != null)
      this.webView.closeButton.setVisibility(View.GONE);
    this.webView.videoView.setVisibility(View.GONE);
    AdWebView.setCurrentVideo(this.webView, null);
  }
}
